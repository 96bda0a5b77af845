/*
 * Lets a container supply its own scroll host, which ScrollEffectBuilder uses when no host was set
 * explicitly.
 */
package app.scroll;

import androidx.annotation.NonNull;

public interface ScrollHostProvider {
    @NonNull ScrollEffect.ScrollHost getScrollHost();
}
