// Stand-in for the HD device SDK's request callback: code 1 (Code.SUCCESS) when the device answered
// a request with errno 0, Code.REFUSED when it answered with an error, Code.FAILED when the request
// could not be sent.
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
