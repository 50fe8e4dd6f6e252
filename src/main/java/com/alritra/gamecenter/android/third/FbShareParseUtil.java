package com.alritra.gamecenter.android.third;

import android.net.Uri;

import com.alritra.gamesdk.event.data.FacebookShareData;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Turns the SDK's share data into Facebook's share content.
 */
public class FbShareParseUtil {

	/**
	 * A link share; anything but an http(s) link is bad input (IllegalArgumentException).
	 */
	public static ShareContent getChannelContentByTy(FacebookShareData data) {
		// String.valueOf turns a null URL into "null". That parses with no scheme, so the check
		// below rejects it.
		Uri link = Uri.parse(String.valueOf(data.getContentUrl()));
		if (!"http".equals(link.getScheme()) && !"https".equals(link.getScheme())) {
			throw new IllegalArgumentException("not a link to share: " + data.getContentUrl());
		}
		return new ShareLinkContent.Builder().setContentUrl(link).build();
	}
}
