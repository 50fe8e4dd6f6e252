/*
 * Connects the Facebook Android SDK to the game SDK's login and share flows. onActivityCreate must
 * run first, because it creates the CallbackManager and registers the login callback;
 * onActivityResult then passes Facebook's activity results to that manager so the login and share
 * callbacks fire. login chooses read permissions, then either reuses a live access token or opens
 * the Facebook login UI. Success goes through TYLogin to the SNS login, while cancel or error
 * reports failure to the game LoginManager. The login fields and the static loginJsonObject carry
 * state between these steps and feed every login tracking event.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.FacebookShareData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKManager;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class HwFacebook  {

	/**
	 * Set only in onActivityCreate and used as the host for the interactive Facebook login.
	 */
	private Activity mCurrentActivity;
	/**
	 * Shared by the login callback and every share dialog; it stays null until onActivityCreate
	 * runs.
	 */
	private CallbackManager callbackManager;
	private LoginEventData.Login mLoginData;
	private String loginType;
	private String loginTrackId;
	/**
	 * Static, so all instances share it; loginStartEvent rebuilds it on each login and it is
	 * attached as sdk_event_tips to the start, success and failure events.
	 */
	private static JSONObject loginJsonObject;

	public void onActivityCreate(Activity ctx){
		mCurrentActivity = ctx;

		callbackManager = CallbackManager.Factory.create();
		com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				//登录成功
				AccessToken accessToken = loginResult.getAccessToken();
				// The interactive path reaches TYLogin here, while login calls it directly when a
				// valid token already exists.
				TYLogin(accessToken);
			}

			@Override
			public void onCancel() {
				SDKLog.i("facebook login cancel");

				GASDKManager.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", getParamsBuilder()
						.append("sdk_login_channel_type", getChannelType(loginType))
						.append("sdk_login_track_id", loginTrackId)
						.append("sdk_channel_error_msg", "facebook login cancel")
						.append("sdk_channel_error_code", "defualt_params")
						.append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
						.append("sdk_event_type", "abnormal"));

				// Unlike onError, a cancel leaves the Facebook session as it is.
				LoginManager.getInstance().loginFailed(2, "facebook login cancel", mLoginData);
			}

			@Override
			public void onError(FacebookException error) {
				SDKLog.i("facebook login failed");
				GASDKManager.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", getParamsBuilder()
						.append("sdk_login_channel_type", getChannelType(loginType))
						.append("sdk_login_track_id", loginTrackId)
						.append("sdk_channel_error_msg", error.getMessage())
						.append("sdk_channel_error_code", "defualt_params")
						.append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
						.append("sdk_event_type", "abnormal"));

				// Clearing the Facebook session first means the next login finds no current token
				// and opens the login UI again instead of reusing this session.
				logoutAccount();
				LoginManager.getInstance().loginFailed(2, error.getMessage(), mLoginData);
			}
		});
	}

	public void login(LoginEventData.Login loginData){
		// Defaults to "hwFacebook" when there is no loginData or its sdkName is empty, so after
		// login getChannelType never falls back to "facebook" for login events.
		loginType = loginData == null||TextUtils.isEmpty(loginData.sdkName) ? "hwFacebook" : loginData.sdkName;
		List<String> permission = new ArrayList<>();
		// Reads the caller's track id from extras and uses "" when loginData, extras or the entry
		// is missing.
		loginTrackId = (loginData != null && loginData.extras != null) ?
				TextUtils.isEmpty(loginData.extras.get("sdk_login_track_id")) ? "" : loginData.extras.get("sdk_login_track_id") : "";
		String fb_login_ext_permission = SDKWrapper.getInstance().getStringData("fb_login_ext_permission");
		if (!TextUtils.isEmpty(fb_login_ext_permission)) {
			// Configured permissions are comma-split without trimming, so "email, user_friends"
			// yields " user_friends" with a leading space.
			permission.addAll(Arrays.asList(fb_login_ext_permission.split(",")));
			// Example: "email,user_friends" becomes [email, user_friends, public_profile], while
			// "gaming_profile,email" is kept as is because one profile permission is already
			// present.
			if (!(permission.contains("public_profile") || permission.contains("gaming_profile"))) {
				permission.add("public_profile");
			}
		} else {
			permission.add("public_profile");
		}
		// Stored before either branch because the callbacks and TYLogin pass it to LoginManager
		// and the SNS login.
		mLoginData = loginData;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A current, unexpired token skips the Facebook UI entirely.
		if (accessToken != null && !accessToken.isExpired()) {
			loginStartEvent(permission.toString(), "accessToken");
			TYLogin(accessToken);
		} else {
			loginStartEvent(permission.toString(), "logInWithReadPermissions");
			com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(mCurrentActivity, permission);
		}
	}

	private void TYLogin(AccessToken accessToken){
		SDKLog.i("facebook login success");
		String fbExtraPerm = "";
		try {
			Set<String> fb_permission = accessToken.getPermissions();
			if (fb_permission != null) {
				// Example: the set [email, public_profile] prints as "[email, public_profile]";
				// dropping the brackets and then the spaces gives "email,public_profile". An empty
				// set gives "".
				fbExtraPerm = fb_permission.toString().substring(1, fb_permission.toString().length() - 1);
				fbExtraPerm = fbExtraPerm.replace(" ", "");
				// If this put throws, the catch keeps the fbExtraPerm already computed and login
				// continues.
				loginJsonObject.put("permissions", fb_permission.toString());
			}
		} catch (Exception e) {
			SDKLog.e("====> " + e.getMessage());
		}
		SDKLog.e("====> " + fbExtraPerm);

		GASDKManager.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ", getParamsBuilder()
				.append("sdk_login_channel_type", getChannelType(loginType))
				.append("sdk_login_track_id", loginTrackId)
				.append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
				.append("sdk_event_type", "normal"));

		// The SNS id is the Facebook user id with an "fb:" prefix.
		String snsId ="fb:"+accessToken.getUserId();
		Bundle data = new Bundle();
		data.putString("ignore", "1");
		data.putString("fb_extra_perm", fbExtraPerm);
		data.putString("snsToken", accessToken.getToken());
		SDKSnsLogin.getIns().snsLogin(snsId, null, data, new SDKCallBack.Sns() {
			@Override
			public int callback(int resultCode, String msg) {
				// any non-zero result means the SNS login failed
				if (resultCode != 0) {
					// Any non-zero SNS result clears the Facebook session, so a later attempt
					// starts fresh.
					logoutAccount();
				}
				return 18;
			}
		}, mLoginData);
	}

	private void loginStartEvent(String permissions, String type) {
		// A fresh object for each attempt, so permissions and type from an earlier login never
		// carry over.
		loginJsonObject = new JSONObject();
		try {
			loginJsonObject.put("permissions", permissions);
			loginJsonObject.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GASDKManager.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start", getParamsBuilder()
				.append("sdk_login_channel_type", getChannelType(loginType))
				.append("sdk_login_track_id", loginTrackId)
				.append("sdk_event_tips", (loginJsonObject != null) ? loginJsonObject.toString() : "")
				.append("sdk_event_type", "normal"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only Facebook's login, share and message request codes are forwarded; all other results
		// are ignored here.
		if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
				|| requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()
				|| requestCode == CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode()) {
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private String getChannelType(String loginType) {
		// Share calls pass null and so always report "facebook".
		return TextUtils.isEmpty(loginType) ? "facebook" : loginType;
	}

	/**
	 * 退出facebook账户
	 */
	public void logoutAccount() {
		SDKLog.i("Ask Facebook Logout Function");
		com.facebook.login.LoginManager.getInstance().logOut();
	}

	/**
	 * Common parameters added to every tracking event; the proxy flag is read each time an event
	 * is built.
	 */
	private ParamsBuilder getParamsBuilder() {
		return SDKParamsBuilder.newInstance()
				.append("sdk_is_proxy_mode", String.valueOf(HKProxySDKManager.ins().isProxyMode()))
				.append("sdk_channel_version", "14.1.1")
				.append("sdk_channel_update_time", "2022-10-17");
	}

	/**
	 * Reports start, opens the dialog, then reports end right away; the user's actual outcome
	 * arrives later through the dialog callback. If parsing or showing throws, the end event is
	 * skipped and the failure is reported instead.
	 */
	public void callShareEntity(final FacebookShareData content) {
		SDKLog.d("content:" + content);
		try {
			ShareContent fbShareContent = FbShareParseUtil.getChannelContentByTy(content);
			ShareReportUtil.reportNormalEvent("sdk_c_share_channel_start",
					content, getChannelType(null));
			showShareDialog(content, fbShareContent);
			ShareReportUtil.reportNormalEvent("sdk_c_share_channel_end",
					content, getChannelType(null));
		} catch (Exception e) {
			// An IllegalArgumentException reports code 1001 and any other exception reports 1000,
			// both as sdk_c_share_check and to the caller's result callback.
			if (e instanceof IllegalArgumentException) {
				ShareReportUtil.reportErrorEvent("sdk_c_share_check",
						content, getChannelType(null), "1001", e.getMessage());
				if (content.getResultCallback() != null) {
					content.getResultCallback().onShareFail(content, "1001", e.getMessage());
				}
			} else {
				ShareReportUtil.reportErrorEvent("sdk_c_share_check",
						content, getChannelType(null), "1000", e.getMessage());
				if (content.getResultCallback() != null) {
					content.getResultCallback().onShareFail(content, "1000", e.getMessage());
				}
			}
		}
	}

	private <T extends FacebookShareData> void showShareDialog(final T content, ShareContent<?, ?> shareContent) {
		// Uses the activity carried by the share data, not mCurrentActivity.
		ShareDialog shareDialog = new ShareDialog(content.getActivity());
		// Registers on the shared callbackManager, so the result only reaches this callback if
		// onActivityResult forwards the share request code.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				ShareReportUtil.reportNormalEvent("sdk_c_share_channel_delegate_succ",
						content, getChannelType(null));
				if (content.getResultCallback() != null) {
					content.getResultCallback().onShareSuccess(content);
				}
			}

			@Override
			public void onCancel() {
				ShareReportUtil.reportNormalEvent("sdk_c_share_channel_delegate_cancel",
						content, getChannelType(null));
				if (content.getResultCallback() != null) {
					// Cancel is reported to the caller as failure code 1002.
					content.getResultCallback().onShareFail(content, "1002", "cancel");
				}
			}

			@Override
			public void onError(FacebookException error) {
				// Errors use code 1003, with "unknown" when the exception is null.
				ShareReportUtil.reportErrorEvent("sdk_c_share_channel_delegate_fail", content,
						getChannelType(null), "1003", error != null ? error.getMessage()
								: "unknown");
				if (content.getResultCallback() != null) {
					content.getResultCallback().onShareFail(content, "1003", error != null ? error.getMessage() : "unknown");
				}
			}
		});
		shareDialog.show(shareContent);
	}

}
