package gr.belbefen.android.utils.controls.messagebanner;

import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Look of a MessageBanner. Colours are given as colour resource ids.
 */
public class BannerStyle {

    final Style mStyle;

    private BannerStyle(Style style) {
        mStyle = style;
    }

    public static class Builder {

        private final Style.Builder mBuilder = new Style.Builder();

        public Builder setBackgroundColor(int backgroundColorResourceId) {
            mBuilder.setBackgroundColor(backgroundColorResourceId);
            return this;
        }

        public Builder setTextColor(int textColorResourceId) {
            mBuilder.setTextColor(textColorResourceId);
            return this;
        }

        public Builder setConfiguration(BannerConfiguration configuration) {
            mBuilder.setConfiguration(configuration.mConfiguration);
            return this;
        }

        public BannerStyle build() {
            return new BannerStyle(mBuilder.build());
        }
    }
}
