/*
 * Stand-in for push.PushConfig, the settings of the device maker's push SDK (served by no
 * registry), built with its Builder.
 */
package push;

public final class PushConfig {
    private final boolean debug;

    private PushConfig(Builder builder) {
        this.debug = builder.debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
