package gr.belbefen.android.utils.controls.messagebanner;

import de.keyboardsurfer.android.widget.crouton.Configuration;

/**
 * How long a MessageBanner stays up.
 */
public class BannerConfiguration {

    final Configuration mConfiguration;

    private BannerConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static class Builder {

        private final Configuration.Builder mBuilder = new Configuration.Builder();

        /**
         * In milliseconds; -1 keeps the banner up until it is cancelled.
         */
        public Builder setDuration(int duration) {
            mBuilder.setDuration(duration);
            return this;
        }

        public BannerConfiguration build() {
            return new BannerConfiguration(mBuilder.build());
        }
    }
}
