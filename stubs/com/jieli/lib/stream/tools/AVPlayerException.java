// Stand-in for the stream SDK's player exception (AVPlayer.startListening/clearCache).
package com.jieli.lib.stream.tools;

public class AVPlayerException extends Exception {
    public AVPlayerException(String msg) {
        super(msg);
    }
}
