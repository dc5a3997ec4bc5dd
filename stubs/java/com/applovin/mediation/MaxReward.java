/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): the reward of a rewarded ad; the
   project reads none of its fields. */
package com.applovin.mediation;

public class MaxReward {
}
