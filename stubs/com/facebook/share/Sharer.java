// Stand-in for the Facebook sign-in/sharing service: the sharer and the result of a share.
// No share ever succeeds here, so no Result is ever made by the stand-in.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
