/*
 * Bundles what one transition animation needs: a target object, its index, a flag, the callbacks,
 * the app targets and the icon state read from an IconController. The long constructor copies the
 * controller's icon data and relabels app targets in place before anything reads them. The short
 * constructor sets only target, index, flag and callback, and leaves the rest null, zero or false.
 * startAnimation later runs the target by calling its start method through reflection.
 */
package launcher.transition;

import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import log2.Logger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

public class AnimParcel<T> {
    public T target;
    public IconInfo iconInfo;
    public int index;
    public RemoteAnimationTargetCompat[] apps;
    public boolean flag;
    public Consumer<Boolean> callback;
    public boolean showIcon;
    public IconType iconType;
    public IconSpace iconSpace;
    public Runnable onCancel;
    public Runnable onFinish;
    public Runnable onStart;
    public Runnable onEnd;
    public boolean keepIcon;

    public AnimParcel(T target, int index, boolean flag, Consumer<Boolean> callback) {
        this.target = target;
        this.index = index;
        this.flag = flag;
        this.callback = callback;
    }

    public AnimParcel(T target, IconController iconController, RemoteAnimationTargetCompat[] apps, int index, Runnable onStart, Runnable onEnd, Runnable onCancel, Runnable onFinish, boolean flag, boolean isShowIcon, boolean keepIcon) {
        this.target = target;
        this.apps = apps;
        this.index = index;
        this.onStart = onStart;
        this.onEnd = onEnd;
        // The icon info, icon space and original type are read once here, so later changes in the
        // controller are not seen. A null controller throws at this line.
        this.iconInfo = iconController.getCurrentIconInfo();
        this.flag = flag;
        this.showIcon = isShowIcon;
        this.iconSpace = iconController.getIconSpace();
        this.iconType = iconController.getOriginalIconType();
        this.onCancel = onCancel;
        this.onFinish = onFinish;
        this.keepIcon = keepIcon;
        // This runs last, so the relabelling works on the stored array. It changes the caller's
        // RemoteAnimationTargetCompat objects themselves.
        checkAppsActivityType(this.apps);
    }

    /**
     * 把 apps 中 activityType 为 2 且不是 launcher 的目标，activityType 改为 1
     */
    public final void checkAppsActivityType(RemoteAnimationTargetCompat[] apps) {
        if (apps == null || apps.length == 0) {
            Logger.e("AnimParcel", "checkAppsActivityType error apps is empty or null");
            return;
        }
        // Filtering and updating happen one element at a time. For example, {launcher type 2, app
        // type 2, app type 1} ends as {2, 1, 1}.
        Arrays.stream(apps).filter(target -> isNonHomeTask(target)).forEach(target -> resetActivityType(target));
    }

    public static boolean isNonHomeTask(RemoteAnimationTargetCompat target) {
        return target.activityType == 2 && !LauncherTransitionController.isLauncherTarget(target);
    }

    public static void resetActivityType(RemoteAnimationTargetCompat target) {
        target.activityType = 1;
    }

    public T getTarget() {
        return this.target;
    }

    public IconInfo getIconInfo() {
        return this.iconInfo;
    }

    public RemoteAnimationTargetCompat[] getApps() {
        return this.apps;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public void startAnimation() {
        try {
            // getMethod finds only a public no-argument start, inherited ones included. A missing
            // method, an exception thrown inside start, or a null target all end in the catch
            // below, which only writes a debug log.
            Method method = this.target.getClass().getMethod("start");
            method.setAccessible(true);
            method.invoke(this.target);
        } catch (Exception e) {
            Logger.d("AnimParcel", "error animParcel start");
        }
    }

}
