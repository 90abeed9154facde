/*
 * Tests how FunctionSupportParser fills one FunctionDeviceSupportData from a device's two 20-byte
 * support packets, told apart by byte 19. The first packet comes through bindListener and the
 * second through handler. The listener hears the same object after each one, and after the second
 * packet DeviceDataCache holds it too. A later first packet starts a fresh object and leaves the
 * old one as it was.
 */
package com.evmero.protocol.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evmero.protocol.cache.DeviceDataCache;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.enums.EFunctionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionSupportParserTest {
    private final List<FunctionDeviceSupportData> heard = new ArrayList<>();
    private final FunctionSupportParser parser = new FunctionSupportParser();

    /**
     * Byte 19 is the layout (1 first, 2 second); the rest are index and value pairs. For example,
     * packet(1, 15, 1, 9, 60) sets byte 15 to 1 and byte 9 to 60.
     */
    private static byte[] packet(int layout, int... indexAndValue) {
        byte[] value = new byte[20];
        value[19] = (byte) layout;
        for (int i = 0; i < indexAndValue.length; i += 2) {
            value[indexAndValue[i]] = (byte) indexAndValue[i + 1];
        }
        return value;
    }

    private FunctionDeviceSupportData bind(byte[] value) {
        // The cast picks the listener interface for the method reference; bind returns the object
        // heard last.
        parser.bindListener(value, (IDeviceFuctionDataListener) heard::add);
        return heard.get(heard.size() - 1);
    }

    @Test
    public void firstAndSecondPacketFillOneObjectForListenerAndCache() {
        FunctionDeviceSupportData first = bind(packet(1, 15, 1, 9, 60));
        parser.handler(packet(2, 2, 7, 3, 20, 9, 2));

        assertEquals(2, heard.size());
        FunctionDeviceSupportData data = heard.get(1);
        // The second packet completes the first packet's object instead of building a new one.
        assertSame(first, data);
        // The cache holds this very object, so later reads see these values.
        assertSame(data, DeviceDataCache.getInstance(null).getFunctionDeviceSupportData());
        assertEquals(EFunctionStatus.SUPPORT, data.getNewCalcSport());
        // The values 60, 7 and 20 set in the packets come back as the message length, watch day
        // and contact message length.
        assertEquals(60, data.getAllMsgLength());
        assertEquals(7, data.getWathcDay());
        assertEquals(20, data.getContactMsgLength());
        // Weather flags 1 to 3 all mean supported, whatever the HRV flag says.
        assertEquals(EFunctionStatus.SUPPORT, data.getWeatherFunction());
        // Byte 18 is inverted: 0 means the heart sensor is there.
        assertEquals(EFunctionStatus.SUPPORT, data.getHeartDetect());

        // A new first packet starts a new object.
        FunctionDeviceSupportData next = bind(packet(1, 18, 1));
        // With only byte 18 set to 1, the new object reports the heart sensor unsupported and its
        // length is 0, while the earlier object keeps SUPPORT.
        assertEquals(EFunctionStatus.UNSUPPORT, next.getHeartDetect());
        assertEquals(0, next.getAllMsgLength());
        assertEquals(EFunctionStatus.SUPPORT, first.getHeartDetect());
    }
}
