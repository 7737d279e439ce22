// Stand-in for AppLovin's AppLovinCmpError: an error of the consent flow (none arises here).
package com.applovin.sdk;

public interface AppLovinCmpError {
}
