// Stand-in for the NetEase IM SDK (com.netease.nimlib): the services that the app calls, with no IM server behind them.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static final AuthService AUTH = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            // 登录即成功：回调 onSuccess
            return new InvocationFuture<LoginInfo>() {
                @Override
                public void setCallback(RequestCallback<LoginInfo> callback) {
                    callback.onSuccess(info);
                }
            };
        }

        @Override
        public void logout() {
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return (T) AUTH;
        }
        throw new IllegalArgumentException("no service " + clazz.getName());
    }
}
