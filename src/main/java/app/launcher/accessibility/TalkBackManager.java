/*
 * Tracks whether the accessibility service listed in TALKBACK_SERVICES is running, and offers
 * helpers that attach accessibility delegates to views. init reads the secure settings and the
 * touch-exploration state, then registers an observer and a listener that keep serviceEnabled and
 * touchExplorationEnabled current. isEnabled combines the two, and postFocusAndRun checks it. The
 * static set* methods work on their own: each installs a delegate that rewrites a view's node info
 * (role extra, click and long-click labels, checked, selected or grid position) every time the
 * platform builds it. All state lives in one instance reached through getInstance.
 */
package app.launcher.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.util3.LauncherSpecialConstants;
import log2.Logger;
import sysutil.SystemServices;

public class TalkBackManager {
    /**
     * Flattened component names compared with each entry of the enabled-services setting; only an
     * exact string match counts.
     */
    public static final String[] TALKBACK_SERVICES = {"com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService"};
    /**
     * Delay values in milliseconds; public and non-final, so any caller can change them for every
     * user of the class.
     */
    public static int DELAY_ANNOUNCE_MS = 1300;
    public static int DELAY_FOCUS_MS = 1300;
    public static int DELAY_LONG_MS = 3500;
    public static int DELAY_MAX_MS = 10000;
    public static int DELAY_MEDIUM_MS = 2000;
    public static int DELAY_SHORT_MS = 100;
    public static int DELAY_TIMEOUT_MS = 1500;
    /**
     * Created by the first init call and reused afterwards; when either watched secure setting
     * changes, it recomputes serviceEnabled.
     */
    public ContentObserver settingsObserver = null;
    public boolean serviceEnabled = false;
    /**
     * Null until init seeds it or the listener reports a change; isEnabled treats null as false.
     */
    public Boolean touchExplorationEnabled = null;
    /**
     * Keeps a repeated init call from adding a second touch-exploration listener.
     */
    public boolean touchListenerRegistered = false;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM runs
     * that initialization once.
     */
    public static class Holder {
        public static final TalkBackManager INSTANCE = new TalkBackManager();
    }

    public static TalkBackManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null component, which ComponentName.unflattenFromString returns for an entry without a
     * slash, never matches.
     */
    public final boolean isTalkBackService(ComponentName cn) {
        for (String service : TALKBACK_SERVICES) {
            if (cn != null && service.equals(cn.flattenToString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the enabled-services list names a listed service and the
     * accessibility_enabled flag reads 1. A missing list returns false before the flag is read.
     * Example: the list "a/b:x/y" is split on ':' into "a/b" and "x/y"; each is unflattened and
     * checked, and the scan stops at the first match.
     */
    public final boolean queryAccessibilityEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (services == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(':');
        sp.setString(services);
        boolean enabledService = false;
        while (true) {
            if (!sp.hasNext()) {
                break;
            } else if (isTalkBackService(ComponentName.unflattenFromString(sp.next()))) {
                enabledService = true;
                break;
            }
        }
        // A missing flag defaults to 0, so an unset setting counts as off.
        if (!(Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled", 0) == 1) || !enabledService) {
            return false;
        }
        return true;
    }

    /**
     * Reads the current state, then keeps it current: the observer queries again when either
     * secure setting changes, and the touch-exploration listener stores each new state. The
     * observer's Handler binds to the calling thread's Looper, so this must run on a thread that
     * has one, and onChange is delivered there.
     */
    public void init(final Context context) {
        this.serviceEnabled = queryAccessibilityEnabled(context);
        if (this.settingsObserver == null) {
            this.settingsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    TalkBackManager.setServiceEnabled(TalkBackManager.this,
                            TalkBackManager.refreshServiceEnabled(TalkBackManager.this, context));
                }
            };
        }
        if (this.settingsObserver != null) {
            // Both URIs are registered with notifyForDescendants set to true, using the same
            // observer object.
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), true, this.settingsObserver);
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("accessibility_enabled"), true, this.settingsObserver);
        }
        AccessibilityManager ams = SystemServices.getAccessibilityManager();
        if (!this.touchListenerRegistered) {
            ams.addTouchExplorationStateChangeListener(new AccessibilityManager.TouchExplorationStateChangeListener() {
                @Override
                public void onTouchExplorationStateChanged(boolean enabled) {
                    TalkBackManager.setTouchExplorationState(TalkBackManager.this, Boolean.valueOf(enabled));
                    Logger.d("Launcher.TalkBackManager", "mIstouchExplorationEnabled = " + TalkBackManager.getTouchExplorationState(TalkBackManager.this));
                }
            });
            this.touchListenerRegistered = true;
        }
        // Seeded only while still null, so a later init does not overwrite a value the listener
        // has already delivered.
        if (this.touchExplorationEnabled == null) {
            this.touchExplorationEnabled = Boolean.valueOf(ams.isTouchExplorationEnabled());
        }
    }

