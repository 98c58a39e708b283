// Stand-in for the Sobot customer-service SDK (com.sobot.chat): no chat server behind it.
package com.sobot.chat;

import android.content.Context;

public class SobotApi {

    /** 退出客服会话：没有会话可退出 */
    public static void exitSobotChat(Context context) {
    }
}
