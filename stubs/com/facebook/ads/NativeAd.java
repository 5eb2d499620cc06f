/* Stand-in for the Audience Network SDK, which no reachable registry serves: no ads are fetched. */
package com.facebook.ads;

/** Only a field's type in the app; it is never created. */
public class NativeAd implements Ad {
}
