package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import app.launcher.accessibility.TalkBackManager;

/**
 * TalkBack helpers for folders and the launcher: action labels on views, focus requests and
 * spoken announcements, all routed through TalkBackManager.
 */
public class AccessibilityHelper {
    /** Focus moves to an opened container; TalkBack needs the longer delay to settle first. */
    public static final int FOCUS_CONTAINER = 0;
    /** Focus returns to an icon after its container closed. */
    public static final int FOCUS_ICON = 1;

    public static AccessibilityHelper getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isEnabled() {
        return TalkBackManager.getInstance().isEnabled();
    }

    public void announce(String message) {
        // A null message or TalkBack being off sends nothing, so callers need not check either.
        if (message == null || !isEnabled()) {
            return;
        }
        TalkBackManager.getInstance().sendAnnouncement(message);
    }

    /**
     * Labels a container view: its role and the text TalkBack reads for a click on it.
     */
    public static void setContainerActionLabels(View view, String roleDescription, String clickDescription,
            boolean checked) {
        // Both label setters do the same as setActionLabels; a null view is ignored.
        setActionLabels(view, roleDescription, clickDescription, checked);
    }

    public static void setButtonActionLabels(View view, String roleDescription, String clickDescription,
            boolean checked) {
        setActionLabels(view, roleDescription, clickDescription, checked);
    }

    public static void setActionLabels(View view, String roleDescription, String clickDescription,
            boolean checked) {
        if (view == null) {
            return;
        }
        TalkBackManager.setDelegate(view, roleDescription, clickDescription, checked);
    }

    /**
     * Moves accessibility focus to the view once TalkBack has settled, then runs onFocused.
     */
    public static void requestAccessibilityFocus(final View view, int focusType, final Runnable onFocused) {
        // With TalkBack off, neither the focus action nor onFocused runs, so callers cannot rely
        // on onFocused to continue.
        if (view == null || !getInstance().isEnabled()) {
            return;
        }
        // Only FOCUS_CONTAINER gets the longer delay; FOCUS_ICON and any other value use the short
        // one.
        long delay = focusType == FOCUS_CONTAINER ? TalkBackManager.DELAY_FOCUS_MS
                : TalkBackManager.DELAY_SHORT_MS;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result is ignored, so onFocused runs even when the view does not take focus.
                view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                if (onFocused != null) {
                    onFocused.run();
                }
            }
        }, delay);
    }

    /**
     * Loaded on the first getInstance call, so the instance is created lazily and once, by class
     * initialisation.
     */
    private static class Holder {
        private static final AccessibilityHelper INSTANCE = new AccessibilityHelper();
    }
}
