// Stand-in for Baidu's location type (a location service, not served on Maven Central): a type only.
package com.baidu.location;

public class BDLocation {
}
