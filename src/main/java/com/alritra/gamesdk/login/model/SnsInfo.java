package com.alritra.gamesdk.login.model;

/**
 * A channel account: its SNS id (prefixed per channel, e.g. "fb:") and the channel's token.
 */
public class SnsInfo {
    /**
     * The prefix is kept exactly as given.
     */
    public String snsId;
    public String snsToken;

    public SnsInfo(String snsId, String snsToken) {
        this.snsId = snsId;
        this.snsToken = snsToken;
    }
}
