package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer: the result of a share.
 */
public interface Sharer {

    class Result {
    }
}
