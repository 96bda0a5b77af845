/*
 * Removes launcher items and uninstalls their packages. The entry methods startUninstallOrRemove
 * and startUninstallOrRemoveWithWidgets look at item type, layout style and process. They either
 * drop items from the launcher at once through finishUninstall or ask first in a confirmation
 * dialog. A confirmed dialog runs confirmUninstall, which clears the selection, sets the static
 * uninstallPending flag and hands off to executeUninstall. That method runs on the LightThread: it
 * adds related clones and shortcuts, asks every launcher target to drop the items, then deletes,
 * disables or only moves each item and optionally reports the lists. One UninstallCallback hears
 * the outcome once and is then cleared, and dialogShowing keeps a second dialog from opening.
 */
package app.uninstall2;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.accessibility.TalkBackManager;
import callback.ItemRemoveCallback;
import app.launcher.base.ResponsibilityChainManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.shakeanddeletebar.UninstallDropTarget;
import com.torviria.widget.button.VButton;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.vgc.VgcSdkManager;

import app.launcher.compat.LauncherAppsCompat2;

import launcher.config.LauncherConfig;

import dialog.VDialog;
import dialog.DialogBuilder;
import dialog.DialogUtils;

import filter.AppFilterManager;

import app.quadetix.QuadeTixManager;

import log2.Logger;

import launcher.message.AddIconRequest;
import launcher.message.AppListMessage;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;

import app.launcher.LauncherModel;
import app.launcher.MultiPickManager;

import app.nightmode.NightModeHelper;

import app.layout2.ItemUpdateNotifier;

import app.perf.PerformanceManager;

import compat.reflection.PackageManagerReflection;
import compat.reflection.UserUtils;

import dispatch.ReportParam;

import sysutil.SystemServices;

import app.ringtone.RingtonePlayer;

import app.uninstall.UninstallSystemAppManager;

import app.launcher.util.LightThread;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import app.workspace.AppWidgetPresenter;
import app.workspace.IconPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reached through the lazily created getInstance, though the public constructor allows more
 * instances. The static fields (reflected flags, pending state, protected list) are shared by all
 * instances. The callback, dialogShowing and isOtherUserApp belong to each one, so a second
 * instance has its own guard and listener.
 */
public class AppRemoveManager {
    public static final String TAG = "Launcher.RemoveAppManager";

    /**
     * Action of the broadcast sent by sendInteractBroadcast. STATE names its int extra, which is
     * always sent as 0 here.
     */
    public static final String SHOW_PREVIEW = "com.evmerel.launcher2.launcher.interact.uninstall";
    public static final String STATE = "switch_value";

    /**
     * Packages that get the extra confirmation check box. While it shows, the positive button
     * stays disabled until the box is ticked. The list is static and mutable, filled once in the
     * static block, and matched with contains, so a match needs the exact package name.
     */
    public static final ArrayList<String> protectedPackages = new ArrayList<>();

    static {
        protectedPackages.add("com.tencent.mm");//防手滑,微信
        protectedPackages.add("com.tencent.mobileqq");//防手滑,手机QQ
        protectedPackages.add("com.tencent.mobileqqi");//防手滑,国际版QQ
        protectedPackages.add("com.tencent.tim");//防手滑,TIM
        protectedPackages.add("com.whatsapp");//防手滑,Whatsapp
        protectedPackages.add("com.whatsapp.w4b");
    }

    /**
     * Always the application context, set in the constructor, so this long-lived object does not
     * hold an activity. The dialogs are built from Launcher.getInstance() or the QuadeTixManager
     * context instead.
     */
    public Context context;
    public Resources resources;

    /**
     * Cache for the reflected flags, where -1 means not yet looked up. A missing class or field
     * stores 0, so later calls skip reflection. An access or argument failure leaves -1, so the
     * next call tries the lookup again.
     */
    public static int uninstallSysAppFlag = -1;
    public static int uninstallFullySysAppFlag = -1;

    /**
     * Indicate uninstall is pending or not. True when user choose the positive button,
     * and the process is not completed.
     */
    public static boolean uninstallPending = false;

    /**
     * Set by both start methods before any dialog opens. It is read later by executeUninstall,
     * possibly on the LightThread, and by launchFamilyCareVerify, to add flag 2 to the deletion
     * flags. It is true only when the feature switch is off and the first item has no attribute or
     * belongs to another user than the current one.
     */
    public boolean isOtherUserApp = false;
    /**
     * Listener for the current request. Every path that calls onUninstallResult sets it back to
     * null right after, so one request reports at most once.
     */
    public UninstallCallback callback = null;

    /**
     * Keeps a second uninstall dialog from opening. It is set before either dialog is built and
     * cleared by both buttons and by the dismiss listener.
     */
    public boolean dialogShowing = false;

    /**
     * Only the application context is kept, and its Resources are cached for the string and
     * dimension lookups below.
     */
    public AppRemoveManager(Context context) {
        this.context = context.getApplicationContext();
        resources = this.context.getResources();
    }

    /**
     * Called when the up-slide component is removed while the category drawer is off. A null
     * context only logs and sends nothing.
     */
    public static void sendInteractBroadcast(Context context) {
        if (context == null) {
            Logger.warn(TAG, "sendInteractBroadcast,context == null!");
            return;
        }

        Logger.debug(TAG, "sendInteractBroadcast");
        Intent intent = new Intent(SHOW_PREVIEW);
        intent.putExtra(STATE, 0);
        context.sendBroadcast(intent);
    }

