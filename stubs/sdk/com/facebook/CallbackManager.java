// Stand-in for the Facebook SDK's CallbackManager (sign-in service). The stand-in's login answers
// straight from the device's account, so no activity result carries a Facebook answer.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
