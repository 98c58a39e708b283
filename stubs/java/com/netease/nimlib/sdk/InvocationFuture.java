// Stand-in for the NetEase IM SDK (com.netease.nimlib): the answer of a service call, given to a callback.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
