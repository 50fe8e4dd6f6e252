package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's configuration, handed to the init listener.
 */
public class AppLovinSdkConfiguration {
}
