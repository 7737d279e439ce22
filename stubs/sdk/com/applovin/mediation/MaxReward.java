// Stand-in for AppLovin MAX's MaxReward: the reward a rewarded ad grants (nothing read from it here).
package com.applovin.mediation;

public class MaxReward {
}
