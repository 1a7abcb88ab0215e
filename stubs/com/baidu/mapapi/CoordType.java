// Stand-in for the Baidu map SDK coordinate system enum.
package com.baidu.mapapi;

public enum CoordType {
    /**
     * Only GCJ02 exists here; Baidu's CoordType also has BD09LL.
     */
    GCJ02
}
