/*
 * Tests how EcgDataParser reads stored ECG records. startReadEcg sends the read request for the
 * first ID. Each complete record arriving through handler sends the request for the next ID. After
 * the last ID, the collected EcgDetectResult list goes once to the finish callback. sendRecord
 * feeds one fixed record split across packets, and request builds the expected 20-byte command so
 * sent commands can be compared whole.
 */
package com.evmero.protocol.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmero.protocol.model.datas.EcgDetectResult;
import com.inuker.bluetooth.library.BluetoothClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcgDataParserTest {
    /** Sections A1 (2024-05-06 07:08:09, 30 s), A2 (three signal bytes), A3 (results), A4 (rates). */
    private static final int[] RECORD = {
            0xA1, 8, 0xE8, 0x07, 5, 6, 7, 8, 9, 30,
            0xA2, 3, 0, 0x10, 0x20, 0x30,
            0xA3, 13, 0x40, 0, 0, 0, 0, 0, 0, 0, 72, 16, 50, 0x90, 0x01,
            0xA4, 4, 0xF4, 0x01, 0x80, 0x00};

    private final EcgDataParser parser = new EcgDataParser();
    private final BluetoothClient client = new BluetoothClient(RuntimeEnvironment.getApplication());
    private final List<List<EcgDetectResult>> finished = new ArrayList<>();

    /** The record in 15-byte pieces at bytes 5-19 of a start and two middle packets, then an end. */
    private void sendRecord() {
        // Packets 0 to 2 carry record bytes; packet 3 is the end packet.
        for (int p = 0; p < 4; p++) {
            byte[] packet = new byte[20];
            // Byte 2 marks the packet's place: 0 for the start packet, 1 for a middle packet, 2
            // for the end packet.
            packet[2] = (byte) (p == 0 ? 0 : p == 3 ? 2 : 1);
            // RECORD has 37 bytes: the first two packets are full and the third holds bytes 30 to
            // 36, with zeros after.
            for (int i = 0; i < 15 && p < 3 && p * 15 + i < RECORD.length; i++) {
                packet[5 + i] = (byte) RECORD[p * 15 + i];
            }
            parser.handler(packet);
        }
    }

    /**
     * The ID is split into low and high byte: 0x0102 gives low 2 and high 1, hence request(2, 1)
     * for the second ID.
     */
    private static byte[] request(int low, int high) {
        byte[] command = new byte[20];
        command[0] = (byte) 0x97;
        command[1] = 3;
        command[2] = (byte) low;
        command[3] = (byte) high;
        return command;
    }

    @Test
    public void readsEachIdInTurnThenFinishesWithAllResults() {
        parser.startReadEcg(client, "AA:BB", code -> { }, new int[]{5, 0x0102}, true, finished::add);
        // The request for the first ID, 5, goes out before any packet arrives.
        assertArrayEquals(request(5, 0), client.commands.get(0));

        sendRecord();
        // One complete record for ID 5 sends exactly one more command, the request for 0x0102, and
        // does not finish yet.
        assertEquals(2, client.commands.size());
        assertArrayEquals(request(2, 1), client.commands.get(1));
        assertTrue(finished.isEmpty());

        sendRecord();
        assertEquals(1, finished.size());
        // Both IDs were answered with the same record, so the list holds two results; the checks
        // read the first.
        assertEquals(2, finished.get(0).size());
        EcgDetectResult result = finished.get(0).get(0);
        // The year 2024 comes from 0xE8 0x07 taken low byte first, which is 0x07E8.
        assertEquals("2024-05-06 07:08:09", result.getTimeBean().getDateAndClockForDb());
        assertEquals(30, result.getDuration());
        assertArrayEquals(new int[]{0x10, 0x20, 0x30}, result.getOriginSign());
        assertEquals(72, result.getAveHeart());
        // 400 is 0x0190, from 0x90 0x01 low byte first; likewise 500 is 0xF4 0x01 and 128 is 0x80
        // 0x00.
        assertEquals(400, result.getAveQT());
        assertEquals(500, result.getFrequency());
        assertEquals(128, result.getDrawfrequency());
        // 0x40 sets the first 2-bit field of byte 0 to 1: disease code 11.
        assertArrayEquals(new int[]{11}, result.getDiseaseResult());

        // A second read starts again from its first ID.
        parser.startReadEcg(client, "AA:BB", code -> { }, new int[]{5, 0x0102}, true, finished::add);
        // The new read asked for ID 5 again (command 2); this record moves it on to 0x0102
        // (command 3). No finish follows, since that ID is still unanswered.
        sendRecord();
        assertEquals(4, client.commands.size());
        assertArrayEquals(request(2, 1), client.commands.get(3));
        assertEquals(1, finished.size());
    }

    @Test
    public void diseaseCodesOnlyWhenAskedAndNoIdsFinishAtOnce() {
        // With the boolean argument false, the result has no disease codes; with one ID, one
        // record is enough to finish.
        parser.startReadEcg(client, "AA:BB", code -> { }, new int[]{1}, false, finished::add);
        sendRecord();
        assertNull(finished.get(0).get(0).getDiseaseResult());

        // An empty ID array finishes at once with an empty list and sends nothing: the command
        // count stays at the first read's single request.
        parser.startReadEcg(client, "AA:BB", code -> { }, new int[0], true, finished::add);
        assertEquals(2, finished.size());
        assertTrue(finished.get(1).isEmpty());
        assertEquals(1, client.commands.size());
    }
}
