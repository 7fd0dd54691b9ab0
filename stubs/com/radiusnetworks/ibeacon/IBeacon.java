// Stand-in for the iBeacon library (extended by this app with a MAC): one beacon sighting,
// parsed from a BLE advertisement record.
package com.radiusnetworks.ibeacon;

public class IBeacon {
    private final String proximityUuid;
    private final int major;
    private final int minor;
    private String mac;

    private IBeacon(String proximityUuid, int major, int minor) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Walks the AD structures (length, type, data) for manufacturer data (type 0xFF) that reads
     * 4C 00 02 15, 16-byte UUID, major, minor (big-endian), tx power. Null when there is none.
     * The rssi is not kept: no caller reads it.
     */
    public static IBeacon fromScanData(byte[] scanRecord, int rssi) {
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int d = i + 2;  // first data byte
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && len - 1 >= 25
                    && scanRecord[d] == 0x4C && scanRecord[d + 1] == 0x00
                    && scanRecord[d + 2] == 0x02 && scanRecord[d + 3] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    if (k == 4 || k == 6 || k == 8 || k == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02x", scanRecord[d + 4 + k] & 0xFF));
                }
                int major = ((scanRecord[d + 20] & 0xFF) << 8) | (scanRecord[d + 21] & 0xFF);
                int minor = ((scanRecord[d + 22] & 0xFF) << 8) | (scanRecord[d + 23] & 0xFF);
                return new IBeacon(uuid.toString(), major, minor);
            }
            i += len + 1;
        }
        return null;
    }
}
