// Stand-in for the FH device SDK's definitions: one device found by FHSDK's LAN search.
package com.fh.lib;

public class Define {
    public class DevSearch {
        public int isAlive;
        public String devName;
        public String devIP;
        public String port;
    }
}
