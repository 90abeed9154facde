/*
 * Tests how BlePacket splits data into chunks returned one at a time by nextChunk, with null after
 * the last. It also tests the order a PriorityQueue gives packets: higher priority first, then the
 * earlier-created packet among equal priorities.
 */
package com.lanrovio.ycbtsdk.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.PriorityQueue;

public class BlePacketTest {
    @Test
    public void chunksAreAtMost176BytesAndEmptyDataGivesOneEmptyChunk() {
        byte[] data = new byte[400];
        data[399] = 9;
        // 400 bytes split as 176 + 176 + 48; the 9 placed in the last byte ends the last chunk, so
        // no data is dropped or padded.
        BlePacket packet = new BlePacket(data, 0, null);
        assertEquals(176, packet.nextChunk().length);
        assertEquals(176, packet.nextChunk().length);
        byte[] last = packet.nextChunk();
        assertEquals(48, last.length);
        assertEquals(9, last[47]);
        assertNull(packet.nextChunk());

        // setPacket reloads the object with new data; empty data still yields one empty chunk
        // before null.
        packet.setPacket(1, new byte[0]);
        assertArrayEquals(new byte[0], packet.nextChunk());
        assertNull(packet.nextChunk());
    }

    @Test
    public void higherPriorityGoesFirstThenLowerSerial() {
        BlePacket first = new BlePacket(new byte[1], 1, null);
        BlePacket urgent = new BlePacket(new byte[1], 5, null);
        BlePacket second = new BlePacket(new byte[1], 1, null);
        PriorityQueue<BlePacket> queue = new PriorityQueue<>();
        // first and second share priority 1 and are added out of creation order, so polling first
        // before second shows the serial, not insertion, decides.
        queue.add(second);
        queue.add(first);
        queue.add(urgent);
        assertEquals(urgent, queue.poll());
        assertEquals(first, queue.poll());
        assertEquals(second, queue.poll());
    }
}
