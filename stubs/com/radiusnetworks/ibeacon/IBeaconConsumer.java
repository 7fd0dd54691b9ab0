// Stand-in for the iBeacon library: the party that binds to the beacon manager and is told
// when it is ready.
package com.radiusnetworks.ibeacon;

public interface IBeaconConsumer {
    void onIBeaconServiceConnect();
}
