// Stand-in for the stream SDK's generic result callback.
package com.jieli.lib.stream.udp;

public interface IActionListener<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
