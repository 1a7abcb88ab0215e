/*
 * Callback pair for the GPS board client: raw datagram bytes on success, or a numeric code and a
 * message on failure.
 */
package com.task;

/**
 * Receives what UDPClientGPS gets from the GPS board: every received datagram, and errors with
 * one of the UDPClientGPS.ERROR_* codes. Both are called on the main thread.
 */
public interface IGpsListener {
    void onGpsResult(byte[] buf);

    void onError(int code, String msg);
}
