package com.baidu.mapapi;

/**
 * Stand-in for the map SDK's location listener (the SDK is served by no registry): Android's own
 * listener, so BMapManager can hand it to the device's LocationManager.
 */
public interface LocationListener extends android.location.LocationListener {
}
