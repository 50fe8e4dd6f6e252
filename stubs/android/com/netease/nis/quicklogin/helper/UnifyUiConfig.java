package com.netease.nis.quicklogin.helper;

import android.content.Context;

/**
 * Stand-in for the one-click login's UI config, built with its Builder: of the login page's
 * settings, only the protocol (the text and link of a page in the page's agreement line), which
 * the stand-in's login page prints.
 */
public class UnifyUiConfig {

    private final String protocolText;
    private final String protocolLink;

    private UnifyUiConfig(Builder builder) {
        protocolText = builder.protocolText;
        protocolLink = builder.protocolLink;
    }

    public String getProtocolText() {
        return protocolText;
    }

    public String getProtocolLink() {
        return protocolLink;
    }

    public static class Builder {
        private String protocolText = "";
        private String protocolLink = "";

        public Builder setProtocolText(String protocolText) {
            this.protocolText = protocolText;
            return this;
        }

        public Builder setProtocolLink(String protocolLink) {
            this.protocolLink = protocolLink;
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this);
        }
    }
}
