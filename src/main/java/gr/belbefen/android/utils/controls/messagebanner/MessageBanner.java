package gr.belbefen.android.utils.controls.messagebanner;

import android.app.Activity;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * A text banner shown at the top of an activity, queued with the others. Built on Crouton.
 */
public final class MessageBanner {

    private final Crouton mCrouton;

    private MessageBanner(Crouton crouton) {
        mCrouton = crouton;
    }

    public static MessageBanner makeText(Activity activity, CharSequence text, BannerStyle style) {
        return new MessageBanner(Crouton.makeText(activity, text, style.mStyle));
    }

    public static void showText(Activity activity, CharSequence text, BannerStyle style) {
        Crouton.showText(activity, text, style.mStyle);
    }

    /**
     * Removes the banner on screen and every queued one, in all activities.
     */
    public static void cancelAllMessageBanners() {
        Crouton.cancelAllCroutons();
    }

    public static void clearMessageBannersForActivity(Activity activity) {
        Crouton.clearCroutonsForActivity(activity);
    }

    public MessageBanner setOnClickListener(View.OnClickListener listener) {
        mCrouton.setOnClickListener(listener);
        return this;
    }

    public void show() {
        mCrouton.show();
    }
}
