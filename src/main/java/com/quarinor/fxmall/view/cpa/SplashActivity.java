/*
 * Shows a splash screen driven by one remote settings request: on success it loads the splash
 * image with Glide, makes the image open the configured ad URL in WebViewActivity, and runs a
 * countdown on the skip button. Every exit (skip click, countdown end, ad click or request
 * failure) goes through startMain, which only finishes this activity. onDestroy disposes the
 * request and cancels any timer, so neither acts after the activity is gone. Views are fetched
 * through findCachedView, which keeps each id's view in a lazily created map.
 */
package com.quarinor.fxmall.view.cpa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.api.ApiService;
import com.quarinor.fxmall.api.RetrofitClient;
import com.quarinor.fxmall.view.WebViewActivity;
import com.quarinor.fxmall.webbridge.JsBridgeHandler;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public final class SplashActivity extends AppCompatActivity {
    // Views already looked up by id
    private HashMap<Integer, View> viewCache;
    // Cancelled in onDestroy, however the splash is left
    private Disposable splashRequest;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The skip listener is bound without waiting for the request, so the button can finish the
        // splash as soon as it is shown.
        loadSplashData();
        ((TextView) findCachedView(R.id.btn_jump)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();
            }
        });


    }

    private void loadSplashData() {
        // The request runs on the io scheduler, and results arrive on the main thread because both
        // consumers touch views or finish the activity.
        splashRequest = RetrofitClient.getInstance(ApiService.urlConfig.getBaseUrl()).create(ApiService.class)
                .getHybridAppSetting()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws IOException {
                        // The whole body is read as one string. If this consumer throws, RxJava
                        // passes the error to the second consumer, which finishes the splash. For
                        // example, a missing "data" or "Android_StartPicture2x" object leads to a
                        // NullPointerException.
                        JSONObject jsonObject = JSONObject.parseObject(responseBody.string());

                        String splashImageUrl = jsonObject.getJSONObject("data")
                                                          .getJSONObject("Android_StartPicture2x")
                                                          .getString("default");


                        Glide.with(SplashActivity.this)
                         .load(splashImageUrl)
                         .into((ImageView) findCachedView(R.id.iv));

                        String adUrl = jsonObject.getJSONObject("data").getString("ad_url");

                        // A missing "ad_url" gives null, and the image then gets no click handler.
                        bindAdClick(adUrl);

                        String countdown = jsonObject.getJSONObject("data").getString("countdown");

                        // A missing "countdown" falls back to 5 seconds, and "3" gives a 3-second
                        // timer. A non-numeric value makes parseLong throw, which ends in the
                        // error consumer.
                        if (countdown != null) {
                            startCountdown(Long.parseLong(countdown));
                        } else {
                            startCountdown(5);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the splash closes at once, with no countdown.
                        startMain();
                        Logger.e(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    private void startCountdown(long timeInSeconds) {
        findCachedView(R.id.btn_jump).setVisibility(View.VISIBLE);
        // The total time is seconds times 1000, with a tick every 1000 ms, so 5 seconds runs for
        // 5000 ms.
        countDownTimer = new CountDownTimer(timeInSeconds * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is the remaining time in milliseconds. Integer division
                // truncates, so 4999 ms shows as 4.
                SpannableStringBuilder clickTip = new SpannableStringBuilder("s");
                // 设置秒的大小
                clickTip.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 30, null, null), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                ((TextView) findCachedView(R.id.btn_jump)).setText(TextUtils.concat("跳过(" + millisUntilFinished / 1000, clickTip, ")"));

            }

            @Override
            public void onFinish() {
                startMain();
            }
        };
        countDownTimer.start();

    }

    /**
     * A null URL leaves the image unclickable. A click finishes the splash and then opens
     * WebViewActivity. The "data" extra carries a JSON string with style01, the ad URL and present
     * NO, and the request code comes from JsBridgeHandler.
     */
    private void bindAdClick(final String url) {
        if (url != null) {
            ((ImageView) findCachedView(R.id.iv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("style", "style01");
                    jsonObject.put("url", url);
                    jsonObject.put("present", "NO");

                    startMain();

                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("data", jsonObject.toJSONString());
                    startActivityForResult(intent, JsBridgeHandler.Companion.getRequestCode());
                    // "present" is "NO", so the slide-from-right transition is used
                    if ("NO".equals("YES")) {
                        overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
                    } else {
                        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // loadSplashData always assigns splashRequest in onCreate. Disposing it keeps a late
        // response from touching the views of a destroyed activity.
        splashRequest.dispose();
        // The timer is null when no countdown began, for example while the request was pending or
        // after it failed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public final void startMain() {
        finish();
    }

    /**
     * After clearing, the next findCachedView call for each id looks the view up again.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * On a miss, findViewById is called and its result is stored. A stored null still counts as a
     * miss the next time, because get returns null.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
