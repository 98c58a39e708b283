// Stand-in for the Sobot customer-service SDK (com.sobot.chat): the application context that the SDK keeps.
package com.sobot.chat.api.apiUtils;

import android.content.Context;

public class SobotApp {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
