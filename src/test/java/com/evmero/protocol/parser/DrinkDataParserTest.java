/*
 * Tests DrinkDataParser. Records handed to bindListener and then handler are decoded into
 * DrinkData and passed to the listener, with a completion call when a record ends the read. Each
 * write response sends another read request. Robolectric supplies the main looper and the
 * BluetoothClient used in the write-response test. heard keeps one line per listener call, so the
 * order of data and completion can be checked.
 */
package com.evmero.protocol.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmero.protocol.command.ProtocolCommand;
import com.evmero.protocol.listener.data.IDrinkDataListener;
import com.evmero.protocol.model.datas.DrinkData;
import com.evmero.protocol.model.datas.TimeData;
import com.inuker.bluetooth.library.BluetoothClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrinkDataParserTest {
    /**
     * Each data call adds "work start wake level allergy" and each completion adds "complete".
     */
    private final List<String> heard = new ArrayList<>();
    private final DrinkDataParser parser = new DrinkDataParser();
    private final IDrinkDataListener listener = new IDrinkDataListener() {
        @Override
        public void onDrinkDataChange(int workValue, DrinkData data) {
            heard.add(workValue + " " + data.getDrinkStartTime().getDateAndClockForDb() + " "
                    + data.getDrinkWakeupTime().getDateAndClockForDb() + " " + data.getDrinkLevel() + " "
                    + data.isDrinkAllergy());
        }

        @Override
        public void onReadDrinkComplete() {
            heard.add("complete");
        }
    };

    /** Work byte, the two id bytes, start month to minute, wake month to minute, level, allergy. */
    private static byte[] record(int work, int id1, int id2, int startMonth, int wakeHour) {
        // Bytes 4 to 7 hold the start as startMonth, day 15, 08:30. Bytes 10 to 13 hold the wake
        // time as March 16 at wakeHour:05. Byte 14 is level 2, and byte 15 is allergy 1, which
        // reads as true.
        return new byte[]{0, (byte) work, (byte) id1, (byte) id2, (byte) startMonth, 15, 8, 30, 0, 0,
                3, 16, (byte) wakeHour, 5, 2, 1, 0, 0, 0, 0};
    }

    @Test
    public void recordsAreReportedUntilCompletion() {
        // The record carries no year, so the expected dates take the current system year from
        // TimeData.
        int year = TimeData.getSysYear();
        // bindListener registers the listener and parses its own record; later records go through
        // handler.
        parser.bindListener(record(1, 1, 2, 3, 7), listener);
        assertEquals(List.of("1 " + year + "-03-15 08:30:00 " + year + "-03-16 07:05:00 2 true"), heard);

        // An impossible start month or wake hour is dropped; the ids 0xFF 0xFF end the read.
        parser.handler(record(1, 3, 4, 13, 7));
        parser.handler(record(1, 0xFF, 0xFF, 3, 24));
        // Two entries, the first record and "complete": neither the month-13 record nor the end
        // record was reported as data.
        assertEquals(2, heard.size());
        assertEquals("complete", heard.get(1));

        // The ids 0 0, or else a work byte of 0, end it too; the last record is still reported.
        parser.handler(record(1, 0, 0, 3, 7));
        parser.handler(record(0, 5, 6, 3, 7));
        // Each of these ending records adds data and then "complete": indexes 2 and 3 for the 0 0
        // ids, 4 and 5 for the work-0 record.
        assertEquals(6, heard.size());
        assertEquals("complete", heard.get(3));
        assertTrue(heard.get(4).startsWith("0 "));
        assertEquals("complete", heard.get(5));
    }

    @Test
    public void eachWriteResponseSendsTheNextReadRequest() {
        BluetoothClient client = new BluetoothClient(RuntimeEnvironment.getApplication());
        List<Integer> codes = new ArrayList<>();
        parser.onWriteResponse(client, "AA:BB", codes::add);
        parser.onWriteResponse(client, "AA:BB", codes::add);
        // The looper is idled only after both calls, so any work they queued on the main thread
        // runs here.
        shadowOf(Looper.getMainLooper()).idle();

        // client.commands records what was written: two responses gave two requests, and the
        // second is READ_DRINK_DATA.
        assertEquals(2, client.commands.size());
        assertArrayEquals(ProtocolCommand.READ_DRINK_DATA, client.commands.get(1));
        // Each call's result callback got code 0.
        assertEquals(List.of(0, 0), codes);
    }
}
