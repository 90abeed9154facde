// Stand-in for the Bluetooth link library's GATT profile of a connected band. The project only
// passes it on, so it holds nothing.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
