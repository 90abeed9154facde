/*
 * Holds one BLE command payload with its priority, response callback and retry fields, and hands
 * the payload out in chunks of up to 176 bytes. Packets order by priority, then by creation
 * serial, so a priority queue yields higher priority first and FIFO among equals; setPacket and
 * rewind restart the chunking.
 */
package com.lanrovio.ycbtsdk.packet;

import com.lanrovio.ycbtsdk.response.BleDataResponse;

public class BlePacket implements Comparable
{
  public int command;
  public int chunkSize=16;
  public byte[] data;
  public int priority;
  private int serial;
  public BleDataResponse response;
  public int attempts;
  public int status;
  public boolean sent;
  private static int nextSerial = 1;
  private int offset;
  public BlePacket(byte[] data, int pri,BleDataResponse rsp)
  {
    this.data = data;
    priority = pri;
    response=rsp;
    serial = nextSerial++;
    sent = false;
    offset = 0;
  }
  // higher priority first, then lower serial first
  public int comparePriority(BlePacket other)
  {
    // Negative when this priority is higher: 5 against 2 gives -3, so this packet sorts first.
    int result= other.priority-priority;
    if(priority==other.priority)
      result=serial-other.serial;
    return result;
  }
  public void setPacket(int Command,byte[]arr)
  {
    offset=0;
    command=Command;
    data=arr;
  }
  // returns the next chunk of at most 176 bytes, an empty chunk once for empty data, else null
  public byte[] nextChunk()
  {
    byte[] r;
    int l;
    l=data.length;
    // A 400-byte payload yields chunks of 176, 176 and 48 bytes, then null.
    if(l-offset>176)
    {
      r=new byte[176];
      System.arraycopy(data, offset,r, 0, 176);
      offset+=176;
    }
    else
    {
      if(l>offset)
      {
        l-=offset;
        r=new byte[l];
        System.arraycopy(data, offset, r, 0,l);
        offset+=l;
      }
      else if(l==0&&offset==0)
      {
        r=new byte[0];
        // Offset 1 marks the empty chunk as already given, so the next call returns null.
        offset=1;
      }
      else
        r=null;
    }
    return r;
  }
  public void rewind()
  {
    offset=0;
  }
  @Override
  public int compareTo(Object obj)
  {
    return comparePriority((BlePacket)obj);
  }
  @Override
  public String toString()
  {
    return String.format("%04X-%d-%04d-%04X", command, priority, serial, status);
  }
}
