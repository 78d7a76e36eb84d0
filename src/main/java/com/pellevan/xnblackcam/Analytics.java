/*
 * Thin wrapper over Crashlytics Answers that logs screen names and events as content-view events,
 * and does nothing at all on API level 8 and below.
 */
package com.pellevan.xnblackcam;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class Analytics {
    public static void setScreenName(Context context, String name) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            Answers.getInstance().logContentView(
                    new ContentViewEvent().putContentId(name));
    }

    public static void sendEvent(Context context, String category,
            String label) {
        // Events reuse the content-view event: the category goes into the content name and the
        // label into the content id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            Answers.getInstance().logContentView(
                    new ContentViewEvent().putContentName(category)
                            .putContentId(label));
    }

    /**
     * Lifecycle hooks with empty bodies, so calling them has no effect.
     */
    public static void onStart(Activity act) {
    }

    public static void onStop(Activity act) {
    }
}
