// Stand-in for AppLovin's AppLovinSdkConfiguration: what initialization hands back (nothing read from it here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
