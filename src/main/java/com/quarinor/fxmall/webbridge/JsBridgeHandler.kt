/*
 * Exposes native actions to scripts in a web page by registering named handlers on the page's JS
 * bridge: screen navigation, result codes for the calling screen, update checks, social login,
 * sharing and the soft keyboard. The constructor registers most handlers. The owner calls
 * registerBackHandler and registerAddCartHandler itself with its own arguments. Social login is
 * split across three steps: trustLogin stores the page's callback in responseCallback, the
 * platform listener posts a message, and handler answers the page and loads the returned URL. The
 * companion codes let the opening screen tell a refresh result from a URL reload result.
 */
package com.quarinor.fxmall.webbridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.gzsll.jsbridge.WVJBWebView
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.quarinor.fxmall.R
import com.quarinor.fxmall.api.ApiService
import com.quarinor.fxmall.api.RetrofitClient
import com.quarinor.fxmall.event.RefreshEvent
import com.quarinor.fxmall.event.UrlEvent
import com.quarinor.fxmall.thirdparty.ShareUtils
import com.quarinor.fxmall.utils.ApkDownloader
import com.quarinor.fxmall.utils.CommonUtilsKt.finishWithLeftAnimation
import com.quarinor.fxmall.utils.CommonUtilsKt.finishWithUpAnimation
import com.quarinor.fxmall.view.BaseActivity
import com.quarinor.fxmall.view.WebViewActivity
import com.quarinor.fxmall.view.views.X5WebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class JsBridgeHandler(private val context: Context, mX5WebView: X5WebView) {
    /**
     * The cast runs at construction, so a context that is not an Activity throws a
     * ClassCastException there.
     */
    val activity: Activity = context as Activity
    private val webView = mX5WebView
    /**
     * Tag that matches messages sent from authorizeLogin to handler.
     */
    private val messageWhat = 2

    /**
     * Set by every trustLogin call, including calls later rejected, and read by handler when a
     * login completes. Only the latest page callback is kept.
     */
    private var responseCallback: WVJBWebView.WVJBResponseCallback? = null

    /**
     * A single try wraps all the registrations, so an exception in one skips every registration
     * after it. The addcart handler registered here with null does nothing.
     */
    init {
        try {
            registerPushHandler()
            registerSwitchHandler()
            registerAddCartHandler(null)
            registerPresentHandlers()
            registerLoginHandlers()
            registerShareHandler()
            registerTrustLoginHandler()
            registerKeyboardHandler()
            registerUpdateHandlers()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks "url" first, then "refreshPreviouspage". With
     * {"url":"u","refreshPreviouspage":"true"} the screen finishes with resultUrlCode and extra
     * urlLoadAgain="u". With only refreshPreviouspage="true" it finishes with resultRefreshCode.
     * With neither, it finishes with no result set, sliding up when presentMode is "YES" and left
     * otherwise.
     */
    fun registerBackHandler(presentMode: String?) {
        webView.registerHandler("back", { data, function ->
            // A call without data is a plain back.
            val jsonObj = JSONObject.parseObject(data?.toString()) ?: JSONObject()
            val refreshPreviousPage = jsonObj.getString("refreshPreviouspage")
            val urlAfterLogin = jsonObj.getString("url")
            if (urlAfterLogin != null) {
                activity.setResult(resultUrlCode, Intent().putExtra("urlLoadAgain", urlAfterLogin))
                finishWithLeftAnimation(activity)
            } else if (refreshPreviousPage != null && refreshPreviousPage == "true") {
                activity.setResult(resultRefreshCode)
                finishWithLeftAnimation(activity)
            } else {
                if (presentMode == "YES") {
                    finishWithUpAnimation(activity)
                } else {
                    finishWithLeftAnimation(activity)
                }
            }
        })
    }

    /**
     * "list" closes this screen. The other three cast the activity to BaseActivity and jump to
     * main indexes 0, 2 and 3. Null or unknown values are ignored.
     */
    private fun registerSwitchHandler() {
        webView.registerHandler("switch") { data, function ->
            when (data?.toString()) {
                "list" -> activity.finish()
                "index" -> (activity as BaseActivity).jumpMain(0)
                "cart" -> (activity as BaseActivity).jumpMain(2)
                "member" -> (activity as BaseActivity).jumpMain(3)
            }
        }
    }

    /**
     * updateApp goes to the dialog path and stays silent when up to date; getVersion always
     * answers the page through its callback.
     */
    private fun registerUpdateHandlers() {
        webView.registerHandler("updateApp") { obj, callback ->
            checkUpdate(false, callback)
        }
        webView.registerHandler("getVersion", { obj, callback ->
            checkUpdate(true, callback)
        })

    }

    /**
     * Fetches update info on the io scheduler and handles it on the main thread. It compares "V"
     * plus the local version name with the server's version. With local 2.1.0 and server "V2.1.0"
     * they match, so desc is the up-to-date text. When showAll is false, it returns without
     * showing anything. Failures are only logged, and the page gets no reply.
     */
    fun checkUpdate(showAll: Boolean, callback: WVJBWebView.WVJBResponseCallback?) {
        val apiService = RetrofitClient.getInstance(ApiService.urlConfig.getBaseUrl()).create(ApiService::class.java)
        apiService.vUpdate
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { data ->
                val jsonObject = JSONObject.parseObject(data.string())
                        .getJSONObject("data")
                Logger.d("$jsonObject")
                val downUrl = jsonObject.getString("down_url")
                val lastModify = jsonObject.getString("last_modify")
                val needUpdate = jsonObject.getString("need_update")
                val version = jsonObject.getString("version")
                val versionName = jsonObject.getString("version_name")
                val desc: String
                if ("V${AppUtils.getAppVersionName()}" == version) {
                    desc = "已是最新版本"
                    if (!showAll) {
                        return@Consumer
                    }
                } else {
                    desc = "发现新版本"
                }

                // In the getVersion path the page receives currentV and the chosen content whether
                // or not the versions match, and no dialog is shown.
                if (showAll) {
                    val jsonObject = JSONObject()
                    jsonObject.put("currentV", AppUtils.getAppVersionName())
                    jsonObject.put("content", desc)
                    callback!!.callback(jsonObject)

                } else {
                    showUpdateDialog(downUrl, needUpdate, versionName, version, lastModify)
                }
            }
                , Consumer<Throwable> { throwable ->
            Logger.e(throwable.message)
            throwable.printStackTrace()
        })
    }

    /**
     * needUpdate "true" marks a forced update. The negative button then reads exit and finishes
     * the activity. Accepting starts the download and covers the screen with a progress dialog
     * that cannot be dismissed. The APK name is "fmall" plus lastModify, so lastModify "123" gives
     * "fmall123.apk".
     */
    private fun showUpdateDialog(downUrl: String, needUpdate: String, versionName: CharSequence, version: CharSequence, lastModify: String) {
        val dialog = MaterialDialog.Builder(activity)
                .title(R.string.version_up)
                .content(versionName)
                .positiveText(R.string.agree)
                .negativeText(if (needUpdate == "true") R.string.exit else R.string.disagree)
                .onPositive { target, which ->
                    val apkDownloader = ApkDownloader(activity.applicationContext)
                    apkDownloader.download(activity, downUrl, "fmall${lastModify}" + ".apk", needUpdate == "true")

                    if (needUpdate == "true") {
                        val progressDialog = MaterialDialog.Builder(activity)
                                .title(R.string.progress_dialog)
                                .content(R.string.please_wait)
                                .progress(true, 0)
                                .progressIndeterminateStyle(true).build()

                        progressDialog.setCanceledOnTouchOutside(false)
                        progressDialog.setCancelable(false)
                        progressDialog.show()
                    }
                }.onNegative { target, which -> if (needUpdate == "true") activity.finish() }.show()

        // These flags apply to the dialog already shown above, because show() returned it.
        if (needUpdate == "true") {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
    }

    private fun registerKeyboardHandler() {
        webView.registerHandler("showkeyboard", { data, function ->
            KeyboardUtils.showSoftInput(activity)
        })
    }

    private fun registerTrustLoginHandler() {
        webView.registerHandler("trustLogin", { data, function ->
            responseCallback = function
            val json = JSONObject.parseObject(data?.toString()) ?: return@registerHandler
            var callbackTemp = json.getString("callback")
            val storedHostUrl = Hawk.get<String>("hostUrl")
            if (callbackTemp != storedHostUrl) {
                callbackTemp = storedHostUrl + callbackTemp
            }
            callbackTemp = callbackTemp.replace("/index.php", "", false)
            if (!isOnHost(callbackTemp, storedHostUrl)) {
                return@registerHandler
            }
            val platformName = json.getString("channel")
            if (null != platformName) {
                when (platformName) {
                    "wechat" -> authorizeLogin(Wechat.NAME, callbackTemp)
                    "qq" -> authorizeLogin(QQ.NAME, callbackTemp)
                    "weibo" -> authorizeLogin(SinaWeibo.NAME, callbackTemp)
                    "sina" -> authorizeLogin(SinaWeibo.NAME, callbackTemp)
                }
            }
        })
    }

    private fun isOnHost(url: String, hostUrl: String?): Boolean {
        if (hostUrl == null) return false
        val target = Uri.parse(url)
        val host = Uri.parse(hostUrl)
        return target.scheme.equals(host.scheme, true) &&
                target.encodedAuthority.equals(host.encodedAuthority, true)
    }

    /**
     * On completion it builds the callback URL with the platform's token and user id as
     * access_token and openid. It sends that URL through handler instead of touching the page
     * directly. Errors and cancels send nothing, so the page's callback is never answered.
     */
    private fun authorizeLogin(platformName: String, callbackTemp: String) {
        val platform = ShareSDK.getPlatform(platformName)
        platform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                val message = Message()
                message.what = messageWhat
                message.obj = "${callbackTemp}?access_token=${platform!!.db.token}&openid=${platform.db.userId}"
                handler.sendMessage(message)
            }


            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
            }

            override fun onCancel(platform: Platform?, i: Int) {
            }
        }
        platform.authorize()
        platform.removeAccount(true)
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object. It passes the URL string to the stored page callback first and then
     * loads the same URL in the web view.
     */
    @SuppressLint("HandlerLeak")
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                messageWhat -> {
                    responseCallback!!.callback(msg.obj)
                    webView.loadUrl(msg.obj.toString())
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Expects JSON with title, desc, icon and url. Any exception while parsing or sharing is
     * caught and printed, so a bad payload just does nothing.
     */
    private fun registerShareHandler() {
        webView.registerHandler("share", { data, function ->
            try {
                val json = JSONObject.parseObject(data.toString())
            Logger.d("$data")
            val textToShare = json.getString("title")
            val content = json.getString("desc")
            val imgUrl = json.getString("icon")
            val url = json.getString("url")
            ShareUtils.share(activity, textToShare, content, imgUrl, url)
            } catch (e:Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * loginsuccess closes the screen with resultRefreshCode before posting the refresh events.
     * logoutsuccess jumps to main index 3 and posts the same events.
     */
    private fun registerLoginHandlers() {
        webView.registerHandler("loginsuccess", { data, function ->
            activity.setResult(resultRefreshCode)
            finishWithUpAnimation(activity)
            postInitEvents()
        })
        webView.registerHandler("logoutsuccess") { data, function ->
                (activity as BaseActivity).jumpMain(3)
            postInitEvents()
        }
    }

    /**
     * Posts four RefreshEvent instances, with values 0 to 3 in that order, on the default
     * EventBus.
     */
    private fun postInitEvents() {
        EventBus.getDefault().post(RefreshEvent(0))
        EventBus.getDefault().post(RefreshEvent(1))
        EventBus.getDefault().post(RefreshEvent(2))
        EventBus.getDefault().post(RefreshEvent(3))
    }

    /**
     * The url is captured when the handler is registered. With null, every addcart call is a
     * no-op. Otherwise each call posts a UrlEvent carrying that url.
     */
    fun registerAddCartHandler(url: String?) {
        webView.registerHandler("addcart") { data, function ->
            if (url != null) {
                EventBus.getDefault().post(UrlEvent(url))
            }
        }
    }

    /**
     * Calls the page's inPresent handler once at construction, with no data. disPresent is
     * registered with an empty body, so calls to it are accepted and ignored.
     */
    private fun registerPresentHandlers() {
        webView.callHandler("inPresent", null)
        webView.registerHandler("disPresent") { obj, function ->
        }
    }

    /**
     * Passes the raw data string to a new WebViewActivity as extra "data". It starts that screen
     * for a result with requestCode so the back handler's result codes return here. present "YES"
     * chooses the bottom-up transition, and null data is ignored.
     */
    private fun registerPushHandler() {
        webView.registerHandler("push", { data, function ->
            Logger.d("$data")
            val dataIntent = data?.toString() ?: return@registerHandler
            val jsonObj = JSONObject.parseObject(data.toString())
            val present = jsonObj.getString("present")
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("data", dataIntent)
            activity.startActivityForResult(intent, requestCode)
            if (present == "YES") {
                activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
            } else {
                activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
            }
        })
    }

    /**
     * requestCode is used by push. resultRefreshCode is set by back and loginsuccess, and
     * resultUrlCode is set by back when a url is given.
     */
    companion object {
        val requestCode = 200
        val resultRefreshCode = 300
        val resultUrlCode = 301
    }
}
