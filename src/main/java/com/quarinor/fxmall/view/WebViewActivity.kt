/*
 * Hosts one X5 web page whose url, style and present mode arrive as a JSON string in the "data"
 * intent extra, and links it to native features through JS bridge handlers. onCreate registers
 * with EventBus, installs the web clients, loads the page and registers bridge handlers, in that
 * order; one catch wraps all four, so a failure skips the later steps. Payments go through Alipay
 * (intercepted page urls, resolved on a worker thread and posted back through PayHandler) or
 * WeChat (a bridge call answered by a local broadcast). Image picking runs a camera or gallery
 * permission flow, and a result with request code 103 returns a bitmap to the page as a base64
 * data URL.
 */
package com.quarinor.fxmall.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.github.ybq.android.spinkit.SpinKitView
import com.gzsll.jsbridge.WVJBWebView
import com.gzsll.jsbridge.WVJBWebViewClient
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.quarinor.fxmall.R
import com.quarinor.fxmall.event.UrlEvent
import com.quarinor.fxmall.thirdparty.WeChatPay
import com.quarinor.fxmall.utils.AvatarPicker
import com.quarinor.fxmall.utils.CommonUtilsKt.finishWithLeftAnimation
import com.quarinor.fxmall.utils.CommonUtilsKt.finishWithUpAnimation
import com.quarinor.fxmall.utils.CommonUtilsKt.resolveUrl
import com.quarinor.fxmall.view.views.X5WebView
import com.quarinor.fxmall.webbridge.JsBridgeHandler
import com.quarinor.fxmall.wxapi.WXPayEntryActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.lang.ref.WeakReference

/**
 * WebViewActivity Page

 */
class WebViewActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Page address read from the intent JSON. setupRefresh and onRefreshProEvent compare against
     * it, and a null value skips loading entirely.
     */
    private var url: String? = null
    private var style: String? = null
    // get this flag to change the animation
    private var presentMode: String? = null
    /**
     * Kept from the latest chooseImage bridge call until an image result arrives; a later call
     * replaces it. Without any call, a returned image is dropped.
     */
    private var chooseImageCallback: WVJBWebView.WVJBResponseCallback? = null
    //help the cover close the animation
    private var showShade: Boolean = false
    /**
     * Created only on the first wxpay call. onDestroy unregisters only when this is non-null.
     */
    private var payReceiver: PayReceiver? = null
    private var intentFilter: IntentFilter? = null
    private var localBroadcastManager: LocalBroadcastManager? = null

    /**
     * Message.what tag that the Alipay worker thread sets and PayHandler matches.
     */
    private val payMessageWhat = 402

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        try {
            EventBus.getDefault().register(this)
            // Clients are installed before initData loads the url, so the first load already gets
            // progress, SSL and url-interception handling.
            setupWebClients()
            initData()
            // Runs after initData because the back and add-cart handlers receive presentMode and
            // url, which are read there.
            initBridge()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(e.message)
        }

    }

    /**
     * from intent get the data
     */
    private fun initData() {
        val data = intent.getStringExtra("data")
        val refresh = findViewById(R.id.refreshLayout) as SmartRefreshLayout
        // Pull-to-refresh starts off and is enabled only by setupRefresh for recognised urls.
        refresh.setEnabled(false)
        Logger.d(data)
        val jsonObject = JSONObject.parseObject(data)
        style = jsonObject.getString("style")
        url = jsonObject.getString("url")
        presentMode = jsonObject.getString("present")
        // setupRefresh dereferences url with !!, so it is called only after this null check.
        if (url != null) {
            setupRefresh()
            Logger.d(resolveUrl(url!!))
            (findViewById(R.id.mX5WebView) as X5WebView).loadUrl(resolveUrl(url!!))
        }
    }

    /**
     * open the refresh module only from this three url page
     */
    private fun setupRefresh() {
        // Plain substring matching. Any url containing one of these fragments, e.g. one with
        // "couponactivity" in its path, gets pull-to-refresh plus an automatic refresh started
        // after a delay of 100.
        if (url!!.contains("adjustprices") || url!!.contains("couponactivity") || url!!.contains("psllist")) {
            val refreshLayout = findViewById(R.id.refreshLayout) as SmartRefreshLayout
            refreshLayout.setEnabled(true)
            (findViewById(R.id.refreshLayout) as SmartRefreshLayout).autoRefresh(100)
            (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
                // The refresh indicator is closed at once, not when the reload finishes.
                override fun onRefresh(refreshLayout: RefreshLayout?) {
                    (findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
                    (findViewById(R.id.mX5WebView) as X5WebView).reload()
                }
            })
        }
        // Host string stored in Hawk. A url that contains "www" but not this string gets a visible
        // back button that closes with the left animation.
        val hostUrl = Hawk.get<String>("hostUrl")
        // show a back button for "www" pages outside the stored host
        if (url!!.contains("www") && !url!!.contains(hostUrl)) {
            Logger.d(hostUrl + "=" + url)
            (findViewById(R.id.tv_back) as TextView).visibility = View.VISIBLE
            (findViewById(R.id.tv_back) as TextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finishWithLeftAnimation(this@WebViewActivity)
                }
            })
        }
    }

    /**
     * intact the webview client
     */
    private fun setupWebClients() {
        (findViewById(R.id.mX5WebView) as X5WebView).webViewClient = JsWebViewClient()
        (findViewById(R.id.mX5WebView) as X5WebView).webChromeClient = ProgressChromeClient()
    }

    /**
     * register a local broadcast receiver for the WeChat pay result
     */
    private fun registerPayReceiver() {
        // Runs on every wxpay call from the page; the first call registers the one receiver,
        // which onDestroy unregisters.
        if (payReceiver != null) return
        payReceiver = PayReceiver()
        intentFilter = IntentFilter()
        // Local broadcasts stay inside the app process; this receiver only gets intents with the
        // PAY_ACTION action.
        intentFilter!!.addAction(WXPayEntryActivity.PAY_ACTION)
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager!!.registerReceiver(payReceiver!!, intentFilter!!)
    }

    /**
     * alipay
     */
    private fun payWithAlipay(url: String) {
        // fetchOrderInfoFromH5PayUrl runs on the calling main thread. An empty result sends the
        // url straight to the web view instead of paying.
        val alipay = PayTask(this)
        val ret = alipay.fetchOrderInfoFromH5PayUrl(url)
        val handler = PayHandler(this)
        if (!TextUtils.isEmpty(ret)) {
            // h5Pay blocks, so it runs on a new thread. Its return url reaches the web view
            // through PayHandler, which was created on the main thread.
            Thread(object : Runnable {
                override fun run() {
                    val result = alipay.h5Pay(null, ret, true)
                    if (!TextUtils.isEmpty(result.returnUrl)) {
                        val msg = Message.obtain()
                        msg.what = payMessageWhat
                        msg.obj = result.returnUrl
                        handler.sendMessage(msg)
                    }
                    // A result code of "6001" finishes the activity from the worker thread; any
                    // return url has already been posted before this check.
                    if (result.resultCode == "6001") {
                        this@WebViewActivity.finish()
                    }
                }
            }).start()
        } else {
            (findViewById(R.id.mX5WebView) as X5WebView).loadUrl(url)
        }
    }


    /**
     * reload the page when the event's url differs from this page's url
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshProEvent(event: UrlEvent) {
        // An event carrying this page's own url leaves the page alone; any different url reloads
        // it.
        if (url != event.url) {
            (findViewById(R.id.mX5WebView) as X5WebView).reload()
        }
    }

    /**
     * intact all the JSBridge webInterface
     */
    private fun initBridge() {
        val handler = JsBridgeHandler(this, findViewById(R.id.mX5WebView) as X5WebView)
        handler.registerBackHandler(presentMode)
        handler.registerAddCartHandler(url)
        registerWxPayHandler()
        registerChooseImageHandler()
        registerShadeHandler()
    }

    private fun registerShadeHandler() {
        (findViewById(R.id.mX5WebView) as X5WebView).registerHandler("showshade", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback) {
                // Only sets the flag. The next back press consumes it and asks the page to close
                // the shade instead of leaving.
                showShade = true
            }
        })
    }

    private fun registerChooseImageHandler() {
        (findViewById(R.id.mX5WebView) as X5WebView).registerHandler("chooseImage", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback) {
                // The callback is kept, not answered here; handleImageResult answers it once a
                // bitmap comes back.
                chooseImageCallback = callback
                showImagePicker()
            }
        })
    }

    /**
     * open the dialog
     * you can get the picture by camera or gallery
     */
    private fun showImagePicker() {
        MaterialDialog.Builder(this)
                .title(R.string.file_title)
                .items(R.array.file_social)
                .theme(Theme.LIGHT)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?) {
                        // Index 0 starts the camera flow and index 1 the gallery flow; any other
                        // index does nothing.
                        if (which == 0) {
                            cameraTask()
                        } else if (which == 1) {
                            galleryTask()
                        }
                    }
                })
                .show()
    }

    /**
     * With this annotation, EasyPermissions calls the method again once request 302 is granted, so
     * the camera opens then.
     */
    @AfterPermissionGranted(302)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            AvatarPicker.openCamera(this)
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), 302, Manifest.permission.CAMERA)
        }
    }

    @AfterPermissionGranted(303)
    private fun galleryTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openGallery()
        } else {
            // Below Jelly Bean nothing is requested, so a failed check leaves the gallery closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_gallery), 303, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    private fun openGallery() {
        val i = Intent(Intent.ACTION_PICK)
        i.type = "image/*"
        // If no app handles an image ACTION_PICK, nothing starts and the chooseImage callback is
        // never answered.
        if (i.resolveActivity(packageManager) != null) {
            // Request 104 comes back to onActivityResult, which passes the picked uri to
            // AvatarPicker.cropImage.
            startActivityForResult(i, 104)
        }
    }

    private fun registerWxPayHandler() {
        (findViewById(R.id.mX5WebView) as X5WebView).registerHandler("wxpay", object : WVJBWebView.WVJBHandler {
            override fun request(data: Any?, callback: WVJBWebView.WVJBResponseCallback) {
                try {
                    // The receiver is in place before the payment starts, so it can catch the
                    // result broadcast.
                    registerPayReceiver()
                    WeChatPay.payWithWeChat(this@WebViewActivity, data)
                } catch (e: Exception) {
                    // Failures are only printed; the page's callback is never answered.
                    e.printStackTrace()
                }
            }
        })
    }

    //override the back event
    override fun onBackPressed() {
        // A shown shade takes priority. The first back press only sends closeshade, and its reply
        // is ignored; a second press leaves.
        if (showShade) {
            showShade = false
            (findViewById(R.id.mX5WebView) as X5WebView).callHandler("closeshade", "true", ShadeCloseCallback)
        } else {
            // Only the exact string "YES" selects the upward exit animation. Null or any other
            // value uses the left one.
            if ("YES" == presentMode) {
                finishWithUpAnimation(this)
            } else {
                finishWithLeftAnimation(this)
            }
            super.onBackPressed()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call the @AfterPermissionGranted methods for 302 and
        // 303.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // For JsBridgeHandler's request code, the result code decides between a plain reload
            // and loading the url in the "urlLoadAgain" extra.
            if (requestCode == JsBridgeHandler.requestCode && resultCode == JsBridgeHandler.resultRefreshCode) {
                (findViewById(R.id.mX5WebView) as X5WebView).reload()
            } else if (requestCode == JsBridgeHandler.requestCode && resultCode == JsBridgeHandler.resultUrlCode) {
                val url = data!!.getStringExtra("urlLoadAgain")
                (findViewById(R.id.mX5WebView) as X5WebView).loadUrl(resolveUrl(url))
            } else if (requestCode == 102) {
                // Request 102 uses no returned intent, unlike 104, whose data uri is passed on.
                AvatarPicker.cropSavedAvatar(this)
            } else if (requestCode == 104) {
                AvatarPicker.cropImage(this, data!!.data)
            } else if (requestCode == 103) {
                handleImageResult(data)
            }
        } catch (e: Exception) {
            Logger.e(e.message)
            e.printStackTrace()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
    //apply to the webpage
    private fun handleImageResult(data: Intent?) {
        val bitmap = data!!.getParcelableExtra<Bitmap>("data")
        if (bitmap != null) {
            // Without a stored chooseImage callback the bitmap is discarded. The callback stays
            // set after use.
            if (chooseImageCallback != null) {
                val base64 = AvatarPicker.bitmapToBase64(bitmap)
                chooseImageCallback!!.callback("data:image/png;base64," + base64)
            }
        }
    }

    /**
     * Inner class, so it can reach the activity's views and payWithAlipay. The web view is looked
     * up at construction in setupWebClients, after setContentView.
     */
    private inner class JsWebViewClient : WVJBWebViewClient(findViewById(R.id.mX5WebView) as X5WebView) {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            Logger.e("=" + error!!.errorCode)
        }

        //reject pages whose certificate fails validation
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler!!.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            var override = true
            // Any url containing "alipay" is kept from the web view (true is returned) and handed
            // to payWithAlipay; other urls get the bridge client's own handling.
            if (url.contains("alipay")) {
                payWithAlipay(url)
            } else {
                override = super.shouldOverrideUrlLoading(view, url)
            }
            return override
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
//            when pop up the activity,show the progressbar
            if (findViewById<View>(R.id.progressbar) != null) {
                (findViewById(R.id.progressbar) as SpinKitView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * hide the progress bar once loading is nearly done
     */
    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
//            when page loading is done, progress=100 ,so > 80
            if (findViewById<View>(R.id.progressbar) != null && newProgress > 80) {
                (findViewById(R.id.progressbar) as SpinKitView).visibility = View.GONE
            }
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the web view can be touched here
     * directly.
     */
    inner class PayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val type = intent!!.getStringExtra("type")
            // The default -100 marks a missing code; like any code other than ERR_OK (reload) or
            // ERR_USER_CANCEL (close), it causes no action.
            val errCode = intent.getIntExtra("errCode", -100)
            val errStr = intent.getStringExtra("errStr")
            Logger.d("type=" + type + ",errCode=" + errCode + ",errStr=" + errStr)
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    (findViewById(R.id.mX5WebView) as X5WebView).reload()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    finish()
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class PayHandler(activity: WebViewActivity) : Handler() {
        /**
         * When the reference has been cleared, handleMessage falls back to the default handling
         * and the url is dropped.
         */
        private val activityRef: WeakReference<WebViewActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity == null) {
                super.handleMessage(msg)
                return
            }
            // Only messages with this tag carry a return-url String in obj.
            if (msg.what == payMessageWhat) {
                val result = msg.obj as String
                (findViewById(R.id.mX5WebView) as X5WebView).loadUrl(result)
            } else {
                super.handleMessage(msg)
            }

        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // payReceiver is non-null only after registerPayReceiver ran, which also set
        // localBroadcastManager, so the !! holds.
        payReceiver?.let { localBroadcastManager!!.unregisterReceiver(it) }
        super.onDestroy()
    }
}
