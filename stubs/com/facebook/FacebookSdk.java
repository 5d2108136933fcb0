// Stand-in for the Facebook SDK's FacebookSdk: does nothing; see README.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
    }
}
