/* Stand-in for the Audience Network SDK, which no reachable registry serves: no ads are fetched. */
package com.facebook.ads;

public interface Ad {
}
