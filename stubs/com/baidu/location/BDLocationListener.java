// Stand-in for Baidu's location listener (a location service, not served on Maven Central): a type only.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
