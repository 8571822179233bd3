/*
 * Hosts the app's bottom-tab shell of three fragments (home, cart, mine), whose URLs come from a
 * remote settings request or from values stored in Hawk. onCreate opens a launch screen on top,
 * starts that request and wires the bottom navigation. The request's answer stores URLs and then
 * builds the fragments, and tab selections switch fragments only after that. Reselecting a tab
 * posts a RefreshEvent on EventBus, and local broadcasts carrying event parameters open
 * WebViewActivity. A static flag records whether this activity is resumed.
 */
package com.quarinor.fxmall.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.api.ApiService;
import com.quarinor.fxmall.api.RetrofitClient;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.fragment.CartFragment;
import com.quarinor.fxmall.fragment.HomeFragment;
import com.quarinor.fxmall.fragment.MineFragment;
import com.quarinor.fxmall.models.VersionBean;
import com.quarinor.fxmall.utils.BottomNavHelper;
import com.quarinor.fxmall.utils.CommonUtilsKt;
import com.quarinor.fxmall.view.cpa.GuideActivity;
import com.quarinor.fxmall.view.cpa.SplashActivity;
import com.quarinor.fxmall.webbridge.JsBridgeHandler;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and read through Companion.isForeground; onResume
     * sets it and onPause clears it.
     */
    private static boolean isForeground;
    private static String messageReceivedAction = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private static String keyExtras = "extras";
    public static final Companion Companion = new Companion();
    private MessageReceiver messageReceiver;
    /**
     * Kept so onDestroy can dispose the request if its answer has not arrived yet.
     */
    private Disposable versionRequest;
    /**
     * The three fragments stay null until initFragments runs after the version request ends, and
     * the tab listener switches nothing while any of them is null.
     */
    private HomeFragment homeFragment;
    private CartFragment cartFragment;
    private MineFragment mineFragment;
    /**
     * Starts at 0, so the first back press always sees a gap far above 3000 ms and only shows the
     * toast.
     */
    private long lastBackPressTime;
    /**
     * Maps a view id to the view found by findCachedView; created on first use.
     */
    private HashMap viewCache;
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationSelectListener();
    private final BottomNavigationView.OnNavigationItemReselectedListener reselectListener = NavigationReselectListener.INSTANCE;

    private final void applyVersion(VersionBean versionBean) {
        // A null anywhere in this chain throws inside the success consumer, and RxJava 2 then runs
        // the error consumer, so the tabs are still built from stored or default URLs.
        String host = versionBean.getData().getInfo().getApp_host_conf().getParams().getHost();
        Logger.d(host);
        VersionBean.DataBean.InfoBean.AppMenuLinkConfBean.ParamsBean menuParams = versionBean.getData().getInfo().getApp_menu_link_conf().getParams();
        if (!(menuParams == null || host == null)) {
            Hawk.put("hostUrl", host);
            Hawk.put("homeUrl", host + menuParams.getHome());
            Hawk.put("cartUrl", host + menuParams.getCart());
            Hawk.put("myUrl", host + menuParams.getMy());
        }
        initFragments();
    }

    /**
     * The result is delivered on the main thread. Success and failure both end in initFragments,
     * so the tabs are built exactly once per request. onDestroy cancels a request still pending.
     */
    private final void loadVersion() {
        Logger.d(ApiService.Companion.getHybridAppSetting());
        this.versionRequest = RetrofitClient.getInstance(ApiService.Companion.getHybridAppSetting()).create(ApiService.class).getVersionInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VersionBean>() {
                    @Override
                    public void accept(VersionBean bean) {
                        applyVersion(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        // On failure the fragments use URLs stored by an earlier run, or the
                        // ApiService defaults on a first run.
                        initFragments();
                    }
                });
    }

    private final void initFragments() {
        // Hawk returns the default only when the key was never stored.
        String homeUrl = Hawk.get("homeUrl", ApiService.Companion.getHOME_URL());
        this.homeFragment = HomeFragment.companion.newInstance(homeUrl);
        String cartUrl = Hawk.get("cartUrl", ApiService.Companion.getCART_URL());
        this.cartFragment = CartFragment.companion.newInstance(cartUrl);
        String myUrl = Hawk.get("myUrl", ApiService.Companion.getMINE_URL());
        this.mineFragment = MineFragment.companion.newInstance(myUrl);
        // Only the home fragment is attached here, under tag "home". Cart and mine are attached
        // the first time their tab is selected.
        // The answer may come after the launch screen covered this activity and saved its state.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, this.homeFragment, "home").commitAllowingStateLoss();
    }

    private final void showLaunchScreen() {
        // A missing isFirst counts as true, so GuideActivity opens until some code stores false,
        // and SplashActivity opens after that. Either one is started above this activity, which
        // goes on with its setup underneath.
        if (!Hawk.get("isFirst", true).booleanValue()) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // Only API 23 and up take this branch, the level where the light status bar flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar icons, layout drawn behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    @SuppressLint({"PrivateResource"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        try {
            showLaunchScreen();
            loadVersion();
            registerMessageReceiver();
            if (((BottomNavigationView) findCachedView(R.id.navigation)) != null) {
                BottomNavHelper.INSTANCE.styleBottomNavigation(this, (BottomNavigationView) findCachedView(R.id.navigation));
                ((BottomNavigationView) findCachedView(R.id.navigation)).setOnNavigationItemSelectedListener(this.navigationListener);
                ((BottomNavigationView) findCachedView(R.id.navigation)).setOnNavigationItemReselectedListener(this.reselectListener);
                // The version answer cannot have arrived yet, because it is delivered on this same
                // main thread after onCreate returns. The fragments are therefore still null and
                // the listener returns early; the home page appears when initFragments adds it.
                this.navigationListener.onNavigationItemSelected(((BottomNavigationView) findCachedView(R.id.navigation)).getMenu().findItem(R.id.navigation_home));
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, and the activity stays open with whatever
            // was set up before it.
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    private final void registerMessageReceiver() {
        this.messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter matches only messageReceivedAction, and because it is registered with
        // LocalBroadcastManager, only broadcasts sent inside this app's process reach it.
        intentFilter.setPriority(1000);
        intentFilter.addAction(messageReceivedAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.messageReceiver, intentFilter);
    }

    public final void setCheck(int position) {
        try {
            // Positions 0, 2 and 3 match the RefreshEvent numbers for home, cart and mine; 1 and
            // any other value do nothing. setSelectedItemId runs navigationListener, or the
            // reselect listener when that tab is already selected. Exceptions, such as a missing
            // navigation view, are printed and ignored.
            switch (position) {
                case 0:
                    ((BottomNavigationView) findCachedView(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
                    break;
                case 2:
                    ((BottomNavigationView) findCachedView(R.id.navigation)).setSelectedItemId(R.id.navigation_cart);
                    break;
                case 3:
                    ((BottomNavigationView) findCachedView(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(String.valueOf(requestCode) + "=" + resultCode);
        // A result for request code 111 closes this activity as well; other codes are only logged.
        if (requestCode == 111) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Example: a press at 10000 ms stores that time. A second press at 12500 ms is 2500 ms
            // later, under 3000, and closes the activity. A press at 13500 ms instead only shows
            // the toast again and restarts the window.
            if (System.currentTimeMillis() - this.lastBackPressTime < 3000) {
                finish();
                super.onBackPressed();
            } else {
                CommonUtilsKt.showToast(this, getString(R.string.exit_app));
                this.lastBackPressTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver set up in registerMessageReceiver. Disposing the request keeps
        // a late answer from building fragments on a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.messageReceiver);
        if (this.versionRequest != null) {
            this.versionRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Companion.setForeground(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Companion.setForeground(false);
        super.onPause();
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null result is stored too but reads as a miss, so an id that is not found is searched
        // again on each call. Cached views stay until clearViewCache empties the map.
        if (view == null) {
            View found = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), found);
            return found;
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public final class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action named by messageReceivedAction is handled, and the extras must be a
            // JSON object holding an "event_params" object.
            if (MainActivity.Companion.getMessageReceivedAction().equals(intent.getAction())) {
                String extras = intent.getStringExtra(MainActivity.Companion.getKeyExtras());
                if (extras != null && extras.length() > 0) {
                    Activity activity = MainActivity.this;
                    // Example: extras {"event_params":{"page":"x"}} give the data string
                    // {"page":"x"} for WebViewActivity.
                    String eventParams = JSONObject.parseObject(extras).getJSONObject("event_params").toString();
                    Intent webIntent = new Intent(activity, WebViewActivity.class);
                    webIntent.putExtra("data", eventParams);
                    // The request code comes from JsBridgeHandler, so the page's result comes back
                    // to onActivityResult here.
                    activity.startActivityForResult(webIntent, JsBridgeHandler.Companion.getRequestCode());
                    if ("NO".equals("YES")) {
                        activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up);
                    } else {
                        // The web page slides in from the right while this activity leaves to the
                        // left.
                        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
                    }
                }
            }
        }
    }

    /**
     * Gives static access to the foreground flag and to the broadcast action and extras key that
     * MessageReceiver matches.
     */
    public static final class Companion {
        private Companion() {
        }

        public final void setForeground(boolean foreground) {
            MainActivity.isForeground = foreground;
        }

        public final boolean isForeground() {
            return MainActivity.isForeground;
        }

        public final String getMessageReceivedAction() {
            return MainActivity.messageReceivedAction;
        }

        public final String getKeyExtras() {
            return MainActivity.keyExtras;
        }
    }

    static final class NavigationReselectListener implements BottomNavigationView.OnNavigationItemReselectedListener {
        /**
         * A single stateless instance serves as the reselect listener.
         */
        static final NavigationReselectListener INSTANCE = new NavigationReselectListener();

        NavigationReselectListener() {
        }

        @Override
        public final void onNavigationItemReselected(MenuItem menuItem) {
            // Selecting the current tab again posts a RefreshEvent numbered 0 for home, 2 for cart
            // and 3 for mine; other items post nothing.
            switch (menuItem.getItemId()) {
                case R.id.navigation_cart:
                    EventBus.getDefault().post(new RefreshEvent(2));
                    return;
                case R.id.navigation_home:
                    EventBus.getDefault().post(new RefreshEvent(0));
                    return;
                case R.id.navigation_mine:
                    EventBus.getDefault().post(new RefreshEvent(3));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Every switch hides the tv_back view. Returning true marks the item as selected; unknown
     * items return false and leave the selection unchanged. jumpMain may select a tab while a
     * page covers this activity and its state is saved, so the switches allow state loss.
     */
    public final class NavigationSelectListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        NavigationSelectListener() {
        }

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // The transaction is begun before the null check, and on the early return it is never
            // committed.
            FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
            // Returning true here still marks the item selected even though no fragment changes.
            if (MainActivity.this.homeFragment == null || MainActivity.this.cartFragment == null || MainActivity.this.mineFragment == null) {
                return true;
            }
            switch (menuItem.getItemId()) {
                case R.id.navigation_cart:
                    MainActivity.this.findCachedView(R.id.tv_back).setVisibility(View.GONE);
                    // Cart is added under tag "cart" on its first selection; later selections only
                    // show it.
                    if (!MainActivity.this.cartFragment.isAdded()) {
                        transaction.add(R.id.fl_container, MainActivity.this.cartFragment, "cart");
                    }
                    // Showing one fragment and hiding the other two keeps each fragment and its
                    // views alive between switches instead of recreating them.
                    transaction.show(MainActivity.this.cartFragment).hide(MainActivity.this.homeFragment).hide(MainActivity.this.mineFragment).commitAllowingStateLoss();
                    return true;
                case R.id.navigation_home:
                    MainActivity.this.findCachedView(R.id.tv_back).setVisibility(View.GONE);
                    // Home is never added here because initFragments already added it under
                    // "home".
                    transaction.show(MainActivity.this.homeFragment).hide(MainActivity.this.cartFragment).hide(MainActivity.this.mineFragment).commitAllowingStateLoss();
                    return true;
                case R.id.navigation_mine:
                    MainActivity.this.findCachedView(R.id.tv_back).setVisibility(View.GONE);
                    if (!MainActivity.this.mineFragment.isAdded()) {
                        transaction.add(R.id.fl_container, MainActivity.this.mineFragment, "mine");
                    }
                    transaction.show(MainActivity.this.mineFragment).hide(MainActivity.this.homeFragment).hide(MainActivity.this.cartFragment).commitAllowingStateLoss();
                    return true;
                default:
                    return false;
            }
        }
    }
}
