/*
 * Small helpers shared by activities: finishing with a fixed slide transition, showing a centred
 * short toast, and turning relative paths into full URLs from the host saved in Hawk.
 */
package com.quarinor.fxmall.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;

public final class CommonUtilsKt {

    public static final void finishWithLeftAnimation(Activity activity) {
        // overridePendingTransition is called right after finish so the chosen pair replaces the
        // default exit animation.
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    public static final void finishWithUpAnimation(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down);
    }

    public static final Toast showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    // Prefixes the stored host unless the url already refers to it or to "http"
    public static final String resolveUrl(String url) {
        String hostUrl = Hawk.get("hostUrl");
        // Both checks are case-sensitive substring tests, so a url containing the host or "http"
        // anywhere is returned unchanged; otherwise, for example, "/goods/1" becomes hostUrl +
        // "/goods/1".
        return !kotlin.text.StringsKt.contains(url, hostUrl, false)
                && !kotlin.text.StringsKt.contains(url, "http", false) ? hostUrl + url : url;
    }
}