    /**
     * Static helpers that take the manager explicitly; the anonymous observer and listener in init
     * read and write state through them.
     */
    public static boolean refreshServiceEnabled(TalkBackManager manager, Context context) {
        return manager.queryAccessibilityEnabled(context);
    }

    public static boolean setServiceEnabled(TalkBackManager manager, boolean enabled) {
        manager.serviceEnabled = enabled;
        return enabled;
    }

    /**
     * Either signal is enough: the service found in settings, or touch exploration reported on.
     * Example: serviceEnabled false with touchExplorationEnabled null gives false; false with TRUE
     * gives true.
     */
    public boolean isEnabled() {
        Boolean bool;
        return this.serviceEnabled || ((bool = this.touchExplorationEnabled) != null && bool.booleanValue());
    }

    public static Boolean setTouchExplorationState(TalkBackManager manager, Boolean state) {
        manager.touchExplorationEnabled = state;
        return state;
    }

    public static Boolean getTouchExplorationState(TalkBackManager manager) {
        return manager.touchExplorationEnabled;
    }

    /**
     * Does nothing while the platform accessibility manager is off. Otherwise it sends one event
     * of type 16384 carrying the text, attributed to the launcher activity's class and package
     * from LauncherSpecialConstants.
     */
    public void sendAnnouncement(String announcement) {
        AccessibilityManager am = SystemServices.getAccessibilityManager();
        if (am.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(16384);
            event.setClassName(LauncherSpecialConstants.launcherActivity.getClassName());
            event.setPackageName(LauncherSpecialConstants.launcherActivity.getPackageName());
            event.getText().add(announcement);
            am.sendAccessibilityEvent(event);
        }
    }

    /**
     * Wrappers around setDelegate that pass checked as false. Each call replaces any delegate the
     * view already had.
     */
    public static void setRoleDescription(@NonNull View view, @Nullable String roleDescription) {
        setDelegate(view, roleDescription, (String) null, false);
    }

    public static void setClickDescription(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription) {
        setDelegate(view, roleDescription, clickDescription, false);
    }

    /**
     * Does not remove the delegate: it installs one with no role and no click label, which still
     * strips the click action and marks the node not clickable.
     */
    public static void clearDelegate(@NonNull View view) {
        setDelegate(view, (String) null, (String) null, false);
    }

