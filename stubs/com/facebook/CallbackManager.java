// Stand-in for the Facebook sign-in/sharing service: the object activity results are handed to.
// Nothing is ever shared, so no result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Always false here: no Facebook activity is ever started. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
