// Stand-in for AppLovin MAX (not served here): no ad is ever ready.
package com.applovin.mediation;

public interface MaxAd {
}
