/*
 * Supplies RxJava 1 transformers for SDK network responses. The getJsonTransformer overloads take
 * a stream of Gson JsonObject items and can show a loading dialog on subscribe. They turn each
 * item into an org.json JSONObject on the main thread, drop items that are null or fail to parse,
 * and on error close the dialog and toast or log by error type; one overload adds a timeout.
 * ydVerifyTransformer goes on a stream of converted JSONObject items. When a response's result
 * code is 11394, it gets a validate string from the "yidunCaptcha" extension SDK, puts it in the
 * caller's extraMap and resubscribes upstream.
 */
package com.alritra.gamesdk.android;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.exception.YiDunCaptchaError;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TyTransformer {

    /**
     * The shorter overloads fill in showLoading true and the SDKWrapper context where these are
     * omitted.
     */
    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer() {
        return getJsonTransformer(true, SDKWrapper.getInstance().getContext());
    }

    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(boolean showLoading) {
        return getJsonTransformer(showLoading, SDKWrapper.getInstance().getContext());
    }

    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(Context context) {
        return getJsonTransformer(true, context);
    }

    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(
            final boolean showLoading, final Context context) {
        return new Observable.Transformer<JsonObject, JSONObject>() {
            // Held on the transformer object, not per subscription, so every stream this instance
            // is applied to shares this slot and a later subscription overwrites the reference.
            Dialog loading = null;

            @Override
            public Observable<JSONObject> call(Observable<JsonObject> o) {
                // With two subscribeOn calls in RxJava 1, the one nearest the source (io) decides
                // where the source runs. The later mainThread one makes doOnSubscribe run on the
                // main thread, where the dialog is created. Items and errors are then delivered on
                // the main thread.
                return o.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                if (showLoading) {
                                    try {
                                        if (context != null) {
                                            // If the dialog cannot be created, the exception is
                                            // only logged and loading stays null, so the later
                                            // dismiss calls do nothing.
                                            loading = DialogFactory.loading(context);
                                        }
                                    } catch (Exception e) {
                                        SDKLog.i(e.getMessage());
                                    }
                                }
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Func1<JsonObject, JSONObject>() {
                            @Override
                            public JSONObject call(JsonObject jsonObject) {
                                // The dialog is closed on the item before parsing, so it also
                                // closes when that item is dropped below.
                                if (showLoading) {
                                    dismissLoading(loading);
                                }

                                try {
                                    // A null item gets a toast, while a JSONException is dropped
                                    // silently. Both return null so the filter below removes them,
                                    // and the subscriber gets no onNext for that response. The
                                    // Gson tree is reparsed from its JSON text into org.json.
                                    if (jsonObject == null) {
                                        SDKToast.Toast(
                                                ThirdSDKManager.getString("ty_sdk_json_data_exception")
                                        );
                                        return null;
                                    }
                                    SDKLog.i("json : " + jsonObject.toString());
                                    return new JSONObject(jsonObject.toString());
                                } catch (JSONException e) {
                                    return null;
                                }
                            }
                        })
                        .filter(new Func1<JSONObject, Boolean>() {
                            @Override
                            public Boolean call(JSONObject jsonObject) {
                                return jsonObject != null;
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable e) {
                                dismissLoading(loading);
                                if (e instanceof ConnectException) {
                                    // 网络异常
                                    SDKToast.Toast(
                                            ThirdSDKManager.getString("ty_sdk_net_error_0")
                                    );
                                } else {
                                    onError(e, showLoading, context);
                                }
                            }
                        });
            }
        };
    }

    /**
     * @param showLoading    是否展示loading
     * @param context        activity的context
     * @param timeoutSeconds 网络请求不自动取消的，取消要加超时，看具体需求
     * @return 处理完result的JSONObject
     */
    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(
            final boolean showLoading, final Context context, final int timeoutSeconds) {
        // Same chain as the overload above, plus a timeout after doOnSubscribe. If timeoutSeconds
        // pass after subscription without an item, or between items, the stream fails with
        // TimeoutException, which is logged without a toast. With timeoutSeconds 10 and a response
        // arriving after 12 seconds, the subscriber gets the error and the late response is not
        // delivered.
        return new Observable.Transformer<JsonObject, JSONObject>() {
            Dialog loading = null;

            @Override
            public Observable<JSONObject> call(Observable<JsonObject> o) {
                return o.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                if (showLoading) {
                                    try {
                                        if (context != null) {
                                            loading = DialogFactory.loading(context);
                                        }
                                    } catch (Exception e) {
                                        SDKLog.i(e.getMessage());
                                    }
                                }
                            }
                        })
                        .timeout(timeoutSeconds, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Func1<JsonObject, JSONObject>() {
                            @Override
                            public JSONObject call(JsonObject jsonObject) {
                                if (showLoading) {
                                    dismissLoading(loading);
                                }

                                try {
                                    if (jsonObject == null) {
                                        SDKToast.Toast(
                                                ThirdSDKManager.getString("ty_sdk_json_data_exception")
                                        );
                                        return null;
                                    }
                                    SDKLog.i("json : " + jsonObject.toString());
                                    return new JSONObject(jsonObject.toString());
                                } catch (JSONException e) {
                                    return null;
                                }
                            }
                        })
                        .filter(new Func1<JSONObject, Boolean>() {
                            @Override
                            public Boolean call(JSONObject jsonObject) {
                                return jsonObject != null;
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable e) {
                                dismissLoading(loading);
                                if (e instanceof TimeoutException) {
                                    // TODO: 是否需要刷新订单也需要更详细的策略，目前只是加了超时
                                    SDKLog.e("TyTransformer, order timeout");
                                } else if (e instanceof ConnectException) {
                                    // 网络异常
                                    SDKToast.Toast(
                                            ThirdSDKManager.getString("ty_sdk_net_error_0")
                                    );
                                } else {
                                    onError(e, showLoading, context);
                                }
                            }
                        });
            }
        };
    }

    /**
     * Handles both a dialog that was never created and one already closed, so the item path and
     * the error path can both call it.
     */
    private static void dismissLoading(Dialog loading) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Handles errors other than connection failures and timeouts by writing the throwable's
     * toString to the error log. It shows nothing to the user, and the error keeps flowing
     * downstream.
     */
    private static void onError(Throwable e, boolean showLoading, Context context) {
        //通用异常处理，只打印日志
        SDKLog.e(e.toString());
    }

    /**
     * Wraps a stream of parsed responses. A response asking for a second captcha check is turned
     * into a YiDunCaptchaError, which leads to a validate string being fetched, stored in extraMap
     * and followed by a resubscription upstream. Responses without code 11394 pass through
     * unchanged. extraMap is mutated twice: the check writes captcha ids into it and the retry
     * writes yidunValidate.
     */
    public static Observable.Transformer<JSONObject, JSONObject> ydVerifyTransformer(final HashMap<String, String> extraMap) {
        return new Observable.Transformer<JSONObject, JSONObject>() {
            @Override
            public Observable<JSONObject> call(final Observable<JSONObject> observable) {
                return observable
                        .flatMap(new Func1<JSONObject, Observable<JSONObject>>() {
                            @Override
                            public Observable<JSONObject> call(JSONObject data) {
                                if (isNeedYDVerification(data, extraMap)) {
                                    return Observable.error(new YiDunCaptchaError(11394, "Need 2nd verify"));
                                }
                                return Observable.just(data);
                            }
                        })
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<?> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Throwable t) {
                                        // A captcha round starts only for a YiDunCaptchaError with
                                        // code 11394, which the flatMap above raises. Any other
                                        // error, including one from the captcha request itself,
                                        // ends the stream with that error. There is no retry cap,
                                        // so each new 11394 response starts another round.
                                        if (t instanceof YiDunCaptchaError && ((YiDunCaptchaError) t).getCode() == 11394) {
                                            return getYidunValidate(extraMap)
                                                    .flatMap(new Func1<String, Observable<?>>() {
                                                        @Override
                                                        public Observable<?> call(String validate) {
                                                            // The validate string is written before the retry
                                                            // item is emitted, so it is already in the map when
                                                            // upstream is resubscribed.
                                                            extraMap.put("yidunValidate", validate);
                                                            // retryWhen resubscribes on any item from this
                                                            // handler; the value emitted is ignored.
                                                            return Observable.just(observable);
                                                        }
                                                    });
                                        } else {
                                            return Observable.error(t);
                                        }
                                    }
                                });
                            }
                        });
            }
        };
    }

    /**
     * Returns true only when result.code equals 11394; a missing result object or missing code
     * reads as 1. Before returning true, it writes the track id (default empty) and the captcha id
     * from "ydc", falling back to the yidun_captcha_id string resource, into extraMap, and adds
     * the track id as a common parameter through SDKParamsBuilder. Example:
     * {"result":{"code":11394,"ydc":"c1"}} stores yidunCaptchaId "c1" and yidunCaptchaTrackId "".
     */
    private static boolean isNeedYDVerification(JSONObject data, HashMap<String, String> extraMap) {
        JSONObject result = data.optJSONObject("result");
        //code有可能不存在，将其默认值设为非11394
        int code = result != null ? result.optInt("code", 1) : 1;
        if (code == 11394) {
            SDKLog.i("需要易盾行为验证码二次验证");
            extraMap.put("yidunCaptchaTrackId", result.optString("yidunCaptchaTrackId", ""));
            SDKParamsBuilder.addGACommonParams("sdk_yidun_captcha_track_id", result.optString("yidunCaptchaTrackId"));
            extraMap.put("yidunCaptchaId", result.optString("ydc", ThirdSDKManager.getString("yidun_captcha_id")));
            return true;
        }
        return false;
    }

    /**
     * Cold Observable: every subscription looks up the extension SDK registered as "yidunCaptcha"
     * and sends it a Login command. The command's thirdExtendInfo JSON carries action
     * REQUEST_YIDUN_CAPTCHA and the captcha id from extraMap. In the callback, ret 0 emits the
     * result string as the validate value and completes, while any other ret fails with a
     * YiDunCaptchaError carrying ret and result.
     */
    private static Observable<String> getYidunValidate(final HashMap<String, String> extraMap) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                SDKExtend sdkExtend = ExtendSDKs.get().getSDK("yidunCaptcha");
                if (sdkExtend != null) {
                    LoginEventData.Login login = new LoginEventData.Login();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("action", "REQUEST_YIDUN_CAPTCHA");
                        json.put("yidunCaptchaId", extraMap.get("yidunCaptchaId"));
                        login.thirdExtendInfo = json.toString();
                        login.extend = new SDKCallBack.Extend() {
                            @Override
                            public void callback(int ret, String result) {
                                if (ret == 0) {
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new YiDunCaptchaError(ret, result));
                                }
                            }
                        };
                        sdkExtend.command(login);
                    } catch (Exception e) {
                        SDKLog.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // Without the extension SDK the stream fails at once, and the retry handler
                    // passes that error on, ending the stream.
                    subscriber.onError(new Throwable("缺少yidunCaptcha SDK"));
                }
            }
        });
    }
}
