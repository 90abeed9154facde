/*
 * Stand-in for the scale library's BroadData: a scale found by a scan, as its scan record
 * describes it (AicareBleConfig.getBroadData).
 */
package aicare.net.cn.iweightlibrary.entity;

import java.util.Arrays;

public class BroadData {
    private String name;
    private final String address;
    private int rssi;
    private final int deviceType;
    private boolean bright;
    private final byte[] specificData;

    public BroadData(String name, String address, int rssi, int deviceType, boolean bright,
                     byte[] specificData) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.deviceType = deviceType;
        this.bright = bright;
        this.specificData = specificData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** Whether the scale's display is lit. */
    public boolean isBright() {
        return bright;
    }

    public void setBright(boolean bright) {
        this.bright = bright;
    }

    /** The readings of the scale's device type, or null when the record carries none. */
    public byte[] getSpecificData() {
        return specificData;
    }

    @Override
    public String toString() {
        return "BroadData{name='" + name + "', address='" + address + "', rssi=" + rssi
                + ", deviceType=" + deviceType + ", bright=" + bright + ", specificData="
                + Arrays.toString(specificData) + '}';
    }

    /** Equal to each BroadData of its address, so that List.indexOf finds a scale by address. */
    public static class AddressComparator {
        public String address;

        @Override
        public boolean equals(Object o) {
            return o instanceof BroadData && ((BroadData) o).getAddress().equals(address);
        }

        @Override
        public int hashCode() {
            return address == null ? 0 : address.hashCode();
        }

        @Override
        public String toString() {
            return "AddressComparator{address='" + address + "'}";
        }
    }
}
