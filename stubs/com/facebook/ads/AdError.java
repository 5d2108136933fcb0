// Stand-in for Facebook Audience Network's AdError: the stand-in ads never fail, so it carries nothing; see README.
package com.facebook.ads;

public class AdError {
}
