package com.facebook;

/**
 * Stand-in for the Facebook SDK's error; the stand-ins never fail, so none is thrown here.
 */
public class FacebookException extends RuntimeException {
}
