/*
 * Assembles a TransitionFilter for one remote transition and registers it with SystemUiProxy. The
 * constructor wraps a RemoteAnimationAdapter as a RemoteTransition. Each chained method appends
 * one or more TransitionFilter.Requirement objects to a list. register copies that list into the
 * filter and passes the filter and the transition to the proxy. Requirements added after register
 * are not seen by the system until register is called again. unregister drops the transition
 * reference, so later unregister calls do nothing.
 */
package launcher.transition;

import android.content.ComponentName;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;
import android.window.TransitionFilter;

import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.recents.RecentsNoDisplayActivity;
import com.android.systemui.animation.RemoteTransitionAdapter;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;

import compat.reflection.UserUtils;

import java.util.ArrayList;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public class RemoteTransitionBuilder {
    /**
     * Every register call uses this same filter object; excludeSystemTransitions also sets its
     * filter-level mNotFlags.
     */
    public TransitionFilter filter = new TransitionFilter();
    public ComponentName launcherComponent;
    public RemoteTransition remoteTransition;
    /**
     * The list grows with every chained call and is never cleared, so calling the same step twice
     * adds its requirement twice.
     */
    public ArrayList<TransitionFilter.Requirement> requirements = new ArrayList<>();
    public ComponentName recentsComponent;
    /**
     * The user id is read once when the builder is created, so a later user switch does not change
     * the value put into the filter.
     */
    public int userId = UserUtils.getCurrentUserId();
    /**
     * Whether the last register call was accepted by the system UI.
     */
    public boolean registered;

    public RemoteTransitionBuilder(RemoteAnimationAdapter remoteAnimationAdapter, String remoteTransitionName, boolean addSelfToMessageQueue) {
        // Both components use the application context, so they name the launcher's own package.
        // The home-task requirements compare launcherComponent against the top activity.
        this.launcherComponent = new ComponentName(LauncherApplication.getInstance(), Launcher.class);
        this.recentsComponent = new ComponentName(LauncherApplication.getInstance(), RecentsNoDisplayActivity.class);
        this.remoteTransition = RemoteTransitionAdapter.adaptRemoteAnimation(remoteAnimationAdapter, LauncherApplication.getInstance(), remoteTransitionName, addSelfToMessageQueue);
    }

    public RemoteTransitionBuilder excludeSystemTransitions() {
        // This assignment replaces any earlier mNotFlags value instead of combining with it.
        this.filter.mNotFlags = 256;
        TransitionFilter.Requirement requirementFlag = new TransitionFilter.Requirement();
        requirementFlag.mFlags = 262144;
        requirementFlag.mNot = true;
        this.requirements.add(requirementFlag);
        TransitionFilter.Requirement requirementUserId = new TransitionFilter.Requirement();
        // This field, like mRealActivity and the extra flags field below, is written by name
        // through LauncherUtilities instead of by direct assignment.
        LauncherUtilities.setDeclaredFieldValue(requirementUserId, "mUserId", this.userId);
        // This is the only requirement in this method without mNot, so a matching change must
        // belong to the current user; the other requirements here exclude changes.
        requirementUserId.mNot = false;
        this.requirements.add(requirementUserId);
        TransitionFilter.Requirement requirementSettings = new TransitionFilter.Requirement();
        LauncherUtilities.setDeclaredFieldValue(requirementSettings, "mRealActivity", new ComponentName(LauncherApplication.getInstance(), LauncherSettingsPreference.class));
        requirementSettings.mNot = true;
        this.requirements.add(requirementSettings);
        TransitionFilter.Requirement requirementType = new TransitionFilter.Requirement();
        LauncherUtilities.setDeclaredFieldValue(requirementType, "mVivoFlags", 2);
        requirementType.mNot = true;
        this.requirements.add(requirementType);
        // Adds one negated requirement per listed activity, each with extra flag 1. With three
        // listed activities, this method adds seven requirements in all.
        ComponentName[] componentNameArr = LauncherSpecialConstants.copilotActivities;
        int length = componentNameArr.length;
        for (int i = 0; i < length; i++) {
            ComponentName name = componentNameArr[i];
            TransitionFilter.Requirement requirementCopilot = new TransitionFilter.Requirement();
            // Each requirement gets a new ComponentName built from the entry's package and class,
            // not the array element itself.
            LauncherUtilities.setDeclaredFieldValue(requirementCopilot, "mRealActivity", new ComponentName(name.getPackageName(), name.getClassName()));
            LauncherUtilities.setDeclaredFieldValue(requirementCopilot, "mVivoFlags", 1);
            requirementCopilot.mNot = true;
            this.requirements.add(requirementCopilot);
        }
        return this;
    }

    public boolean register() {
        // The list is converted at call time, and the filter's array is what the system sees.
        this.filter.mRequirements = (TransitionFilter.Requirement[]) this.requirements.toArray(new TransitionFilter.Requirement[0]);
        // The proxy's answer is returned and also stored for isRegistered.
        registered = SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance()).registerRemoteTransition(this.remoteTransition, this.filter);
        return registered;
    }

    public boolean isRegistered() {
        // Stays true after unregister, because unregister never changes this field.
        return registered;
    }

    // The named steps the launcher's transition registrations chain together. Activity type 1 is
    // a standard app and 2 the home (launcher) task; modes 1/3 open or bring to front, 2/4 close or
    // send to back, 6 is a change; flag 4 marks a translucent window.

    /** The launcher task goes away while an app opens. */
    public RemoteTransitionBuilder forOpenApp() {
        return requireRecentsOpening();
    }

    /** An app already running comes to the top. */
    public RemoteTransitionBuilder forAppToTop() {
        return requireOrderedBackgroundTransition();
    }

    /** A translucent app opens over the launcher, which stays and only changes. */
    public RemoteTransitionBuilder forTranslucentOpen() {
        // This adds the same requirement as forTranslucentClose; only the name used at the call
        // site tells the two apart.
        return requireRecentsChanging();
    }

    /** An app closes or goes to the back. */
    public RemoteTransitionBuilder forCloseApp() {
        return requireOpeningClosing();
    }

    /** The launcher task comes to the top. */
    public RemoteTransitionBuilder forLauncherToTop() {
        return requireRecentsOrdered();
    }

    /** A translucent app closes over the launcher, which stays and only changes. */
    public RemoteTransitionBuilder forTranslucentClose() {
        return requireRecentsChanging();
    }

    /** A standard app opens on top. */
    public RemoteTransitionBuilder withOpeningApp() {
        return requireHomeTaskCloseModes();
    }

    /** A translucent standard app opens on top. */
    public RemoteTransitionBuilder withTranslucentOpening() {
        return requireHomeClosingTask();
    }

    /** The launcher opens on top. */
    public RemoteTransitionBuilder withOpeningLauncher() {
        return requireRecentsClosing();
    }

    /** A translucent standard app closes. */
    public RemoteTransitionBuilder withTranslucentClosing() {
        return requireHomeOpeningTask();
    }

    /** The system transitions are left out, and so are translucent and display changes. */
    public RemoteTransitionBuilder withDefaultFlags() {
        // Adds the four base requirements plus one per copilot activity from
        // excludeSystemTransitions, then negated flags 4 and 32, in that order.
        return excludeSystemTransitions().excludeFlagSticky().excludeFlagOverlay();
    }

    /** Translucent registrations leave out the system transitions only. */
    public RemoteTransitionBuilder withTranslucentFlags() {
        return excludeSystemTransitions();
    }

    /** The activities that show no window do not count as coming to the top. */
    public RemoteTransitionBuilder withToTopFlags() {
        return excludeListedActivities();
    }

    /** Going home never matches the privacy launcher. */
    public RemoteTransitionBuilder withHomeFlags() {
        return excludePrivacyLauncher();
    }

    /** The wallpaper behind a translucent app is part of the change. */
    public RemoteTransitionBuilder withTranslucentTarget() {
        return requireFlagSystemTransition();
    }

    /** The launcher changes in order while a small window shrinks away. */
    public RemoteTransitionBuilder withMiniWindow() {
        return requireRecentsOrderedChange();
    }

    /** The child-mode password activity closes. */
    public RemoteTransitionBuilder withChildModeExit() {
        return requireLauncherAppOpening();
    }

    public RemoteTransitionBuilder requireOpeningClosing() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        // mModes lists alternatives: a change matches when its mode is any value in the array. No
        // activity type is set, so any type qualifies.
        requirement.mModes = new int[]{2, 4};
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireOrderedBackgroundTransition() {
        // Unlike requireHomeTaskCloseModes, this also sets mFlags, so a match needs a type 1
        // change with mode 6, order 1 and that flag.
        TransitionFilter.Requirement requirement1 = new TransitionFilter.Requirement();
        requirement1.mActivityType = 1;
        requirement1.mModes = new int[]{6};
        requirement1.mOrder = 1;
        requirement1.mFlags = 1048576;
        this.requirements.add(requirement1);
        return this;
    }

    public RemoteTransitionBuilder requireHomeTaskCloseModes() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 1;
        // Type 1 with modes 1 and 3 at order 1: the same shape as requireRecentsClosing, but for
        // any standard app instead of the launcher component.
        requirement.mModes = new int[]{1, 3};
        requirement.mOrder = 1;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireLauncherAppOpening() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 1;
        requirement.mModes = new int[]{2, 4};
        // The password activity constant is set through reflection as mRealActivity, which narrows
        // the type 1 match to that one activity.
        LauncherUtilities.setDeclaredFieldValue(requirement, "mRealActivity", LauncherSpecialConstants.childSetPwdDialogActivity);
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireRecentsOpening() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mModes = new int[]{2, 4};
        // mTopActivity ties the match to the launcher component built in the constructor.
        requirement.mTopActivity = this.launcherComponent;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireRecentsClosing() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mTopActivity = this.launcherComponent;
        requirement.mModes = new int[]{1, 3};
        requirement.mOrder = 1;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireRecentsOrdered() {
        // requireRecentsOrdered, requireRecentsChanging and requireRecentsOrderedChange all match
        // the launcher with mode 6. They differ only in order 1 and the extra mFlags value:
        // Ordered sets both, OrderedChange sets only the order, and Changing sets neither.
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mTopActivity = this.launcherComponent;
        requirement.mModes = new int[]{6};
        requirement.mOrder = 1;
        requirement.mFlags = 1048576;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireRecentsChanging() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mModes = new int[]{6};
        requirement.mTopActivity = this.launcherComponent;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireRecentsOrderedChange() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mTopActivity = this.launcherComponent;
        requirement.mOrder = 1;
        requirement.mModes = new int[]{6};
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder excludeFlagOverlay() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mFlags = 32;
        requirement.mNot = true;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder excludeFlagSticky() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mFlags = 4;
        requirement.mNot = true;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder excludePrivacyLauncher() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mModes = new int[]{2, 4};
        // Negated, so a type 2 change in mode 2 or 4 whose real activity is this fixed component
        // is left out of the match.
        LauncherUtilities.setDeclaredFieldValue(requirement, "mRealActivity", new ComponentName("com.vivo.privacylauncher", "com.vivo.privacylauncher.FenvaTecLauncher"));
        requirement.mNot = true;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder excludeListedActivities() {
        // Each listed activity gets its own negated mRealActivity requirement with no extra flags,
        // unlike the copilot loop above. An empty array adds nothing.
        ComponentName[] componentNameArr = LauncherSpecialConstants.noDisplayActivities;
        int length = componentNameArr.length;
        for (int i = 0; i < length; i++) {
            ComponentName name = componentNameArr[i];
            TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
            LauncherUtilities.setDeclaredFieldValue(requirement, "mRealActivity", new ComponentName(name.getPackageName(), name.getClassName()));
            requirement.mNot = true;
            this.requirements.add(requirement);
        }
        return this;
    }

    public RemoteTransitionBuilder requireHomeOpeningTask() {
        // requireHomeOpeningTask and requireHomeClosingTask both add flag 4 to a type 1 change.
        // This one uses modes 2 and 4 with no order; the closing one uses modes 1 and 3 with order
        // 1.
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 1;
        requirement.mModes = new int[]{2, 4};
        requirement.mFlags = 4;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireHomeClosingTask() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 1;
        requirement.mModes = new int[]{1, 3};
        requirement.mOrder = 1;
        requirement.mFlags = 4;
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requirePrivacyLauncherTop() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        requirement.mActivityType = 2;
        requirement.mModes = new int[]{2, 4};
        // The positive counterpart of excludePrivacyLauncher: the same component must be both the
        // real activity and the top activity.
        LauncherUtilities.setDeclaredFieldValue(requirement, "mRealActivity", new ComponentName("com.vivo.privacylauncher", "com.vivo.privacylauncher.FenvaTecLauncher"));
        requirement.mTopActivity = new ComponentName("com.vivo.privacylauncher", "com.vivo.privacylauncher.FenvaTecLauncher");
        this.requirements.add(requirement);
        return this;
    }

    public RemoteTransitionBuilder requireFlagSystemTransition() {
        TransitionFilter.Requirement requirement = new TransitionFilter.Requirement();
        // A bare flag requirement with no type or mode, matching any change that carries flag 2.
        requirement.mFlags = 2;
        this.requirements.add(requirement);
        return this;
    }

    public void unregister() {
        RemoteTransition remoteTransition2 = this.remoteTransition;
        if (remoteTransition2 != null) {
            SystemUiProxy systemUiProxy = SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance());
            // With no proxy the transition is kept, so unregister can be retried. Once it succeeds
            // the field is null and repeat calls do nothing.
            if (systemUiProxy != null) {
                systemUiProxy.unregisterRemoteTransition(remoteTransition2);
                this.remoteTransition = null;
            }
        }
    }
}
