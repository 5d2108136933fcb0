// Stand-in for Facebook Audience Network's AdSettings: test devices are ignored; see README.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
