// Stand-in for Play Billing's AccountIdentifiers (a billing service): the account ids a purchase
// flow was given; this app gives none, so purchases carry none.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private AccountIdentifiers() {
    }
}
