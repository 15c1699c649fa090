/* Stand-in for the Appodeal ad SDK (not served): the native ad types that the app names. */
package com.appodeal.ads;

public class Native {
    public enum NativeAdType { NoVideo }
}
