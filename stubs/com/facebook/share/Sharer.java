// Stand-in for the Facebook sign-in/sharing service: the sharer and the result of a share.
// No share ever succeeds here, so no Result is ever made by the stand-in.
package com.facebook.share;

public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