    /**
     * Builds a compat delegate but does not install it; the caller attaches it. It strips clicks
     * and applies the role and label the same way setDelegate does, but has no checked state.
     */
    public static AccessibilityDelegateCompat createDelegate(String roleDescription, String clickDescription) {
        return new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
                if (roleDescription != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                }
                if (clickDescription != null) {
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, clickDescription, null);
                }
            }
        };
    }

    /**
     * Each time node info is built, the click action is stripped and the node marked not
     * clickable. Then the role is stored in the extras under
     * "AccessibilityNodeInfo.roleDescription", and the click action is relabeled through
     * ViewCompat. checked true marks the node checkable and checked; false leaves the base state.
     */
    public static void setDelegate(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription, boolean checked) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(false);
                if (roleDescription != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                }
                if (clickDescription != null) {
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, clickDescription, null);
                }
                if (checked) {
                    info.setCheckable(true);
                    info.setChecked(true);
                }
            }
        });
    }

    /**
     * Same as setDelegate, except the label goes to the long-click action; the plain click action
     * is still stripped.
     */
    public static void setLongClickDelegate(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription, boolean checked) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(false);
                if (roleDescription != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                }
                if (clickDescription != null) {
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK, clickDescription, null);
                }
                if (checked) {
                    info.setCheckable(true);
                    info.setChecked(true);
                }
            }
        });
    }

    /**
     * Unlike setDelegate, a non-null click label keeps the node clickable and relabels the click;
     * only a null label strips it. The long-click label is applied on its own.
     */
    public static void setClickAndLongClickDelegate(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription, @Nullable String longClickDescription, boolean checked) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (roleDescription != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                }
                if (clickDescription != null) {
                    info.setClickable(true);
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, clickDescription, null);
                } else {
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    info.setClickable(false);
                }
                if (longClickDescription != null) {
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK, longClickDescription, null);
                }
                if (checked) {
                    info.setCheckable(true);
                    info.setChecked(true);
                }
            }
        });
    }

    /**
     * disableClick overrides clickDescription; when neither applies, the base click state stays.
     * The role is always written, even when null, and the node is always reported as neither
     * checkable nor checked.
     */
    public static void setClickDelegate(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription, boolean disableClick) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (disableClick) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else if (clickDescription != null) {
                    info.setClickable(true);
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, clickDescription, null);
                }
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                info.setCheckable(false);
                info.setChecked(false);
            }
        });
    }

    /**
     * Click handling matches setClickDelegate, but a null or empty role is skipped. The node's
     * checked and checkable flags are then set from the two booleans.
     */
    public static void setCheckableDelegate(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription, boolean disableClick, boolean isChecked) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (disableClick) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else if (clickDescription != null) {
                    info.setClickable(true);
                    ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, clickDescription, null);
                }
                if (!TextUtils.isEmpty(roleDescription)) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                }
                info.setChecked(disableClick);
                info.setCheckable(isChecked);
            }
        });
    }

    /**
     * Like setCheckableDelegate plus a long-click label. When disableClick is true, neither label
     * is applied; otherwise either non-null label marks the node clickable.
     */
    public static void setFullDelegate(@NonNull View view, @Nullable String roleDescription, @Nullable String clickDescription, String longClickDescription, boolean disableClick, boolean isChecked) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (disableClick) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else {
                    if (clickDescription != null) {
                        info.setClickable(true);
                        ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, clickDescription, null);
                    }
                    if (longClickDescription != null) {
                        info.setClickable(true);
                        ViewCompat.replaceAccessibilityAction(host, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK, longClickDescription, null);
                    }
                }
                if (!TextUtils.isEmpty(roleDescription)) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
                }
                info.setChecked(disableClick);
                info.setCheckable(isChecked);
            }
        });
    }

    /**
     * Compat delegate that adds actions and never removes any: action id 16 with the click label
     * and id 32 with the long-click label, each only when its label is non-empty. It then sets
     * checkable and checked directly.
     */
    public static void setCheckedDelegate(@NonNull View currentView, String currentClick, String currentLongClick, boolean currentIsCheckable, boolean currentIsChecked) {
        ViewCompat.setAccessibilityDelegate(currentView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (!TextUtils.isEmpty(currentClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, currentClick));
                }
                if (!TextUtils.isEmpty(currentLongClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, currentLongClick));
                }
                info.setCheckable(currentIsCheckable);
                info.setChecked(currentIsChecked);
            }
        });
    }

    /**
     * Same action handling as setCheckedDelegate, but reports the selected state instead of the
     * checked one.
     */
    public static void setSelectedDelegate(@NonNull View currentView, String currentClick, String currentLongClick, boolean currentSelected) {
        ViewCompat.setAccessibilityDelegate(currentView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (!TextUtils.isEmpty(currentClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, currentClick));
                }
                if (!TextUtils.isEmpty(currentLongClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, currentLongClick));
                }
                info.setSelected(currentSelected);
            }
        });
    }

    /**
     * setSelectedDelegate plus a role, which is stored whenever it is non-null, so an empty role
     * is still written.
     */
    public static void setSelectableDelegate(@NonNull View currentView, String currentRole, String currentClick, String currentLongClick, boolean currentSelected) {
        ViewCompat.setAccessibilityDelegate(currentView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (currentRole != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", currentRole);
                }
                if (!TextUtils.isEmpty(currentClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, currentClick));
                }
                if (!TextUtils.isEmpty(currentLongClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, currentLongClick));
                }
                info.setSelected(currentSelected);
            }
        });
    }

    /**
     * Also places the node in a collection grid at row parentY and column parentX, each spanning
     * one cell, not a heading and not selected. Example: parentY 2 and parentX 0 report row 2,
     * column 0.
     */
    public static void setGridItemDelegate(@NonNull View currentView, String currentClick, String currentLongClick, boolean currentClickAble, boolean currentChecked, int parentY, int parentX) {
        ViewCompat.setAccessibilityDelegate(currentView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (!TextUtils.isEmpty(currentClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, currentClick));
                }
                if (!TextUtils.isEmpty(currentLongClick)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, currentLongClick));
                }
                info.setCheckable(currentClickAble);
                info.setChecked(currentChecked);
                info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(parentY, 1, parentX, 1, false, false));
            }
        });
    }

    /**
     * Skipped when the manager reports accessibility off or the view is null. Otherwise, after
     * delay ms on the view's message queue, the view requests focus and receives the focus event,
     * and only then is the optional runnable run.
     */
    public static void postFocusAndRun(View view, long delay, Runnable runnable) {
        if (!getInstance().isEnabled()) {
            return;
        }
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                // hover-enter event moves the accessibility focus to the view
                view.sendAccessibilityEvent(128);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, delay);
    }

    public TalkBackManager() {
    }
}
