/*
 * Sends a plain-text ACTION_SEND through the system chooser, titled with the title. The subject is
 * the title, and the body is the text and the link on two lines.
 */
package com.quarinor.fxmall.thirdparty;

import android.app.Activity;
import android.content.Intent;

public final class ShareUtils {

    /**
     * Opens the system share sheet with the title, the text and the link.
     */
    public static void share(Activity activity, String title, String text, String imageUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // String concatenation turns a null text or url into the word "null" rather than failing.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