    /**
     * Example: an updated system app yields getSysAppFlag() | getFullySysAppFlag(), and a plain
     * system app only the first flag. When getApplicationInfo throws, for instance for a package
     * that is not installed, the first flag alone is returned. Callers OR the result into flags
     * they already hold.
     */
    public static int getUninstallFlags(PackageManager packageManager, String packageName) {
        int mFlag;
        try {
            boolean isUpdatedSystemApp = (packageManager.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            if (isUpdatedSystemApp) {
                mFlag = getSysAppFlag() | getFullySysAppFlag();
            } else {
                mFlag = getSysAppFlag();
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "get Exception : ", e);
            mFlag = getSysAppFlag();
        }
        return mFlag;
    }

    /**
     * Reads a public static int field of PackageManager by reflection and caches it in
     * uninstallSysAppFlag. On platform builds without the field the flag becomes 0, so OR-ing it
     * into a flag set changes nothing.
     */
    public static int getSysAppFlag() {
        if (uninstallSysAppFlag >= 0) {
            return uninstallSysAppFlag;
        }
        try {
            Class localPackageManager = Class.forName("android.content.pm.PackageManager");
            Field field = localPackageManager.getField("DELETE_VIVO_SYS_APP");
            field.setAccessible(true);
            // Passing null as the target works only because the field is static.
            uninstallSysAppFlag = field.getInt(null);
            Logger.debug(TAG, "get mUninstallSysAppFlag : " + uninstallSysAppFlag);
        } catch (ClassNotFoundException e) {
            uninstallSysAppFlag = 0;
            Logger.debugWithThrowable(TAG, "get ClassNotFoundException :", e);
        } catch (NoSuchFieldException e) {
            uninstallSysAppFlag = 0;
            Logger.debugWithThrowable(TAG, "get NoSuchFieldException :", e);
        } catch (IllegalAccessException e) {
            Logger.debugWithThrowable(TAG, "get IllegalAccessException :", e);
        } catch (IllegalArgumentException e) {
            Logger.debugWithThrowable(TAG, "get IllegalArgumentException :", e);
        }
        return uninstallSysAppFlag;
    }

    /**
     * Same lookup and caching as getSysAppFlag, for a second field. Only getUninstallFlags ORs it
     * in, and only for packages marked as updated system apps.
     */
    public static int getFullySysAppFlag() {
        if (uninstallFullySysAppFlag >= 0) {
            return uninstallFullySysAppFlag;
        }
        try {
            Class localPackageManager = Class.forName("android.content.pm.PackageManager");
            Field field = localPackageManager.getField("DELETE_VIVO_SYS_APP_FULLY");
            field.setAccessible(true);
            uninstallFullySysAppFlag = field.getInt(null);
            Logger.debug(TAG, "get getUpdateUninstallSysAppFlag : " + uninstallFullySysAppFlag);
        } catch (ClassNotFoundException e) {
            uninstallFullySysAppFlag = 0;
            Logger.debugWithThrowable(TAG, "get ClassNotFoundException :", e);
        } catch (NoSuchFieldException e) {
            uninstallFullySysAppFlag = 0;
            Logger.debugWithThrowable(TAG, "get NoSuchFieldException :", e);
        } catch (IllegalAccessException e) {
            Logger.debugWithThrowable(TAG, "get IllegalAccessException :", e);
        } catch (IllegalArgumentException e) {
            Logger.debugWithThrowable(TAG, "get IllegalArgumentException :", e);
        }
        return uninstallFullySysAppFlag;
    }

    /**
     * Static, so every instance and caller sees the same flag. It turns true in confirmUninstall.
     * It is cleared by the delete request's complete callback, by clearUninstallPending or by
     * handleUninstallResult.
     */
    public static boolean isUninstallPending() {
        return uninstallPending;
    }

    public static void clearUninstallPending() {
        uninstallPending = false;
    }

    /**
     * Asks PerformanceManager for a boost of the given duration on the AppExecutors pool, so the
     * caller's thread does not wait. showUninstallDialogWithMessage calls it with 400 before
     * building its dialog, and postRefreshTask releases the boost once the dialog shows.
     */
    public final void postDelayedTask(final int duration) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                PerformanceManager.getInstance().requireSfBoost(duration);
            }
        });
    }

    /**
     * Hands the result to the pending callback and clears it. A later dismiss listener then finds
     * null and cannot report false over a true result.
     */
    public void dismissCallback(boolean result) {
        if (callback != null) {
            callback.onUninstallResult(result);
            callback = null;
        }
    }

    /**
     * Builds one AppListMessage with code 23 for every target and sends it through the
     * responsibility chain. The ItemRemoveCallback gets the same list object as the message. The
     * complete callback ends uninstallPending once the chain has handled the request.
     */
    public final void sendDeleteRequest(ArrayList<ItemInfo2> appListRecords, boolean report) {
        AppListMessage deleteMessage = new AppListMessage(23, LauncherMessage.Target.ALL);
        deleteMessage.setCaller("RemoveAppManager#sendDeleteRequest");
        deleteMessage.setItems(appListRecords);
        deleteMessage.setReport(report);
        deleteMessage.setRemoveCallback(new ItemRemoveCallback(appListRecords));
        deleteMessage.setCompleteCallback(() -> clearUninstallPending());
        ResponsibilityChainManager.getInstance().sendRequest(deleteMessage);
    }

    /**
     * Replaces any earlier callback without telling it about the replacement.
     */
    public void setCallback(UninstallCallback callback) {
        this.callback = callback;
    }

    /**
     * Shorthand for the general dialog with no custom title or button text and with widgets
     * counted, since isOnlyWidget is false.
     */
    public final void showUninstallDialog(final List<ItemInfo2> removeInfos, String infoTitle
            , final boolean report) {
        showUninstallDialogWithMessage(removeInfos, infoTitle, report, null, false);
    }

    /**
     * 删除对话框，并提前设置好对话框的消息提示
     *
     * @param removeInfos 将要删除的Item集合
     * @param infoTitle 对话框提示内容
     */
    public final void showUninstallDialogWithMessage(final List<ItemInfo2> removeInfos, String infoTitle,
                                                final boolean report, String noWidgetHint, boolean isOnlyWidget) {
        // removeInfos must hold at least one item, because its first element is read below without
        // a check. More than one item turns on multi-item mode. There the icons come from the
        // MultiPickManager selection, filtered by removeInfos, not from removeInfos alone.
        boolean operateMultiPkgs = false;
        Logger.debug(TAG, "showDlg isUnstallDialogShow isUnstallDialogShow =" + dialogShowing);
        // A dialog is already open, so the call is dropped and the callback is not told.
        if (dialogShowing) {
            return;
        }
        // The boost starts before the layout is inflated. The dialog's onShow releases it through
        // postRefreshTask.
        postDelayedTask(400);
        dialogShowing = true;
        if (removeInfos.size() > 1) {
            operateMultiPkgs = true;
        }
        // showSimpleUninstallDialog inflates the same layout. It holds two message views, a list
        // hint, a check box, the icon grid and the title.
        LinearLayout content = (LinearLayout) Launcher.getInstance().getLayoutInflater().inflate(2131558526, null);
        TextView singleMessage = content.findViewById(R.id.msg);
        TextView listMessage = content.findViewById(R.id.msg_in_list);
        TextView noWidgetListhint = content.findViewById(R.id.hint_listview);
        // The hint starts hidden and is shown only for widget-only batches further down.
        noWidgetListhint.setVisibility(View.GONE);
        VCheckBox protectCheck = content.findViewById(androidx.appcompat.R.id.checkbox);
        LinearLayout.LayoutParams checkBoxGroupLp = ((LinearLayout.LayoutParams) protectCheck.getLayoutParams());
        // getIdentifier returns 0 when no drawable of that name exists, so the default check box
        // drawable stays. The same result later decides which margins apply when the box is shown.
        int checkBoxLightRes = resources.getIdentifier("vigour_btn_check_dialog_light", "drawable", "vivo");
        if (checkBoxLightRes > 0) {
            protectCheck.setButtonDrawable(checkBoxLightRes);
        }
        NightModeHelper.disableNightMode(protectCheck);

        // Used for the single-item texts and for the TalkBack announcement. In multi mode it is
        // only the first item of the batch.
        ItemInfo2 remmovedInfo = removeInfos.get(0);
        // Copied so that changes to the pick selection while the loop runs cannot affect it.
        List<ItemInfo2> itemInfos = new ArrayList<>(MultiPickManager.getInstance().copyItems());
        List<ItemInfo2> alertList = new ArrayList<>();
        boolean containWidget = false;
        // Single mode shows just the one item. In multi mode the grid follows the pick order, and
        // picked items that are not in removeInfos are left out.
        if (!operateMultiPkgs) {
            alertList.add(removeInfos.get(0));
        } else if (itemInfos.size() > 0) {
            for (int i = 0; i < itemInfos.size(); i++) {
                ItemInfo2 info = itemInfos.get(i);
                if (info != null) {
                    // A picked item drawn by a widget or activity-view presenter never gets an
                    // icon in the grid. It only marks containWidget, and only when the dialog is
                    // not for widgets alone.
                    if (info.getItemView() instanceof AppWidgetPresenter
                            || info.getItemView() instanceof ActivityViewContainerPresenter) {
                        if (!isOnlyWidget) {
                            containWidget = true;
                        }
                        continue;
                    }
                    if (removeInfos.contains(info)) {
                        // A picked group that is also being removed shows each non-null child
                        // instead of itself. Any other picked item shows itself.
                        if (info instanceof ComponentGroupInfo) {
                            CopyOnWriteArrayList<ItemInfo2> children = ((ComponentGroupInfo) info).getChildren();
                            if (children != null) {
                                for (ItemInfo2 child : children) {
                                    if (child == null) {
                                        continue;
                                    }
                                    alertList.add(child);
                                }
                            }
                        } else {
                            alertList.add(info);
                        }
                    }
                }
            }
        }
        LinearLayout.LayoutParams singleMessageParams;
        // Default bottom margin of the single message. It is replaced below when the protection
        // check box appears.
        int margin = resources.getDimensionPixelSize(2131169203);
        boolean mShowSystemMessage = false;
        // In multi mode a protected package shows the check box only outside drawer style. The
        // clone note is added when any item qualifies, also only outside drawer style.
        if (operateMultiPkgs) {
            boolean containsSafePkg = false;
            boolean containsClonePkg = false;
            for (int i = 0; i < removeInfos.size(); i++) {
                String packageName = removeInfos.get(i).getPackageName3();
                if (protectedPackages.contains(packageName) &&
                        !LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                    containsSafePkg = true;
                }
                // The item must be of type 30, belong to the user with id 0, and have cloning
                // enabled for its package.
                if (removeInfos.get(i).getType() == 30 &&
                    removeInfos.get(i).getAttribute().getUser().getUserHandle()
                    .equals(UserUtils.getUserHandleById(0)) &&
                    CloneAppManager.getInstance().isCloneAppEnabled(
                        Launcher.getInstance(), removeInfos.get(i).getPackageName3()) &&
                    !LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                    containsClonePkg = true;
                }
            }
            if (containsSafePkg) {
                protectCheck.setVisibility(View.VISIBLE);
                // With the light drawable, the message margin shrinks to leave room for the box.
                // Without it, another margin is used and the check box group loses part of its
                // bottom margin.
                if (checkBoxLightRes > 0) {
                    // 移除卸载 TextView 与 CheckBox 之间的间距设置供灰色 check 图片显示
                    margin = resources.getDimensionPixelSize(2131169200);
                } else {
                    margin = resources.getDimensionPixelSize(2131169201);
                    // 黑色 Check 图片显示部分的底部 Margin 去除部分
                    checkBoxGroupLp.bottomMargin = resources.getDimensionPixelSize(2131165844);
                }
            }
            if (containsClonePkg) {
                // replace removes every full-width period, not only a trailing one. The extra
                // sentence is then joined with a full-width comma, so "A。" becomes "A，" followed
                // by the clone note.
                if (infoTitle != null && infoTitle.contains("。")) {
                    infoTitle = infoTitle.replace("。", "");
                }
                infoTitle += "，" + context.getResources().getString(2131887750);
            }
        } else { // single pkg
            // Single mode adds the same clone note without the drawer-style condition.
            if (remmovedInfo.getType() == 30 &&
                remmovedInfo.getAttribute().getUser().getUserHandle()
                .equals(UserUtils.getUserHandleById(0)) &&
                CloneAppManager.getInstance().isCloneAppEnabled(
                    Launcher.getInstance(), remmovedInfo.getPackageName3())){
                if (infoTitle != null && infoTitle.contains("。")) {
                    infoTitle = infoTitle.replace("。", "");
                }
                infoTitle += "，" + context.getResources().getString(2131887750);
            }

            String packageName = remmovedInfo.getPackageName3();
            // For a single item the protection box shows in both layout styles.
            if (protectedPackages.contains(packageName)) {
                protectCheck.setVisibility(View.VISIBLE);
                if (checkBoxLightRes > 0) {
                    // 移除卸载 TextView 与 CheckBox 之间的间距设置供灰色 check 图片显示
                    margin = resources.getDimensionPixelSize(2131169200);
                } else {
                    margin = resources.getDimensionPixelSize(2131169201);
                    // 黑色 Check 图片显示部分的底部 Margin 去除部分
                    checkBoxGroupLp.bottomMargin = resources.getDimensionPixelSize(2131165844);
                }
            }

            // A package-specific uninstall message replaces infoTitle when one is found. Only
            // single items with an attribute, an available UninstallSystemAppManager and a
            // non-empty package name are checked.
            UninstallSystemAppManager manager = UninstallSystemAppManager.getInstance();
            if (remmovedInfo.getAttribute() != null && manager != null &&!TextUtils.isEmpty(packageName)){
                Logger.debug(TAG, "showDlg packageName : " + packageName
                        + ", isSystemApp: " + remmovedInfo.getAttribute().isSystemApp()
                        + ", isInUninstallList: " + manager.isUninstallableSysApp(packageName)
                        + ", isVivoVgcUninstallApp: "+ manager.isInVivoUninstallList(packageName));

                // getSystemUninstallMessage returns originMessage unchanged when nothing is found.
                // So any difference from infoTitle means a package message was found, and the text
                // moves to the scrollable list view.
                String newMessage = getSystemUninstallMessage(packageName, infoTitle);
                if (!newMessage.equals(infoTitle)) {
                    mShowSystemMessage = true;
                    infoTitle = newMessage;
                }
            }
        }

        // a system uninstall message is shown in the scrollable list message view
        if (mShowSystemMessage) {
            listMessage.setText(infoTitle);
            // ScrollingMovementMethod lets a long package message scroll inside its view instead
            // of stretching the dialog.
            listMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
            listMessage.setVisibility(View.VISIBLE);
            singleMessage.setVisibility(View.GONE);
        } else {
            // The margin chosen above applies only to the plain message view. A package message in
            // the list view keeps its layout margins.
            singleMessageParams = (LinearLayout.LayoutParams) singleMessage.getLayoutParams();
            singleMessageParams.bottomMargin = margin;
            singleMessage.setLayoutParams(singleMessageParams);
            // A widget in the multi selection adds a note to the plain message only, after the
            // same period removal as the clone note.
            if (containWidget) {
                if (infoTitle != null && infoTitle.contains("。")) {
                    infoTitle = infoTitle.replace("。", "");
                }
                infoTitle += "，" + context.getResources().getString(2131887178);
            }

            singleMessage.setText(infoTitle);
            singleMessage.setVisibility(View.VISIBLE);
            listMessage.setVisibility(View.GONE);
        }

        GridView listView = content.findViewById(R.id.list);
        TextView title = content.findViewById(R.id.title);
        // The grid only shows icons: clicks, focus and input are off, and its children are hidden
        // from accessibility, since the title and message describe the items.
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setEnabled(false);
        // One column per shown item, so the icons form a single row.
        listView.setNumColumns(alertList.size());
        listView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        int lineItemWidth = context.getResources().getDimensionPixelSize(2131169212);
        int lineItemSpace = context.getResources().getDimensionPixelSize(2131169211);
        // Up to five icons, the grid is narrowed to fit them exactly: width = itemWidth * n +
        // space * (n - 1). With n = 3, 60 px items and 10 px gaps that gives 180 + 20 = 200 px.
        // Larger batches keep the layout width.
        if (alertList.size() <= 5) {
            // 设置列间距
            listView.setHorizontalSpacing(lineItemSpace);
            // 设置宽度为原始内容总区域宽度
            ViewGroup.LayoutParams gridViewlayoutParams = listView.getLayoutParams();
            gridViewlayoutParams.width = lineItemWidth * alertList.size() + lineItemSpace * (alertList.size() - 1);
            listView.setLayoutParams(gridViewlayoutParams);
        }
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // IconAdapter draws alertList, which in multi mode can differ from removeInfos.
        IconAdapter adapter = new IconAdapter(context, alertList);
        listView.setAdapter(adapter);

        boolean singleRemove;
        String titleText;
        String delete;
        // Chooses the title and positive-button text. Outside drawer style the button usually
        // repeats the title string. Widget-only batches and one fixed special package get the
        // alternate button text instead, and singleRemove becomes false for them.
        if (!LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            // noWidgetHint, when supplied, serves as both the title prefix and the button label.
            // Otherwise both fall back to the same resource string.
            if (noWidgetHint != null) {
                titleText = noWidgetHint;
            } else {
                titleText = resources.getString(2131887722);
                noWidgetHint = resources.getString(2131887722);
            }
            // A batch either switches to the widget-only layout (grid and message hidden, hint
            // shown, title moved down) or gets the count appended to the title. For example, a
            // batch shown as four icons gets the count string formatted with "4".
            if (removeInfos.size() > 1) {
                if (isOnlyWidget) {
                    titleText = resources.getString(2131887179);
                    delete = resources.getString(2131886775);
                    listView.setVisibility(View.GONE);
                    singleMessage.setVisibility(View.GONE);
                    noWidgetListhint.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                    layoutParams.topMargin = resources.getDimensionPixelSize(2131169170);
                    title.setLayoutParams(layoutParams);
                    singleRemove = false;
                } else {
                    titleText = titleText + resources.getString(2131887731, String.valueOf(alertList.size()));
                    delete = noWidgetHint;
                    singleRemove = true;
                }
            } else if (remmovedInfo == null) {
                delete = noWidgetHint;
                singleRemove = true;
            } else if ("com.vivo.hybrid".equals(remmovedInfo.getPackageName3())) {
                titleText = resources.getString(2131887746, remmovedInfo.getTitle());
                delete = resources.getString(2131886775);
                singleRemove = false;
            } else {
                // Any other single item gets its title in full-width quotation marks after the
                // prefix.
                titleText = titleText + "“" + remmovedInfo.getTitle() + "”";
                delete = noWidgetHint;
                singleRemove = true;
            }
        } else {
            /**
             * 直接显示卸载删除标题
             */
            titleText = resources.getString(2131887722);
            // In drawer style, title and button start from the same string and noWidgetHint is
            // ignored. Single items follow the same special-package and quoting rules as above.
            delete = resources.getString(2131887722);
            if (removeInfos.size() <= 1) {
                if (remmovedInfo != null) {
                    if ("com.vivo.hybrid".equals(remmovedInfo.getPackageName3())) {
                        titleText = resources.getString(2131887746, remmovedInfo.getTitle());
                        delete = resources.getString(2131886775);
                        singleRemove = false;
                    } else {
                        titleText = titleText + "“" + remmovedInfo.getTitle() + "”";
                        singleRemove = true;
                    }
                } else {
                    singleRemove = true;
                }
            } else {
                // In drawer style a batch gets one of three titles: with widgets, widgets only
                // (hint shown in place of the message), or no widgets. Each uses the alternate
                // button text.
                if (containWidget && !isOnlyWidget) {
                    titleText = resources.getString(2131887170);
                } else if (isOnlyWidget) {
                    titleText = resources.getString(2131887179);
                    singleMessage.setVisibility(View.GONE);
                    noWidgetListhint.setVisibility(View.VISIBLE);
                } else {
                    titleText = resources.getString(2131887171);
                }
                delete = resources.getString(2131886775);
                singleRemove = false;
            }
        }
        title.setText(titleText);

        Launcher launcher = Launcher.getInstance();
        Logger.debug(TAG, "showDlg Launcher.getResources().getConfiguration().orientation =" + launcher.getResources().getConfiguration().orientation);
        DialogUtils.setAlwaysShow(true);
        // Copied into a final local because the click and show listeners read it. It chooses the
        // announcement strings.
        final boolean singleFinal = singleRemove;
        String cancel = resources.getString(2131886427);
        VDialog mUninstallDialog = new DialogBuilder(launcher, -3)
                .setView(content)
                .setNegativeButton(
                        cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel reports false at once, then announces the cancellation
                                // and refreshes the pick listeners and the workspace preview.
                                // Because the callback is cleared first, the dismiss listener's
                                // own false report does nothing.
                                dialogShowing = false;
                                if (callback != null) {
                                    callback.onUninstallResult(false);
                                    callback = null;
                                }
                                TalkBackManager.getInstance().sendAnnouncement(resources
                                        .getString(2131887477) + (singleFinal ? resources.getString(2131887722) : resources.getString(2131886775)));
                                MultiPickManager.getInstance().notifyListener();
                                dialog.cancel();
                                if (launcher.getWorkspacePreview() != null) {
                                    launcher.getWorkspacePreview().refreshPreview();
                                }
                            }
                        })
                .setPositiveButton(delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialogShowing = false;
                        // Copied so the split below leaves the caller's list untouched.
                        List<ItemInfo2> removeInfoList = new ArrayList<>(removeInfos);
                        // The verification split applies only when the verification package
                        // declares support and the secure setting health_uninstall_support is 0.
                        // The setting defaults to 1, so a missing value means no split.
                        boolean healthApp = isHealthAppInstallSupported();
                        if (healthApp) {
                            int healthcare_support = Settings.Secure.getInt(launcher.getContentResolver()
                                    , "health_uninstall_support", 1);
                            if (healthcare_support == 0) {
                                List<ItemInfo2> nullOrHealthInfos = new ArrayList<>();
                                List<ItemInfo2> healthInfos = new ArrayList<>();
                                // Shortcut-like types 42, 40 and 41, system display items, type 32
                                // items (filtered first), component icons and, in drawer style,
                                // every item of a batch are uninstalled directly. Every other item
                                // must pass the external verification first.
                                for (ItemInfo2 item : removeInfoList) {
                                    if (item.getType() == 42
                                            || item.getType() == 40
                                            || item.getType() == 41
                                            || item.isSystemDisplayType()) {
                                        nullOrHealthInfos.add(item);
                                    } else if (item.getType() == 32) {
                                        AppFilterManager.getInstance(context).filterItem(item);
                                        nullOrHealthInfos.add(item);
                                    } else if (item.getItemIcon() instanceof ComponentIcon) {
                                        nullOrHealthInfos.add(item);
                                    } else if (LauncherEnvironmentManager.getInstance().isDrawerStyle() && removeInfoList.size() > 1) {
                                        nullOrHealthInfos.add(item);
                                    } else {
                                        healthInfos.add(item);
                                    }
                                }
                                if (nullOrHealthInfos.size() > 0) {
                                    // Only widget-only batches report success to the callback
                                    // before the direct uninstall starts.
                                    if (isOnlyWidget){
                                        dismissCallback(true);
                                    }
                                    // 桌面卸载非健康应用
                                    confirmUninstall(dialog, nullOrHealthInfos, report);
                                }
                                if (healthInfos.size() > 0) {
                                    // 成员卸载应用
                                    launcher.setPendingItems(healthInfos);
                                    // The pending items and the report flag are stored on the
                                    // Launcher before the verification activity is started with
                                    // request code 555.
                                    launcher.setTransitioning(report);
                                    launchFamilyCareVerify(healthInfos);
                                }
                            } else {
                                // Without the split, success is reported first, so the dismiss in
                                // confirmUninstall finds no callback. Then the whole batch is
                                // uninstalled.
                                dismissCallback(true);
                                confirmUninstall(dialog, removeInfoList, report);
                            }
                        } else {
                            dismissCallback(true);
                            confirmUninstall(dialog, removeInfoList, report);
                        }
                        // The announcement uses one string for plain uninstalls and another for
                        // the rest, chosen by singleFinal.
                        TalkBackManager.getInstance().sendAnnouncement(resources
                                .getString(singleFinal ? 2131887513 :
                                        2131887509));
                        // The click is reported once with the batch size. Each item then has its
                        // widget info reported and may have its position reported.
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportUninstallClick(removeInfos.size());
                        for (ItemInfo2 info : removeInfos) {
                            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetInfo(info);
                            boolean isEasyMode = LauncherEnvironmentManager.getInstance().isDrawerStyle();
                            int type = VCodeDataReport.getIconType(info);
                            // Position is skipped for available AppInfo items in drawer style and,
                            // outside drawer style, for every icon type other than 6 and 7. In
                            // drawer style, an item that is not an AppInfo is reported.
                            boolean skipReport = (isEasyMode && info instanceof AppInfo && ((AppInfo) info).isAvailable())
                                    || (!isEasyMode && type != 7 && type != 6);
                            if (!skipReport) {
                                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopItemPosition(info);
                            }
                        }
                    }
                }).create();

        // When shown, the dialog registers with the Launcher's list of showing dialogs, which the
        // dismiss listener undoes. It also recolors the positive button, announces the content
        // when TalkBack is on and releases the performance boost.
        mUninstallDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().addShowingDialog(dialog);
                }
                VButton positiveBtn = ((VDialog) dialog).getButton(
                        DialogInterface.BUTTON_POSITIVE);

                positiveBtn.setTextColor(resources.getColorStateList(2131101015, null));

                if (TalkBackManager.getInstance().isEnabled()) {
                    //移除当前Focus,让按钮重新获取Focus
                    positiveBtn.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                    //自定义朗读内容
                    String value = resources.getString(singleFinal ? 2131887722 : 2131886775);
                    String talkString = "";
                    try {
                        // A batch uses a plural resource formatted with the first item's title and
                        // the count. A single item formats a string with the button text and its
                        // title. A formatting failure is logged, and an empty announcement is
                        // sent.
                        if (removeInfos.size() > 1) {
                            String format = singleFinal ? resources.getQuantityString(2131755016,
                                    removeInfos.size(), removeInfos.get(0).getTitle(), removeInfos.size())
                                    : resources.getQuantityString(2131755017,
                                    removeInfos.size(), removeInfos.get(0).getTitle(),
                                    removeInfos.size());
                            talkString = format;
                        } else {
                            String format = resources.getString(2131887515);
                            talkString = String.format(format, value, remmovedInfo.getTitle());
                        }
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "dialog onShow", e);
                    }
                    TalkBackManager.getInstance().sendAnnouncement(talkString);
                }
                postRefreshTask();
            }
        });
        // Any dismissal ends the guard and reports false, but only if no button handled the
        // callback first.
        mUninstallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug(TAG, "showDlg isUnstallDialogShow onDismiss");
                dialogShowing = false;
                if (callback != null) {
                    callback.onUninstallResult(false);
                    callback = null;
                }
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().removeShowingDialog(dialog);
                }
            }
        });
        mUninstallDialog.show();
        // While the protection box is visible, the positive button starts disabled and then
        // follows the box's checked state. A protected package therefore needs an explicit tick
        // before it can be uninstalled.
        VButton positiveButton = mUninstallDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null
                && protectCheck.getVisibility() == View.VISIBLE) {
            positiveButton.setEnabled(false);
            protectCheck
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (!isChecked) {
                                positiveButton.setEnabled(false);
                            } else {
                                positiveButton.setEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Widget-only dialog: no message, no custom texts, and isOnlyWidget true, which hides the grid
     * for batches.
     */
    public void showWidgetUninstallDialog(final List<ItemInfo2> removeInfo, final boolean report){
        showUninstallDialogWithMessage(removeInfo, null, report, null, true);
    }

    /**
     * Builds the message for the batch and opens the general dialog for types 1, 5 and 7. Any
     * other type builds the message and shows nothing.
     */
    public void showUninstallDialogForType(int type, final List<ItemInfo2> removeInfo,
                                           final boolean report) {
        String infoMsg = "";
        // In drawer style the special package gets its fixed text, a single AppInfo a text
        // formatted with its title, and anything else a generic text. In other styles a batch gets
        // a generic text, a single item a formatted or special-package text, and an empty list
        // keeps the empty string.
        if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            if (removeInfo.size() == 1 && removeInfo.get(0) != null && "com.vivo.hybrid".equals(removeInfo.get(0).getPackageName3())) {
                infoMsg = resources.getString(2131887745);
            } else if (removeInfo.size() == 1 && (removeInfo.get(0) instanceof AppInfo)) {
                CharSequence labelText = removeInfo.get(0).getAttribute().getTitle();
                String msg = resources.getString(2131887724,
                        labelText);
                // Each line break becomes the markup tag <br/> in the message string.
                msg = msg.replace("\n", "<br/>");
                infoMsg = msg;
            } else {
                infoMsg = resources.getString(2131887011);
            }
        } else {
            if (removeInfo.size() > 1) {
                infoMsg = resources.getString(2131887014);
            } else if (removeInfo.size() == 1) {
                ItemInfo2 info = removeInfo.get(0);
                CharSequence labelText = info.getAttribute().getTitle();
                String msg;
                if ("com.vivo.hybrid".equals(info.getPackageName3())) {
                    msg = resources.getString(2131887745);
                } else {
                    msg = resources.getString(2131887724,
                            labelText);
                }
                msg = msg.replace("\n", "<br/>");
                infoMsg = msg;
            }
        }
        switch (type) {
            case 1:
                showUninstallDialog(removeInfo, infoMsg, report);
                break;
            case 5:
                showUninstallDialog(removeInfo, infoMsg, report);
                break;
            case 7:
                showUninstallDialog(removeInfo, infoMsg, report);
                break;
            default:
                break;
        }
    }

    /**
     * Same message rules as showUninstallDialogForType, except that in drawer style a single
     * AppInfo that is not available gets the generic text. Type 1 passes hybridTitle as the
     * dialog's title and button text. Type 9 opens the widget-only dialog with no message. Other
     * types do nothing.
     */
    public void showUninstallDialogByType(int type,final List<ItemInfo2> removeInfo,
                                          final boolean report,final String hybridTitle){
        String infoMsg = "";
        if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            if (removeInfo.size() == 1 && removeInfo.get(0) != null && "com.vivo.hybrid".equals(removeInfo.get(0).getPackageName3())) {
                infoMsg = resources.getString(2131887745);
            } else if (removeInfo.size() == 1 && (removeInfo.get(0) instanceof AppInfo)) {
                if(((AppInfo)removeInfo.get(0)).isAvailable()) {
                    CharSequence labelText = removeInfo.get(0).getAttribute().getTitle();
                    String msg = resources.getString(2131887724,
                            labelText);
                    msg = msg.replace("\n", "<br/>");
                    infoMsg = msg;
                }else {
                    infoMsg = resources.getString(2131887011);
                }
            } else {
                infoMsg = resources.getString(2131887011);
            }
        } else {
            if (removeInfo.size() > 1) {
                infoMsg = resources.getString(2131887014);
            } else if (removeInfo.size() == 1) {
                ItemInfo2 info = removeInfo.get(0);

                CharSequence labelText = info.getAttribute().getTitle();
                String msg;
                if ("com.vivo.hybrid".equals(info.getPackageName3())) {
                    msg = resources.getString(2131887745);
                } else {
                    msg = resources.getString(2131887724,
                            labelText);
                }
                msg = msg.replace("\n", "<br/>");
                infoMsg = msg;
            }
        }
        switch (type){
            case 1:
                showUninstallDialogWithMessage(removeInfo,infoMsg,report,hybridTitle,false);
                break;
            case 5:
                showUninstallDialog(removeInfo,infoMsg,report);
                break;
            case 7:
                showUninstallDialog(removeInfo,infoMsg,report);
                break;
            case 9:
                showWidgetUninstallDialog(removeInfo,report);
                break;
            default:
                break;
        }
    }

    // use for global drawer:uninstall app
    public final void showSimpleUninstallDialog(final List<ItemInfo2> removeInfo, String infoTitle, final boolean report) {
        // A leaner dialog built from the QuadeTixManager context, with no widget handling,
        // verification split, boost or announcement. Its positive button reports success, plays
        // the delete sound and calls executeUninstall directly. So uninstallPending is not set and
        // the selection is not cleared.
        Logger.debug(TAG, "showDlg isUnstallDialogShow isUnstallDialogShow =" + dialogShowing);
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        // This local context shadows the field. It is used for the inflated views and some
        // resources, while the title and button strings still come from the cached application
        // resources.
        final Context context = QuadeTixManager.getInstance().getContext();
        LinearLayout content = (LinearLayout) QuadeTixManager.getInstance().getInflater().inflate(2131558526, null);

        TextView singleMessage = content.findViewById(R.id.msg);
        // This view's text is never set here. It only gets start padding when the protection box
        // shows.
        TextView listMessage = content.findViewById(2131363133);
        VCheckBox protectCheckBox = content.findViewById(androidx.appcompat.R.id.checkbox);

        final ItemInfo2 remmovedInfo = removeInfo.get(0);
        // The clone note goes on a new line, without the period removal that the main dialog uses.
        if (remmovedInfo.getType() == 30 &&
                remmovedInfo.getAttribute().getUser().getUserHandle()
                .equals(UserUtils.getUserHandleById(0)) &&
                CloneAppManager.getInstance().isCloneAppEnabled(
                        Launcher.getInstance(), remmovedInfo.getPackageName3())){
            infoTitle += "\n" + context.getResources().getString(2131887749);
        }
        String packageName = remmovedInfo.getPackageName3();
        if (protectedPackages.contains(packageName)) {
            protectCheckBox.setVisibility(View.VISIBLE);
            listMessage.setPaddingRelative(context.getResources().getDimensionPixelSize(2131169205), 0, 0, 0);
        }

        NightModeHelper.disableNightMode(protectCheckBox);

        singleMessage.setText(infoTitle);

        GridView listView = content.findViewById(R.id.list);
        listView.setNumColumns(removeInfo.size());

        int lineItemWidth = context.getResources().getDimensionPixelSize(2131169212);
        int lineItemSpace = context.getResources().getDimensionPixelSize(2131169211);
        // Same fit-to-content width as in the main dialog, based on removeInfo, since this dialog
        // shows every item.
        if (removeInfo.size() <= 5) {
            // 设置列间距
            listView.setHorizontalSpacing(lineItemSpace);
            // 设置宽度为原始内容总区域宽度
            ViewGroup.LayoutParams gridViewlayoutParams = listView.getLayoutParams();
            gridViewlayoutParams.width = lineItemWidth * removeInfo.size() + lineItemSpace * (removeInfo.size() - 1);
            listView.setLayoutParams(gridViewlayoutParams);
        }
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        IconAdapter adapter = new IconAdapter(context, removeInfo);
        listView.setAdapter(adapter);

        final String cancelTxt = resources.getString(2131886427);

        String title = resources.getString(2131887722);
        String delete = resources.getString(2131887722);
        /**
         * 直接显示卸载删除标题
         */
        if(removeInfo.size()  > 1){
            // A batch appends the formatted count. A single item appends a space and its title,
            // without quotation marks.
            title+=resources.getString(2131887731,
                    String.valueOf(removeInfo.size()));
        }else{
            title+= " "+remmovedInfo.getTitle();
        }
        VDialog mUninstallDialog = new DialogBuilder(context, -1)
                .setTitle(title)
                .setView(content)
                .setNegativeButton(
                        cancelTxt,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialogShowing = false;
                                if (callback != null) {
                                    callback.onUninstallResult(false);
                                    callback = null;
                                }
                                MultiPickManager.getInstance().notifyListener();
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialogShowing = false;
                        if (callback != null) {
                            callback.onUninstallResult(true);
                            callback = null;
                        }
                        dialog.dismiss();
                        RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
                        ringtonePlayer.playDeleteSound(context);

                        executeUninstall(removeInfo, report);
                        // 快捷卸载应用
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportUninstallClick(removeInfo.size());
                    }
                }).create();

        // The show listener is empty, so this dialog is never added to the Launcher's list of
        // showing dialogs.
        mUninstallDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        mUninstallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug(TAG, "showDlg isUnstallDialogShow onDismiss");
                dialogShowing = false;
                if (callback != null) {
                    callback.onUninstallResult(false);
                    callback = null;
                }
            }
        });
        // TYPE_APPLICATION_OVERLAY lets the dialog show without an activity window, which needs
        // the overlay permission.
        mUninstallDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        mUninstallDialog.show();
        VButton positiveButton = mUninstallDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (protectCheckBox != null && positiveButton != null
                && protectCheckBox.getVisibility() == View.VISIBLE) {
            positiveButton.setEnabled(false);
            protectCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (!isChecked) {
                                positiveButton.setEnabled(false);
                            } else {
                                positiveButton.setEnabled(true);
                            }
                        }
                    });
        }

    }

    /**
     * A message is built only for a single AppInfo. Otherwise the simple dialog gets an empty
     * message.
     */
    public void showAppUninstallDialog(List<ItemInfo2> removeInfo, boolean report) {
        String infoMsg = "";
        if (removeInfo.size() == 1 && (removeInfo.get(0) instanceof AppInfo)) {
            CharSequence labelText = removeInfo.get(0).getAttribute().getTitle();
            String msg = resources.getString(2131887724,
                    labelText);
            msg = msg.replace("\n", "<br/>");
            infoMsg = msg;
        }
        showSimpleUninstallDialog(removeInfo, infoMsg, report);
    }

    /**
     * Sends the items to an external verification activity as a JSON-like array under the extra
     * unInstallList. For example, two items give
     * [{"packageName":"a","flag":0,"userId":0},{"packageName":"b","flag":2,"userId":0}]. Values
     * are joined as plain text.
     */
    public void launchFamilyCareVerify(List<ItemInfo2> infoList) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.familycare.local",
                "com.vivo.familycare.local.view.PackageManagerVerifyActivity"));
        intent.putExtra("isUnInstall", true);

        StringBuilder builder = new StringBuilder();
        builder.append("[");

        for (ItemInfo2 info : infoList) {
            int mFlag = 0;

            int userId;
            // App groups use the clone user id with flag 0. Other items use the current user id
            // and the same flag rules as executeUninstall.
            if (info.isAppGroup()) {
                userId = CloneAppManager.getInstance().getCloneUserId(context);
            } else {
                userId = UserUtils.getMyUserId();
                String pkgName = info.getPackageName3();
                if (VgcSdkManager.isVgcActivated()
                        && (info.getAttribute().isSystemApp() || LauncherUtilities.isSystemApp(pkgName))
                        && UninstallSystemAppManager.getInstance().isInVivoUninstallList(pkgName)) {
                    // This value matches the flag that executeUninstall passes to deletePackage
                    // for the same case.
                    mFlag = android.R.raw.loaderror;
                } else {
                    if (isOtherUserApp) {
                        mFlag = 2;
                    }
                    if (info.getAttribute() != null
                            && LauncherUtilities.isSystemApp(pkgName)) {
                        mFlag = mFlag | getUninstallFlags(LauncherApplication.getInstance().getPackageManager(), pkgName);
                    }
                }
            }
            builder.append("{\"packageName\":\"" + info.getPackageName3() + "\",\"flag\":" + mFlag +
                    ",\"userId\":" + userId + "}");

            // Every entry is followed by a comma, and the last one is cut below. An empty list
            // leaves only "[", which is one character, so nothing is cut and the result is "[]".
            builder.append(",");
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        Logger.debug(TAG, "unInstallList = " + builder.toString());
        intent.putExtra("unInstallList", builder.toString());
        // Nothing is started while no Launcher instance exists.
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().startActivityForResult(intent, 555);
        }
    }

    /**
     * Entry point for removals from the launcher UI. It returns early for an empty list, in the
     * QuadeTix process, and for the special package or a batch, which both get the type 1 dialog.
     * A single item is then handled by type. There localType 3 asks through a dialog and localType
     * 2 removes without one.
     */
    public void startUninstallOrRemove(List<ItemInfo2> removeInfoList, boolean isReport, int localType) {
        if (removeInfoList == null ||removeInfoList.size() == 0) {
            // 删除的对象为空
            Logger.error(TAG, " remove info is null");
            return;
        }

        ItemInfo2 removeInfo = removeInfoList.get(0);
        // Worked out from the first item only, so the whole batch shares the result.
        if (!LauncherUtilities.isFeatureSwitchOn() && (removeInfo.getAttribute() == null ||
                !UserHandleCompat.getMyUser().equals(removeInfo.getAttribute().getUser()))) {
            isOtherUserApp = true;
        } else {
            isOtherUserApp = false;
        }
        // The QuadeTix process handles only types 30, 31 and 36, always through the simple dialog
        // and without reporting. Other types only log.
        if (LauncherApplication.isQuadeTixProcess()) {
            int type = removeInfo.getType();
            if (type == 30
                    || type == 31
                    || type == 36) {
                Logger.debug(TAG, "startUninstallOrRemove in QuadeTixProcess " + removeInfo);
                showAppUninstallDialog(removeInfoList, false);
            } else {
                Logger.debug(TAG, "startUninstallOrRemove in QuadeTixProcess error caused by itemType " + removeInfo);
            }
            return;
        }
        if (removeInfo != null && "com.vivo.hybrid".equals(removeInfo.getPackageName3())) {
            showUninstallDialogForType(1, removeInfoList, isReport);
            return;
        }
        if (removeInfoList.size() > 1) {
            showUninstallDialogForType(1, removeInfoList, isReport);
            return;
        }

        Logger.error(TAG, " info.getItemType = " + removeInfo.getType());
        switch (removeInfo.getType()) {
            case 50:
                finishUninstall(removeInfoList, isReport,false);
                // fall through
            case 36:
                // In drawer style a ComponentGroupInfo is removed here. In other styles type 36
                // does nothing.
                if (LauncherEnvironmentManager.getInstance().isDrawerStyle() && removeInfo instanceof ComponentGroupInfo) {
                    finishUninstall(removeInfoList, isReport,false);
                }
                break;
            case 20:
            case 21:
                // Types 20 and 21 are removed without a dialog, after the pick listeners are
                // refreshed.
                MultiPickManager.getInstance().notifyListener();
                finishUninstall(removeInfoList, isReport,false);
                break;
            case 40:
            case 41:
                // Shortcut types 40 and 41 get an extra in their launch intent before removal.
                // This changes the Intent object the item holds.
                if (removeInfo instanceof ShortcutItemInfo && ((ShortcutItemInfo) removeInfo).getIntent() != null) {
                    ((ShortcutItemInfo) removeInfo).getIntent().putExtra("show_uninstall_toast", "true");
                }
                finishUninstall(removeInfoList, isReport, false);
                break;
            case 31:
                // Type 31 outside drawer style, or with localType 3, opens the dialog as type 7.
                // With localType 2 an AppInfo is unlinked from its related icon, which then tries
                // to merge with its neighbor, and the item is removed. Other localType values do
                // nothing.
                if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                    if (localType == 3) {
                        Logger.error(TAG, "ITEM_TYPE_APPLICATION_CLONE: localType == LocalShortcutInfo.LOCAL_TYPE_UNINSTALL");
                        showUninstallDialogForType(7, removeInfoList, isReport);
                    } else if (localType == 2) {
                        if (removeInfo instanceof AppInfo) {
                            ItemInfo2 appInfo = removeInfo;
                            MultiPickManager.getInstance().notifyListener();
                            LauncherListener infoViewPresenter = appInfo.getItemView();
                            if (infoViewPresenter instanceof IconPresenter) {
                                IconPresenter iconPresenter = (IconPresenter) infoViewPresenter;
                                // The cast requires the IconPresenter's icon to be an AppIcon.
                                ShortcutIcon icon = (AppIcon) (iconPresenter.getItemIcon());
                                if (icon != null && icon.getAnotherReleatedIcon() != null) {
                                    icon.getAnotherReleatedIcon().resetRelatedIcon();
                                    icon.getAnotherReleatedIcon().tryMergeWithNeighbor();
                                }
                            } else {
                                Logger.error(TAG, "startUninstallOrRemove1: infoVewPresenter is null");
                            }
                            finishUninstall(removeInfoList, isReport, false);
                            Logger.error(TAG, "ITEM_TYPE_APPLICATION_CLONE: localType == LocalShortcutInfo.LOCAL_TYPE_DELETE");
                        }
                    }
                } else {
                    showUninstallDialogForType(7, removeInfoList, isReport);
                }
                break;
            case 30:
               if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                   // In drawer style, an item with container -1 is handled by two cases. Settings
                   // shortcuts remove their components. Host-package items with the category
                   // drawer only switch their category off. Both return without a dialog.
                   if (removeInfo.getContainer() == -1L) {
                       if (removeInfo.isSettingsShortcut()) {
                           for (ItemInfo2 info : removeInfoList) {
                               uninstallComponent(info.getComponent2(), true);
                           }
                           return;
                       }
                       if (LauncherEnvironmentManager.getInstance().isCategoryDrawerEnabled()
                               && removeInfo.getComponent2() != null
                               && !TextUtils.isEmpty(removeInfo.getComponent2().getPackageName())
                               && LauncherSpecialConstants.launcherHostPackages.contains(removeInfo.getComponent2().getPackageName())) {
                           Logger.debug(TAG, "startUninstallOrRemove: remove " + removeInfo.getComponent2().getPackageName() + " category in drawer");
                           LauncherUtilities.updateLaunchCategory(false, removeInfo.getComponent2().getPackageName());
                           return;
                       }
                   }
                   if (localType == 3) {
                       Logger.error(TAG, "ITEM_TYPE_APPLICATION: localType == LocalShortcutInfo.LOCAL_TYPE_UNINSTALL");
                       showUninstallDialogForType(1, removeInfoList, isReport);
                   } else if (localType == 2 && removeInfo instanceof AppInfo) {
                       Logger.error(TAG, "ITEM_TYPE_APPLICATION: localType == LocalShortcutInfo.LOCAL_TYPE_DELETE");
                       ItemInfo2 appInfo = removeInfo;
                       MultiPickManager.getInstance().notifyListener();
                       LauncherListener infoViewPresenter = appInfo.getItemView();
                       if (infoViewPresenter instanceof IconPresenter) {
                           IconPresenter iconPresenter = (IconPresenter) infoViewPresenter;
                           ShortcutIcon icon = (AppIcon) (iconPresenter.getItemIcon());
                           if (icon != null && icon.getAnotherReleatedIcon() != null) {
                               icon.getAnotherReleatedIcon().resetRelatedIcon();
                               icon.getAnotherReleatedIcon().tryMergeWithNeighbor();
                           }
                       } else {
                           Logger.error(TAG, "startUninstallOrRemove: infoVewPresenter is null");
                       }
                       finishUninstall(removeInfoList, isReport, false);
                   }
               } else if (removeInfo.isPelsaLia()) {
                   if (localType == 3) {
                       Logger.debug(TAG, "PelsaLia: localType == LocalShortcutInfo.LOCAL_TYPE_UNINSTALL");
                       showUninstallDialogForType(1, removeInfoList, isReport);
                   } else if (localType == 2) {
                       Logger.debug(TAG, "PelsaLia: localType == LocalShortcutInfo.LOCAL_TYPE_DELETE");
                       // The list holds one item here, because batches returned earlier.
                       uninstallComponent(removeInfo.getComponent2(), true);
                   }
               } else if (removeInfo.isSettingsShortcut()) {
                   for (ItemInfo2 info : removeInfoList) {
                       uninstallComponent(info.getComponent2(), true);
                   }
               } else if(LauncherEnvironmentManager.getInstance().isCategoryDrawerEnabled()
                       && removeInfo.getComponent2() != null
                       && !TextUtils.isEmpty(removeInfo.getComponent2().getPackageName())
                       && LauncherSpecialConstants.launcherHostPackages.contains(removeInfo.getComponent2().getPackageName()))
               {
                   Logger.debug(TAG, "startUninstallOrRemove: remove " + removeInfo.getComponent2().getPackageName() + " category");
                   LauncherUtilities.updateLaunchCategory(false, removeInfo.getComponent2().getPackageName());
               } else {
                   showUninstallDialogForType(1, removeInfoList, isReport);
               }
               break;
            case 32:
                // Type 32 is removed first and then passed to AppFilterManager.filterItem.
                MultiPickManager.getInstance().notifyListener();
                finishUninstall(removeInfoList, isReport,false);
                AppFilterManager.getInstance(context).filterItem(removeInfo);
                break;
            // Any other type is ignored and nothing is reported to the callback.
            default:
                return;
        }
    }

    // Widget uninstall
    public void startUninstallOrRemoveWithWidgets(List<ItemInfo2> removeInfoList, boolean isReport, String hybridTitle, boolean isResetViews) {
        // Variant for flows that may include widgets and can reset the selection views. A batch
        // gets the widget-only dialog only when all its items are widgets. A single item is
        // reported and then handled by type, with no localType choices and no QuadeTix branch.
        if (removeInfoList == null ||removeInfoList.size() == 0) {
            // 删除的对象为空
            Logger.error(TAG, " remove info is null");
            return;
        }

        ItemInfo2 removeInfo = removeInfoList.get(0);
        if (!LauncherUtilities.isFeatureSwitchOn() && (removeInfo.getAttribute() == null ||
                !UserHandleCompat.getMyUser().equals(removeInfo.getAttribute().getUser()))) {
            isOtherUserApp = true;
        } else {
            isOtherUserApp = false;
        }
        if (removeInfo != null && "com.vivo.hybrid".equals(removeInfo.getPackageName3())) {
            showUninstallDialogByType(1, removeInfoList, isReport, hybridTitle);
            return;
        }
        if (removeInfoList.size() > 1) {
            // The flag ends true only if every item is a LauncherAppWidgetInfo or a
            // LauncherActivityViewInfo. The loop stops at the first item of any other kind.
            boolean isAllWidgets = false;

            for (int i=0; i < removeInfoList.size(); i++){
                if (removeInfoList.get(i) instanceof LauncherAppWidgetInfo) {
                    isAllWidgets = true;
                }else if(removeInfoList.get(i) instanceof LauncherActivityViewInfo){
                    isAllWidgets = true;
                }else{
                    isAllWidgets = false;
                }

                if (!isAllWidgets){
                    break;
                }
            }
            Logger.debug(TAG, "isAllWidgets: "+isAllWidgets);

            if (isAllWidgets) {
                showUninstallDialogByType(9, removeInfoList, isReport, hybridTitle);
            }else{
                showUninstallDialogByType(1, removeInfoList, isReport, hybridTitle);
            }


            return;
        }
        // 删除操作上报：点击屏幕应用或文件夹长按选择删除，格式：flag#list
        final boolean isEasyMode = LauncherEnvironmentManager.getInstance().isDrawerStyle();
        final int type = VCodeDataReport.getIconType(removeInfo);
        // Position is reported for an AppInfo that is not available in drawer style, and for icon
        // types 6 and 7 outside it.
        final boolean reportPosition = (isEasyMode && removeInfo instanceof AppInfo && !((AppInfo) removeInfo).isAvailable()) || (!isEasyMode && (type == 7 || type == 6));
        if (reportPosition) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopItemPosition(removeInfo);
        }
        // isResetViews also decides whether the widget info is reported.
        if (isResetViews){
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetInfo(removeInfo);
        }
        // The stay list comes from UninstallDropTarget. The event joins "type:package" pairs with
        // "##", for example "7:a##6:b", using a group's combined key in place of its package.
        List<ItemInfo2> uninstallApplultList = UninstallDropTarget.getApplistStay();
        if (uninstallApplultList != null && uninstallApplultList.size() != 0) {
            StringBuilder applistStay = new StringBuilder();

            boolean uninstallFirst = true;
            for (ItemInfo2 info : uninstallApplultList) {
                if (!uninstallFirst) {
                    applistStay.append("##");
                } else {
                    uninstallFirst = false;
                }
                String pck = info.getPackageName3();
                if (info instanceof ComponentGroupInfo) {
                    pck = ((ComponentGroupInfo) info).getCombinedKey();
                }
                applistStay.append(VCodeDataReport.getIconType(info)).append(":").append(pck);
            }
            // 操作路径（1-长按选择， 2-长按拖拽）
            int uninstallType = 1;
            // 标识是否为桌面图标或文件夹图标
            final boolean isDesktop = (removeInfo.getType() == 40
                    || removeInfo.getType() == 41
                    || removeInfo.getType() == 32
                    || removeInfo.isSystemDisplayType());
            // The event is sent only outside drawer style and only for desktop-style items: types
            // 40, 41 and 32 and system display items.
            if (!isEasyMode && isDesktop) {
                String pkg = removeInfo.getPackageName3();
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|106", ReportParam.of("way", String.valueOf(uninstallType)),
                        ReportParam.of("applist_move", type + ":" + pkg), ReportParam.of("applist_stay", applistStay.toString()));
            }
        }

        Logger.error(TAG, " info.getItemType = " + removeInfo.getType());
        switch (removeInfo.getType()) {
            case 36:
                // Outside drawer style this only logs, and the group is still removed.
                if (!isEasyMode) {
                    Logger.debug(TAG, "it is not drawer layoutStyle, unable remove ITEM_TYPE_COMPONENT");
                }
                // The cast requires type 36 items to be ComponentGroupInfo. The group and all its
                // children are removed together, and 3 is only the initial capacity.
                ComponentGroupInfo groupInfo = (ComponentGroupInfo) removeInfo;
                ArrayList<ItemInfo2> removeItems = new ArrayList<>(3);
                removeItems.add(groupInfo);
                removeItems.addAll(groupInfo.children);
                MultiPickManager.getInstance().notifyListener();
                finishUninstall(removeItems, isReport, isResetViews);
                break;
            case 30:
                //显示卸载和清除
                if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                    // In drawer style an AppInfo that is not available is removed at once, and an
                    // available one gets the type 1 dialog. An item that is not an AppInfo does
                    // nothing. Other styles always get the dialog.
                    if(removeInfo instanceof AppInfo){
                        if (!((AppInfo)removeInfo).isAvailable()) {
                            MultiPickManager.getInstance().notifyListener();
                            finishUninstall(removeInfoList, isReport, isResetViews);
                        } else {
                            showUninstallDialogForType(1, removeInfoList, isReport);
                        }
                    }
                } else {
                    showUninstallDialogForType(1, removeInfoList, isReport);
                }

                break;
            case 31:
                // Same rule as type 30, except that the dialog opens as type 7.
                if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                    if (removeInfo instanceof AppInfo) {
                        if (!((AppInfo)removeInfo).isAvailable()) {
                            MultiPickManager.getInstance().notifyListener();
                            finishUninstall(removeInfoList, isReport, isResetViews);
                        } else {
                            showUninstallDialogForType(7, removeInfoList, isReport);
                        }
                    }
                } else {
                    showUninstallDialogForType(7, removeInfoList, isReport);
                }
                break;
            case 20:
            case 21:
            // Types 20, 21 and 50 are removed without a dialog.
            case 50:
                MultiPickManager.getInstance().notifyListener();
                finishUninstall(removeInfoList, isReport, isResetViews);
                break;
            case 40:
            case 41:
                if (removeInfo instanceof ShortcutItemInfo && ((ShortcutItemInfo) removeInfo).getIntent() != null) {
                    ((ShortcutItemInfo) removeInfo).getIntent().putExtra("show_uninstall_toast", "true");
                }
                finishUninstall(removeInfoList, isReport, isResetViews);
                break;
            case 32:
                MultiPickManager.getInstance().notifyListener();
                finishUninstall(removeInfoList, isReport, isResetViews);
                AppFilterManager.getInstance(context).filterItem(removeInfo);
                break;
            default:
                return;
        }
    }

    /**
     * Removes every launcher entry of one component. Component groups are split first. Then lock
     * items, launcher items and folder shortcuts go in one workspace delete message. In drawer
     * style the type 30 all-apps entry goes in a second message for the all-apps target. Any
     * exception is logged, and the steps before it stay done.
     */
    public void uninstallComponent(ComponentName componentName, boolean playSound) {
        Logger.debug(TAG, "uninstallComponenet: info = " + componentName);
        if (componentName == null) {
            return;
        }

        try {
            LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());

            ArrayList<ItemInfo2> workspaceInfos = new ArrayList<>();
            ArrayList<ItemInfo2> allAppsInfos = new ArrayList<>();

            // remove allapps item
            ArrayList<ComponentGroupInfo> componentGroups = model.findComponentInfos(componentName);
            if(componentGroups != null && componentGroups.size() >0){
                // Each found group whose icon is a ComponentIcon is split through
                // separateComponent before any delete message is sent.
                for (ItemInfo2 itemInfo : componentGroups) {
                    if(itemInfo != null){
                        ItemIcon itemIcon = itemInfo.getItemIcon();
                        if(itemIcon instanceof ComponentIcon){
                            ((ComponentIcon) itemIcon).separateComponent();
                        }
                    }
                }
            }

            //锁类型
            ArrayList<ItemInfo2> collectLockItems = model.collectionLock(componentName);
            if(collectLockItems != null && !collectLockItems.isEmpty()){
                workspaceInfos.addAll(collectLockItems);
            }

            // find all the shortcuts of the removed application
            ArrayList<ItemInfo2> shortcuts = model.findLauncherItems(componentName);
            if (shortcuts != null && !shortcuts.isEmpty()) {
                workspaceInfos.addAll(shortcuts);
            }
            // find all the folder shortcuts of the removed application
            ArrayList<ItemInfo2> folderShortcuts = model.findFolderShortcuts(componentName);
            if (folderShortcuts != null && !folderShortcuts.isEmpty()) {
                workspaceInfos.addAll(folderShortcuts);
            }
            // remove allapps item
            AppInfo allAppItem = null;
            if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                allAppItem = model.findShortcutInfo(componentName.getPackageName(),
                        componentName.getClassName(),
                        30);
                Logger.debug(TAG, "allapp item =" + allAppItem);
            }
            if (allAppItem != null) {
                allAppsInfos.add(allAppItem);
            }

            if (!workspaceInfos.isEmpty()) {
                Logger.debug(TAG, "delete item in workspace: item= " + workspaceInfos.get(0));
                AppListMessage uninstallMessage = new AppListMessage(
                        23, LauncherMessage.Target.ALL);
                uninstallMessage.setItems(workspaceInfos);
                uninstallMessage.setCaller("uninstall_component");
                ResponsibilityChainManager.getInstance().sendRequest(uninstallMessage);
            }

            if (!allAppsInfos.isEmpty()) {
                Logger.debug(TAG, "delete item in allapp: item= " + allAppsInfos.get(0));
                AppListMessage uninstallMessage = new AppListMessage(
                        23, LauncherMessage.Target.ALLAPPS);
                uninstallMessage.setItems(allAppsInfos);
                uninstallMessage.setForAllApps(true);
                uninstallMessage.setCaller("uninstall_component");
                ResponsibilityChainManager.getInstance().sendRequest(uninstallMessage);
            }

            // The deform component clears pref_show_deform. The up-slide component either switches
            // its launch category off or, without the category drawer, clears pref_show_up_slide
            // and sends the interact broadcast.
            if (LauncherSpecialConstants.DEFORM_COMPONENT.equals(componentName)) {
                model.changeSwitchSetting("pref_show_deform", 0);
            } else if (LauncherSpecialConstants.UP_SLIDE_COMPONENT.equals(componentName)) {
                if (LauncherEnvironmentManager.getInstance().isCategoryDrawerEnabled()) {
                    LauncherUtilities.updateLaunchCategory(false, LauncherSpecialConstants.UP_SLIDE_COMPONENT.getPackageName());
                } else {
                    model.changeSwitchSetting("pref_show_up_slide",0);
                    sendInteractBroadcast(LauncherApplication.getInstance());
                }
            }

            // installComponent passes false, so the sound plays only for a removal.
            if(playSound){
                RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
                ringtonePlayer.playDeleteSound(context);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "uninstall exception e",e);
        }
    }

    /**
     * The order matters. The selection is cleared and the dialog dismissed before the sound plays.
     * uninstallPending is set before executeUninstall posts its work, so the flag is already true
     * when the delete request's complete callback clears it.
     */
    public void confirmUninstall(final DialogInterface dialog, final List<ItemInfo2> removeInfos,
                                 final boolean isReport) {
        clearSelectionState();
        if (dialog != null) {
            dialog.dismiss();
        }
        RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
        ringtonePlayer.playDeleteSound(context);
        uninstallPending = true;
        executeUninstall(removeInfos, isReport);
    }

    /**
     * Clears the multi-pick selection, sends code 32 to the thumbnail and menu targets, then
     * notifies the pick listeners.
     */
    public void clearSelectionState() {
        MultiPickManager.getInstance().clearPickedItems(false);
        LauncherMessage fMessage = new LauncherMessage(
                32, LauncherMessage.Target.THUMBNAIL);
        ResponsibilityChainManager.getInstance().sendRequest(fMessage);

        LauncherMessage fMessageForMenu = new LauncherMessage(
                32, LauncherMessage.Target.MENU);
        ResponsibilityChainManager.getInstance().sendRequest(fMessageForMenu);
        MultiPickManager.getInstance().notifyListener();
    }

    /**
     * The work runs later on the LightThread, so infos is read then and the caller should not
     * change it afterwards. A null list only logs.
     */
    public final void executeUninstall(final List<ItemInfo2> infos, final boolean isReport) {
        if (infos == null) {
            Logger.error(TAG, " executeUninstall info is null");
            return;
        }
        Logger.debug(TAG, "executeUninstall infos size=" + infos.size());
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Starts from the given items and appends related ones from getRelatedItemsByType.
                // Items with a null or empty result are skipped.
                ArrayList<ItemInfo2> appListRecords = new ArrayList<>(infos);
                // 删除操作上报：点击屏幕应用或文件夹长按选择删除，格式：flag#list
                ArrayList<ItemInfo2> moveList = new ArrayList<>();
                ArrayList<ItemInfo2> uninstallList = new ArrayList<>();
                for (int i = 0; i < infos.size(); i++) {
                    ArrayList<ItemInfo2> relatedInfos =
                            getRelatedItemsByType(infos.get(i));
                    if (relatedInfos == null || relatedInfos.size() == 0) {
                        continue;
                    }
                    appListRecords.addAll(relatedInfos);
                }
                // Outside the QuadeTix process, every item, related ones included, is first
                // removed from the launcher through requestDelete. requestDelete also reports when
                // isReport is set.
                if (!LauncherApplication.isQuadeTixProcess()) {
                    requestDelete(appListRecords, isReport);
                }
                // Stays true while no item reaches the uninstall branch. It chooses the report
                // format below.
                Boolean onlyInDesktop = true;
                for (ItemInfo2 info : appListRecords) {
                    Logger.debug(TAG, "executeUninstall info=" + info);
                    // Shortcut-like, system display, filtered and component items only leave the
                    // launcher and go to moveList. Other items are uninstalled in the QuadeTix
                    // process, outside drawer style, or for a single-item request. In drawer
                    // style, the items of a batch only move.
                    if (info.getType() == 42
                            || info.getType() == 40
                            || info.getType() == 41
                            || info.isSystemDisplayType()) {
                        moveList.add(info);
                    } else if (info.getType() == 32) {
                        AppFilterManager.getInstance(context).filterItem(info);
                        moveList.add(info);
                    } else if (info.getItemIcon() instanceof ComponentIcon) {
                        moveList.add(info);
                    } else if (LauncherApplication.isQuadeTixProcess() || !LauncherEnvironmentManager.getInstance().isDrawerStyle() || infos.size() <= 1) {
                        uninstallList.add(info);
                        onlyInDesktop = false;
                        final int iconType = info.getType();
                        // Type 31 items go to CloneAppManager.startCloneApp instead of a package
                        // deletion.
                        if (iconType == 31) {
                            CloneAppManager.getInstance().startCloneApp(info);
                        } else {
                            String packageName = info.getPackageName3();
                            PackageManager mPackageManager = LauncherApplication.getInstance().getPackageManager();
                            // With VgcSdkManager active, packages for which
                            // LauncherConfig.isSysAppDisabled is true are disabled instead of
                            // deleted. Listed system apps are deleted with a fixed flag. Every
                            // other package is deleted with computed flags.
                            if (VgcSdkManager.isVgcActivated() && LauncherConfig.isSysAppDisabled(packageName)) {
                                try {
                                    mPackageManager.setApplicationEnabledSetting(
                                            packageName,
                                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                            0);
                                } catch (Exception e) {
                                    Logger.debugWithThrowable(TAG, "vgc disable error --->", e);
                                }
                            } else if (VgcSdkManager.isVgcActivated()
                                    && (info.getAttribute().isSystemApp() || LauncherUtilities.isSystemApp(packageName))
                                    && UninstallSystemAppManager.getInstance().isInVivoUninstallList(packageName)) {
                                try {
                                    Logger.debug(TAG, "vgc VivoVgcUninstallApp:" + packageName);
                                    PackageManagerReflection.deletePackage(SystemServices.getPackageManager(), packageName, null, android.R.raw.loaderror);
                                } catch (Exception e) {
                                    Logger.debugWithThrowable(TAG, "vgc VivoVgcUninstallApp error --->", e);
                                }
                            } else {
                                // Example: an app of another user that is an updated system app
                                // gets 2 | getSysAppFlag() | getFullySysAppFlag(). An app of the
                                // current user that is not a system app gets 0.
                                int mFlag = 0;

                                if (isOtherUserApp) {
                                    mFlag = 2;
                                }

                                if (info.getAttribute() != null
                                        && LauncherUtilities.isSystemApp(packageName)) {
                                    mFlag = mFlag | getUninstallFlags(mPackageManager, packageName);
                                }
                                Logger.debug(TAG, "executeUninstall flag : " + mFlag);
                                PackageManagerReflection.deletePackage(SystemServices.getPackageManager(), packageName, null, mFlag);
                            }
                        }
                    } else {
                        moveList.add(info);
                    }
                }
                // ItemUpdateNotifier receives only the uninstalled items, not the moved ones. The
                // call comes before the report check, so it runs even when reporting is off.
                ItemUpdateNotifier.getInstance().notifyItemsChanged(uninstallList, false);
                if (!isReport) {
                    return;
                }
                // 删除操作上报：点击屏幕应用或文件夹长按选择删除，格式：flag#list
                StringBuilder moveApplistBuilder = new StringBuilder();
                StringBuilder uninstallApplistBuilder = new StringBuilder();
                StringBuilder stayApplistBuilder = new StringBuilder();

                if (moveList.size() != 0) {
                    boolean first = true;
                    for (ItemInfo2 info : moveList) {
                        if (!first) {
                            moveApplistBuilder.append("##");
                        } else {
                            first = false;
                        }

                        String pkg = info.getPackageName3();
                        if (info instanceof ComponentGroupInfo) {
                            pkg = ((ComponentGroupInfo) info).getCombinedKey();
                        }

                        moveApplistBuilder.append(VCodeDataReport.getIconType(info)).append(":").append(pkg);
                    }
                }
                if (uninstallList.size() != 0) {
                    boolean first = true;
                    for (ItemInfo2 info : uninstallList) {
                        if (!first) {
                            uninstallApplistBuilder.append("##");
                        } else {
                            first = false;
                        }

                        String pkg = info.getPackageName3();
                        if (info instanceof ComponentGroupInfo) {
                            pkg = ((ComponentGroupInfo) info).getCombinedKey();
                        }

                        uninstallApplistBuilder.append(VCodeDataReport.getIconType(info)).append(":").append(pkg);
                    }
                }

                List<ItemInfo2> stayList = UninstallDropTarget.getApplistStay();
                if (stayList != null && stayList.size() != 0) {
                    boolean first = true;
                    for (ItemInfo2 info : stayList) {
                        if (!first) {
                            stayApplistBuilder.append("##");
                        } else {
                            first = false;
                        }
                        String pkg = info.getPackageName3();
                        if (info instanceof ComponentGroupInfo) {
                            pkg = ((ComponentGroupInfo) info).getCombinedKey();
                        }
                        stayApplistBuilder.append(VCodeDataReport.getIconType(info)).append(":").append(pkg);
                    }
                }
                // Drawer style reports the moves only. When nothing was uninstalled, the event is
                // sent only for more than one item in total, with the move and stay lists.
                // Otherwise way 2 is sent with all three lists.
                int uninstallType = 1;
                final boolean isEasyMode = LauncherEnvironmentManager.getInstance().isDrawerStyle();
                if (isEasyMode) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|106", ReportParam.of("way", String.valueOf(uninstallType)),
                            ReportParam.of("applist_move", moveApplistBuilder.toString()));
                } else if (onlyInDesktop) {
                    if (moveList.size() + uninstallList.size() > 1) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|106", ReportParam.of("way", String.valueOf(uninstallType)),
                                ReportParam.of("applist_move", moveApplistBuilder.toString()), ReportParam.of("applist_stay", stayApplistBuilder.toString()));
                    }
                } else {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|106", ReportParam.of("way", String.valueOf(2)),
                            ReportParam.of("applist_move", moveApplistBuilder.toString()),
                            ReportParam.of("applist_uninstall", uninstallApplistBuilder.toString()),
                            ReportParam.of("applist_stay", stayApplistBuilder.toString()));
                }
            }
        });
    }

    /**
     * Used in the QuadeTix process. For a type 30 item it returns every other AppInfo of type 31
     * with the same package from QuadeTixManager's all-apps list. For other types, or a null
     * package, the list is empty.
     */
    public final ArrayList<ItemInfo2> getSameAppClones(ItemInfo2 remmovedInfo) {
        ArrayList<ItemInfo2> cloneInfos = new ArrayList<>();
        String packageName = remmovedInfo.getPackageName3();
        if (packageName == null) {
            return cloneInfos;
        }

        if (remmovedInfo.getType() == 30) {
            // The versioned list is copied into a plain list before scanning.
            ArrayList<ItemInfo2> itemInfos = new ArrayList<>();
            VersionedList<AppInfo> allApps = QuadeTixManager.getInstance().getAllAppsList();
            int size = allApps.size();
            for (int i = 0; i < size; i++) {
                itemInfos.add(allApps.get(i));
            }

            int itemInfosSize = itemInfos.size();
            for (int i = 0; i < itemInfosSize; i++) {
                ItemInfo2 itemInfo = itemInfos.get(i);
                // The identity check skips the removed item itself but keeps equal copies.
                if (itemInfo == null || remmovedInfo == itemInfo) {
                    continue;
                }

                if (itemInfo instanceof AppInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 31) {
                    cloneInfos.add(itemInfo);
                }
            }
        }

        return cloneInfos;
    }

    /**
     * Only items drawn by an AllAppIcon have related items. The scan covers the model's item cache
     * followed by the all-app view list.
     */
    public final ArrayList<ItemInfo2> getRelatedInAllApps(ItemInfo2 removedInfo) {
        ArrayList<ItemInfo2> relatedInfos = new ArrayList<>();
        String packageName = removedInfo.getPackageName3();
        if (packageName == null) {
            return relatedInfos;
        }

        boolean isFromAllApps = false;
        if (removedInfo.getItemIcon() != null) {
             isFromAllApps = removedInfo.getItemIcon() instanceof AllAppIcon;
        }

        if (!isFromAllApps) {
            return relatedInfos;
        }

        ArrayList<ItemInfo2> appItemInfos = new ArrayList<>();
        LauncherModel model = LauncherModel.getInstance(this.context);
        VersionedSparseArray itemCache = model.getItemCache();
        int itemCacheSize = itemCache.size();

        for (int i = 0; i < itemCacheSize; i++) {
            appItemInfos.add((ItemInfo2) itemCache.valueAt(i));
        }

        VersionedList allAppsList = model.getAllAppViewItemList();
        int size = allAppsList.size();
        for (int i = 0; i < size; i++) {
            appItemInfos.add((ItemInfo2) allAppsList.get(i));
        }

        int appItemInfosSize = appItemInfos.size();
        for (int i = 0; i < appItemInfosSize; i++) {
            ItemInfo2 itemInfo = appItemInfos.get(i);
            if (itemInfo == null || removedInfo == itemInfo) {
                continue;
            }

            // Type 30 collects other same-package AppInfo items of types 30 and 31 and shortcuts
            // of types 40 and 41. Type 31 collects AppInfo items of type 31 and shortcuts of type
            // 41. Other types collect nothing.
            if (removedInfo.getType() == 30) {
                if (itemInfo instanceof AppInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 30) {
                    relatedInfos.add(itemInfo);
                }

                if (itemInfo instanceof AppInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 31) {
                    relatedInfos.add(itemInfo);
                }

                if (itemInfo instanceof ShortcutItemInfo && packageName.equals(itemInfo.getPackageName3()) && (itemInfo.getType() == 41 || itemInfo.getType() == 40)) {
                    relatedInfos.add(itemInfo);
                }

            }else if(removedInfo.getType() == 31){
                if (itemInfo instanceof AppInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 31) {
                    relatedInfos.add(itemInfo);
                }

                if (itemInfo instanceof ShortcutItemInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 41) {
                    relatedInfos.add(itemInfo);
                }
            }
        }

        return relatedInfos;
    }

    /**
     * Returns null for a null item or package name, which executeUninstall treats as no related
     * items. The QuadeTix process uses getSameAppClones, and drawer and reserved layouts use
     * getRelatedInAllApps. Other layouts scan only the item cache.
     */
    public final ArrayList<ItemInfo2> getRelatedItemsByType(ItemInfo2 removedInfo) {
        if (removedInfo == null) {
            return null;
        }

        String packageName = removedInfo.getPackageName3();
        if (packageName == null) {
            return null;
        }
        if (LauncherApplication.isQuadeTixProcess()) {
            return getSameAppClones(removedInfo);
        }
        if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            return getRelatedInAllApps(removedInfo);
        }
        if(LauncherEnvironmentManager.getInstance().isReserved()) {
            return getRelatedInAllApps(removedInfo);
        }

        ArrayList<ItemInfo2> relatedInfos = new ArrayList<>();

        // 获取AllApps APP信息
        LauncherModel model = LauncherModel.getInstance(this.context);

        ArrayList<ItemInfo2> appItemInfos = new ArrayList<>();
        VersionedSparseArray itemCache = model.getItemCache();
        int itemCacheSize = itemCache.size();

        for (int i = 0; i < itemCacheSize; i++) {
            appItemInfos.add((ItemInfo2) itemCache.valueAt(i));
        }

        int appItemInfosSize = appItemInfos.size();
        for (int i = 0; i < appItemInfosSize; i++) {
            ItemInfo2 itemInfo = appItemInfos.get(i);
            if (itemInfo == null || removedInfo == itemInfo) {
                continue;
            }

            // From the cache alone, type 30 collects same-package clones (AppInfo of type 31) and
            // shortcuts of types 40 and 41. Type 31 collects shortcuts of type 41. Unlike
            // getRelatedInAllApps, other type 30 AppInfo items are not collected.
            if (removedInfo.getType() == 30) {
                if (itemInfo instanceof AppInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 31) {
                    relatedInfos.add(itemInfo);
                }

                if (itemInfo instanceof ShortcutItemInfo && packageName.equals(itemInfo.getPackageName3()) && (itemInfo.getType() == 41 || itemInfo.getType() == 40)) {
                    relatedInfos.add(itemInfo);
                }

            } else if (removedInfo.getType() == 31) {
                if (itemInfo instanceof ShortcutItemInfo && packageName.equals(itemInfo.getPackageName3()) && itemInfo.getType() == 41) {
                    relatedInfos.add(itemInfo);
                }
            }
        }

        return relatedInfos;
    }

    /**
     * Support comes from a boolean meta-data entry of a fixed package. When that package is not
     * installed, getApplicationInfo throws NameNotFoundException and the result stays false.
     */
    public boolean isHealthAppInstallSupported() {
        boolean healthAppInstallSupport = false;
        try {
            PackageManager sPackageManager = SystemServices.getPackageManager();
            ApplicationInfo ai = sPackageManager.getApplicationInfo("com.vivo.familycare.local",
                    PackageManager.GET_META_DATA);
            // If the package has no meta-data, support is reported as false.
            healthAppInstallSupport = ai.metaData != null && ai.metaData.getBoolean("com.vivo.familycare.local.app_manager_support",
                    false);
        } catch (PackageManager.NameNotFoundException e) {
           Logger.errorWithThrowable(TAG, "getHealthAppInstallSupport", e);
        }
        return healthAppInstallSupport;
    }

    /**
     * First looks for a system setting keyed by the package name, then for a string resource of
     * that package whose id is stored in its meta-data. A missing meta-data key gives id 0,
     * getString then throws, and the catch returns originMessage. An empty result also returns
     * originMessage.
     */
    public final String getSystemUninstallMessage(String packageName, String originMessage) {
        try {
            String newMessage = Settings.System.getString(context.getContentResolver(), packageName);
            if(TextUtils.isEmpty(newMessage)) {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    newMessage = context.getPackageManager()
                            .getResourcesForApplication(packageName)
                            .getString(ai.metaData.getInt("vivo.app.uninstall.content", 0));
                }
                if (TextUtils.isEmpty(newMessage)) {
                    return originMessage;
                } else {
                    Logger.debug(TAG, "getSystemUninstallAppMessage data newMessage: " + newMessage);
                }
            } else {
                Logger.debug(TAG, "getSystemUninstallAppMessage sys newMessage: " + newMessage);
            }

            return newMessage;
        } catch (Exception e) {
            Logger.error(TAG, "getSystemUninstallAppMessage error : " + e);
            return originMessage;
        }
    }

    /**
     * Removes the component's existing entries without the delete sound, then adds entries again.
     * Each launcher activity of the package for the current user becomes an AppInfo carrying the
     * package's position. These go to all apps with code 21 and, as copy-constructed objects, to
     * the workspace with code 2. The special components then turn their switch back on.
     */
    public void installComponent(ComponentName componentName) {
        Logger.debug(TAG, "installComponenet: componentName = " + componentName);
        if (componentName == null || componentName.getPackageName() == null) {
            return;
        }

        uninstallComponent(componentName, false);

        UserHandleCompat user = UserHandleCompat.getMyUser();
        List<LauncherActivityInfo> activities = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList(
                componentName.getPackageName(), user);

        VersionedList<ItemInfo2> list = new VersionedList<>();
        VersionedList<ItemInfo2> allAppsLists = new VersionedList<>();
        // Every activity of the package is added, not only the named class. An empty list sends no
        // add messages but still updates the switch settings.
        if (!activities.isEmpty()) {
            for (LauncherActivityInfo info : activities) {
                AppInfo appInfo = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).createAppInfo(user, info, false);
                appInfo.setAppPosition(LauncherUtilities.getAppPosition(context, componentName.getPackageName()));
                list.add(appInfo);
                // The workspace list holds AppInfo objects built with the copy constructor,
                // separate from those sent to all apps.
                allAppsLists.add(new AppInfo(appInfo));
            }
            AddIconRequest addAllAppIconReuqest = new AddIconRequest(
                    21, LauncherMessage.Target.ALLAPPS);
            addAllAppIconReuqest.setItems(list);
            addAllAppIconReuqest.setCaller("installComponent");
            ResponsibilityChainManager.getInstance().sendRequest(addAllAppIconReuqest);

            WidgetMessage addWorkspaceMessage = new WidgetMessage(
                    2, LauncherMessage.Target.WORKSPACE);
            addWorkspaceMessage.setItems(null, allAppsLists, false);
            addWorkspaceMessage.setCaller("installComponent");
            ResponsibilityChainManager.getInstance().sendRequest(addWorkspaceMessage);
        }

        LauncherModel model = LauncherModel.getInstance(context);
        if (LauncherSpecialConstants.DEFORM_COMPONENT.equals(componentName)) {
            model.changeSwitchSetting("pref_show_deform", 1);
        } else if (LauncherSpecialConstants.UP_SLIDE_COMPONENT.equals(componentName)) {
            model.changeSwitchSetting("pref_show_up_slide",1);
        }
    }

    /**
     * Releases the boost requested by postDelayedTask, on the same executor. The main dialog's
     * onShow calls it.
     */
    public final void postRefreshTask() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // should clear last task boostSF
                PerformanceManager.getInstance().release();
            }
        });
    }

    /**
     * Reports the menu removal when isReport is set, then sends a new list through
     * sendDeleteRequest, so the message does not hold the caller's list.
     */
    public final void requestDelete(final List<ItemInfo2> removeInfos, boolean isReport) {
        if (isReport) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppUninstallMenu(
                    LauncherEnvironmentManager.getInstance().isDrawerStyle(), removeInfos);
        }
        ArrayList<ItemInfo2> appListRecords = new ArrayList<>(removeInfos);
        sendDeleteRequest(appListRecords, isReport);
    }

    /**
     * 卸载或移除应用后，进行相应的工作
     *
     * @param removeInfos 移除的对象集合
     * @param isReport    是否上报
     */
    public final void finishUninstall(final List<ItemInfo2> removeInfos, boolean isReport,boolean isResetViews) {
        // Removes items from the launcher only, with no package deletion. It sends the delete
        // request, reports success, optionally resets the selection views and plays the delete
        // sound. A null list only logs.
        if (removeInfos == null) {
            Logger.error(TAG, " remove info is null");
            return;
        }

        requestDelete(removeInfos, isReport);

        if (callback != null) {
            callback.onUninstallResult(true);
            callback = null;
        }

        if (isResetViews){
            // The same steps as clearSelectionState, except for the listener notification.
            MultiPickManager.getInstance().clearPickedItems(false);
            LauncherMessage fMessage = new LauncherMessage(
                    32, LauncherMessage.Target.THUMBNAIL);
            ResponsibilityChainManager.getInstance().sendRequest(fMessage);
            LauncherMessage fMessageForMenu = new LauncherMessage(
                    32, LauncherMessage.Target.MENU);
            ResponsibilityChainManager.getInstance().sendRequest(fMessageForMenu);
        }

        RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
        ringtonePlayer.playDeleteSound(context);
    }

    /**
     * True comes from a positive button, a removal without dialog or uninstallItems' confirm
     * state. Cancel, dismissal and an empty uninstallItems call report false.
     */
    public interface UninstallCallback {
        /**
         * 用户在卸载对话框选择后返回的结果
         * @param result true 卸载或删除，false不卸载
         */
        void onUninstallResult(boolean result);
    }

    // ------------------------------------------------------------------ names the callers use

    public static volatile AppRemoveManager instance;

    /** The manager of the launcher's drop targets, made on first use. */
    public static AppRemoveManager getInstance() {
        // Double-checked locking on the volatile field: the outer check skips the lock after
        // creation. The inner check stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (AppRemoveManager.class) {
                if (instance == null) {
                    instance = new AppRemoveManager(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /** The user confirmed (or declined) the system uninstall request of the pending batch. */
    public boolean uninstallConfirmed = false;

    /**
     * Only stored here. handleUninstallResult passes it to the callback and does not reset it, so
     * it holds until set again.
     */
    public void setUninstallConfirmed(boolean confirmed) {
        uninstallConfirmed = confirmed;
    }

    /** Runs the confirmed uninstall of the items, as the dialog's positive button does. */
    public void uninstallItems(DialogInterface dialog, List<ItemInfo2> removeInfos, boolean isReport) {
        // A null or empty list reports false at once and opens nothing. Otherwise it takes the
        // same path as the main dialog's positive button, without the verification split.
        if (removeInfos == null || removeInfos.isEmpty()) {
            dismissCallback(false);
            return;
        }
        confirmUninstall(dialog, removeInfos, isReport);
    }

    /** The uninstall request came back without removing anything: the pending state ends. */
    public void handleUninstallResult() {
        // Ends the pending state and reports the stored uninstallConfirmed to the callback, if one
        // is still set.
        clearUninstallPending();
        dismissCallback(uninstallConfirmed);
    }
}
