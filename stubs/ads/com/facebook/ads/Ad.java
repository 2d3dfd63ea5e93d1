// Stand-in for the Facebook Audience Network SDK, which cannot be had here: it shows and fills nothing.
package com.facebook.ads;

public interface Ad {
}
