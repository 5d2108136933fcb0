// Stand-in for Facebook Audience Network's Ad: marks the ad objects passed to listeners; see README.
package com.facebook.ads;

public interface Ad {
}
