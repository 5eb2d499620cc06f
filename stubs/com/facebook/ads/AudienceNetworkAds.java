/* Stand-in for the Audience Network SDK, which no reachable registry serves: no ads are fetched. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** The stand-in has nothing to set up. */
    public static void initialize(Context context) {
    }
}
