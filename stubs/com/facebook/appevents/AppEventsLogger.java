// Stand-in for the Facebook SDK's AppEventsLogger: logs nothing; see README.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }
}
