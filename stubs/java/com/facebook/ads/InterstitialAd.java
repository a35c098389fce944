// Stand-in for Meta Audience Network (not served here): the app only declares a field of this type.
package com.facebook.ads;

public class InterstitialAd {
}
