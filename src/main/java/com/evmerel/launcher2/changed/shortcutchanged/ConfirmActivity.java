/*
 * Handles a pin request carried by the launch intent, either pinning an app widget straight away
 * or deciding whether a requested shortcut may be placed on the home screen. onCreate parses the
 * request and sends widget requests to createAppWidget. Shortcut requests go to addShortcut at
 * once when hasPermission passes. Otherwise queryPermission reads the stored permission on a
 * background executor, and the result on the UI thread leads to adding, refusing, or a prompt
 * dialog with a countdown. The dialog buttons and the countdown write the stored permission and
 * set the forbidden flags, which the dismiss listener reads to add the shortcut or show an error.
 * The fields permission, forbidden and countdown are written and read across the background, timer
 * and UI threads.
 */
package com.evmerel.launcher2.changed.shortcutchanged;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.workspace.table.AttributeTable;
import app.workspace.table.TableManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission.ShortcutPermissionAdapter;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import com.torviria.widget.button.VButton;

import app.collection.VersionedList;
import app.collection.VersionedSparseArray;

import app.uninstall2.AppExecutors;
import app.toast.ToastUtil;
import app.clone.CloneAppManager;
import app.shortcut.ShortcutChangedManager;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.widget.PendingAddWidgetInfo;
import app.launcher.LauncherModel;
import launcher.shortcut.ShortcutAuthority;
import launcher.shortcut.ShortcutPermissionManager;
import compat.reflection.ShortcutInfoReflection;
import icon.IconProcessUtil;
import dialog.VDialog;
import dialog.DialogBuilder;
import sysutil.SystemServices;
import log2.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于Compat的桌面快捷方式申请界面
 *
 */
public class ConfirmActivity extends Activity {
    private static final String TAG = "Launcher.ConfirmActivity";
    /**
     * Built only on the prompt path; its button listeners are attached in the show listener, and
     * the dismiss listener decides the outcome.
     */
    private VDialog dialog;
    private Context context;
    private Handler handler;
    private ImageView iconView;
    private TextView titleView;
    private VButton positiveButton;
    private VButton neutralButton;
    private VButton negativeButton;
    /**
     * Read by the dismiss listener, where true means refuse. It is set to true when the prompt is
     * built, so any dismissal without an accepting choice refuses. The positive and neutral
     * buttons clear it; the negative button and the countdown expiry set it.
     */
    private boolean forbidden;
    /**
     * Set only by specialListener, the permission 18 variant of the negative button; it also makes
     * the dismiss listener refuse.
     */
    private boolean forbiddenForever;
    /**
     * Parsed from the launch intent in onCreate. Later calls to getRequestType and accept rely on
     * it being non-null, so the activity finishes early when it is null.
     */
    private PinItemRequestCompat pinItemRequest;
    private ShortcutInfo shortcutInfo;

    /**
     * Value from queryPermission, -1 when no matching row was found. It is written on the executor
     * thread and read on the UI thread, in the button setup and in every data report.
     */
    private int permission;
    /**
     * Created together with the prompt and scheduled only when the dialog is shown. cancelTimer
     * nulls it, so a second cancel does nothing.
     */
    private Timer timer;
    /**
     * Copied from the shortcut extras in addShortcut and forwarded in the install intent. It keeps
     * its previous value when the shortcut has no extras.
     */
    private String createMode = "";
    // 倒计时总时长 6s
    private int countdown = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate...");

        // A null request means nothing usable was found in the intent, so the user gets the error
        // toast and the activity closes before any other field is set.
        pinItemRequest = PinItemRequestCompat.fromIntent(getIntent());
        if (pinItemRequest == null) {
            Logger.d(TAG, "try to add shortcut, but extra is null");
            Toast.makeText(ConfirmActivity.this, getString(R.string.add_shortcut_dialog_error),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        context = ConfirmActivity.this;
        // Bound to the main looper so the delayed dialog show runs on the UI thread. onDestroy
        // removes its pending callbacks.
        handler = new Handler(Looper.getMainLooper());

        // The widget path is taken only when provider info exists and the request type is 2. The
        // boolean result of createAppWidget is ignored, and the activity finishes either way.
        AppWidgetProviderInfo appWidgetInfo = pinItemRequest.getAppWidgetInfo(context);
        if (appWidgetInfo != null && pinItemRequest.getRequestType() == 2) { // pin app widget
            createAppWidget(appWidgetInfo);
            finish();
            return;
        }

        // add shortcut

        shortcutInfo = pinItemRequest.getShortcutInfo();
        // Every shortcut branch below reads shortcutInfo, so a null value is rejected here with a
        // toast and finish.
        if (shortcutInfo == null) {
            Toast.makeText(ConfirmActivity.this,
                    getResources().getString(R.string.add_shortcut_dialog_error),
                    Toast.LENGTH_SHORT).show();
            Logger.e(TAG, "try to add shortcut, but shortcutInfo is null");
            finish();
            return;
        }
        // A positive local check skips both the database query and the dialog.
        if (hasPermission()) {
            addShortcut();
        } else {
            // The flags are reset before the asynchronous query, so stale values cannot decide a
            // later dismissal.
            forbidden = false;
            forbiddenForever = false;
            // queryPermission reads a content provider, so it runs on the executor. The UI work is
            // posted back with runOnUiThread.
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    permission = queryPermission();
                    Logger.d(TAG, "permission : " + permission);
                    // For this package a missing row (-1) triggers an insert of the app into the
                    // drawer table and a second query. If the row is still missing, 2 is used, so
                    // the user is prompted instead of refused.
                    if (permission == -1 && "com.tencent.mm".equals(
                            shortcutInfo.getPackage())) { // 添加微信的限制信任应用
                        addWechatToAttributeTable();
                        permission = queryPermission();
                        if (permission == -1) {
                            permission = 2;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 1, 2 and 18 lead to the prompt, and 18 also changes the negative
                                // button. 16 and 17 set the authority and then add. Any other
                                // value except -1 adds directly, and -1 refuses.
                                if (permission == 1
                                        || permission == 2
                                        || permission == 18) {
                                    // 上报立即询问或者弹窗拦截
                                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                            .reportShortcutPermission(shortcutInfo.getPackage(),
                                                    permission, shortcutInfo.getUserHandle().toString(),
                                                    "3");
                                    LayoutInflater layoutInflater = getLayoutInflater();
                                    View view = layoutInflater.inflate(
                                            R.layout.dialog_add_shortcut, null);
                                    iconView = (ImageView) view.findViewById(R.id.icon);
                                    titleView = (TextView) view.findViewById(R.id.title);
                                    timer = new Timer();
                                    // Defaults to refusal so that the outcome is a refusal unless
                                    // a button clears this flag.
                                    forbidden = true;

                                    String title = context.getString(R.string.add_shortcut_dialog_title,
                                            shortcutInfo.getTitle());

                                    // The icon is read through ShortcutInfoReflection. A null icon
                                    // takes the else branch, which shows an error, reports with
                                    // tag "2" and finishes without showing a dialog.
                                    Icon packageIcon = ShortcutInfoReflection.getIcon(shortcutInfo);

                                    if (packageIcon != null) {
                                        Bitmap bitmap = IconProcessUtil.redrawIconBySystem(context,
                                                shortcutInfo.getPackage(),
                                                shortcutInfo.getActivity().toString(),
                                                packageIcon.loadDrawable(context),
                                                true);
                                        iconView.setImageBitmap(bitmap);
                                        titleView.setText(title);

                                        // 横屏时调整标题的下边距
                                        if (getResources().getConfiguration().orientation
                                                == Configuration.ORIENTATION_LANDSCAPE) {
                                            LinearLayout.LayoutParams titleParams =
                                                    (LinearLayout.LayoutParams) titleView.getLayoutParams();

                                            titleParams.bottomMargin =
                                                    getResources().getDimensionPixelSize(
                                                            R.dimen.shortcut_add_confirm_title_margin_bottom);
                                            titleView.setLayoutParams(titleParams);
                                        }

                                        // The buttons are created with null listeners. The real
                                        // listeners are set in onShow, because
                                        // AlertDialog.getButton returns the buttons only once the
                                        // dialog exists. A listener set directly on the button
                                        // replaces the default dismiss-on-click, so each listener
                                        // calls dismiss itself. setCancelable(false) blocks
                                        // dismissal with the back key.
                                        dialog = new DialogBuilder(
                                                ConfirmActivity.this, -1).setView(view)
                                                .setPositiveButton(context.getResources().getString(
                                                        R.string.close), null)
                                                .setNegativeButton(context.getResources().getString(
                                                        R.string.launcher_permissions_no), null)
                                                .setNeutralButton(context.getResources().getString(
                                                        R.string.launcher_permissions_no_all), null)
                                                .setCancelable(false)
                                                .create();

                                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface dialogInterface) {
                                                positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                                negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                                                positiveButton.setOnClickListener(positiveListener);
                                                neutralButton.setOnClickListener(neutralListener);

                                                // For permission 18 the negative button gets another
                                                // label and specialListener, which stores 1 instead
                                                // of 2 and sets forbiddenForever.
                                                if (permission == 18) {
                                                    negativeButton.setText(context.getResources().getString(
                                                            R.string.launcher_permissions_no_game));
                                                    negativeButton.setOnClickListener(specialListener);
                                                } else {
                                                    negativeButton.setOnClickListener(negativeListener);
                                                }
                                            }
                                        });
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Either flag set means refusal: an error toast and
                                                // finish. Otherwise addShortcut runs, and it
                                                // finishes on its own.
                                                if (forbidden || forbiddenForever) {
                                                    Logger.d(TAG, "add short fail mForbidden " + forbidden +
                                                            " mForbiddenForever " + forbiddenForever);
                                                    Toast.makeText(ConfirmActivity.this,
                                                            getResources().getString(R.string.add_shortcut_dialog_error),
                                                            Toast.LENGTH_SHORT).show();
                                                    finish();
                                                } else {
                                                    addShortcut();
                                                }

                                                // Stops the countdown once the outcome is decided,
                                                // so the timer cannot dismiss the dialog again or
                                                // change its label.
                                                cancelTimer();
                                            }
                                        });

                                        // The dialog appears 300 ms later, and the timer starts at
                                        // that moment with no delay and a 1000 ms period.
                                        // onDestroy removes this callback if the activity ends
                                        // first.
                                        if (handler != null) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.d(TAG, "start to show dialog");
                                                    dialog.show();
                                                    timer.schedule(timerTask, 0, 1000);
                                                }
                                            }, 300);
                                        }
                                    } else {
                                        Logger.d(TAG, "add short fail packageIcon is null");
                                        Toast.makeText(ConfirmActivity.this,
                                                getResources().getString(R.string.add_shortcut_dialog_error),
                                                Toast.LENGTH_SHORT).show();
                                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                                .reportShortcutPermission(shortcutInfo.getPackage(),
                                                        permission, shortcutInfo.getUserHandle().toString(),
                                                        "2");
                                        finish();
                                    }
                                } else if (permission != -1) { // 不需要处理的数据，直接添加
                                    // 16 and 17 set the shortcut authority to 0 and 1 before
                                    // adding. The stored per-package value is not changed here.
                                    if (permission == 16) {
                                        ShortcutPermissionManager.getInstance().setShortcutAuthority(0);
                                    } else if (permission == 17) {
                                        ShortcutPermissionManager.getInstance().setShortcutAuthority(1);
                                    }
                                    addShortcut();
                                } else {
                                    Logger.d(TAG, "add short fail mPermission " + permission);
                                    Toast.makeText(ConfirmActivity.this,
                                            getResources().getString(R.string.add_shortcut_dialog_error),
                                            Toast.LENGTH_SHORT).show();
                                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                            .reportShortcutPermission(shortcutInfo.getPackage(),
                                                    permission, shortcutInfo.getUserHandle().toString(),
                                                    "1");
                                    finish();
                                }
                            } catch (Exception e) {
                                Toast.makeText(ConfirmActivity.this,
                                        getResources().getString(R.string.add_shortcut_dialog_error),
                                        Toast.LENGTH_SHORT).show();
                                Logger.e(TAG, "oncreate, exception happen:", e);
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores 0 for the package, sets the authority to 0 and clears forbidden, so the dismissal
     * adds the shortcut.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            forbidden = false;
            ShortcutPermissionAdapter.updateShortcutPermission(context, shortcutInfo.getPackage(), 0);
            ShortcutPermissionManager.getInstance().setShortcutAuthority(0);
            dialog.dismiss();
        }
    };

    /**
     * Stores 2 for the package but clears forbidden, so this request still adds the shortcut. This
     * is also the button that shows the countdown label.
     */
    private View.OnClickListener neutralListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            forbidden = false;
            ShortcutPermissionAdapter.updateShortcutPermission(context, shortcutInfo.getPackage(), 2);
            ShortcutPermissionManager.getInstance().setShortcutAuthority(2);
            dialog.dismiss();
        }
    };

    /**
     * Stores 2 for the package and sets forbidden, so the dismissal refuses the request.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            forbidden = true;
            ShortcutPermissionAdapter.updateShortcutPermission(context, shortcutInfo.getPackage(), 2);   // 拦截
            ShortcutPermissionManager.getInstance().setShortcutAuthority(2);
            dialog.dismiss();
        }
    };

    /**
     * Stores 1 for the package and sets forbiddenForever. forbidden is already true from the
     * prompt setup, so the dismissal refuses.
     */
    private View.OnClickListener specialListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            forbiddenForever = true;
            ShortcutPermissionAdapter.updateShortcutPermission(context, shortcutInfo.getPackage(), 1);
            ShortcutPermissionManager.getInstance().setShortcutAuthority(1);
            dialog.dismiss();
        }
    };

    /**
     * Runs on the Timer thread once a second. Starting at 6, the label shows 6, 5, 4, 3, 2, 1 and
     * 0. On the tick where countdown is 0, about 6 s after the show, it stores 2, sets forbidden
     * on the UI thread and dismisses, and the result is a refusal.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The permission writes happen on the timer thread itself. Only the flag change and
            // the dismiss are posted to the UI thread.
            if (countdown <= 0) {
                // 默认关闭
                ShortcutPermissionAdapter.updateShortcutPermission(context, shortcutInfo.getPackage(), 2);
                ShortcutPermissionManager.getInstance().setShortcutAuthority(2);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "timer run, dismiss dialog");
                        forbidden = true;
                        dialog.dismiss();
                    }
                });
            }

            // The label is updated on every tick, including the final one. getQuantityString picks
            // the plural form from countdown and also formats countdown into the text.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        neutralButton.setText(context.getResources().getQuantityString(
                                R.plurals.shortcut_permission_dialog_btn_40597_tips,
                                countdown, countdown));
                    } catch (Exception e) {
                        Logger.e(TAG, "mTimerTask", e);
                    }
                }
            });

            countdown--;
        }
    };

    /**
     * 在权限数据表中添加微信
     */
    private void addWechatToAttributeTable() {
        Logger.d(TAG, "wechat permission error : ");

        // The inserted row is built from an in-memory item that matches this package with type 30.
        // It is taken from the all-apps list in drawer layout style and from the workspace item
        // cache otherwise. The search stops at the first match.
        AttributeTable drawerTable = TableManager.getDrawerTable();
        ContentValues shortcut = new ContentValues();
        ContentResolver resolver = context.getContentResolver();

        ItemInfo2 wechatItem = null;

        if (LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
            VersionedList<com.evmerel.launcher2.data.info.AppInfo> appItems = LauncherModel.getInstance(
                    LauncherApplication.getInstance()).getAllAppViewItemList();
            for (int i = 0; i < appItems.size(); ++i) {
                com.evmerel.launcher2.data.info.AppInfo item = appItems.get(i);
                if (item == null) {
                    continue;
                }

                String packageName = item.getPackageName3();

                if ("com.tencent.mm".equals(packageName) &&
                        item.getType() == 30) {
                    Logger.d(TAG, "drawerLayoutStyle add wechat into attributeTable : ");

                    wechatItem = item;
                    break;
                }
            }
        } else {
            // workspace icon
            VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(
                    LauncherApplication.getInstance()).getItemCache();
            int len = itemCache.size();
            for (int i = 0; i < len; ++i) {
                ItemInfo2 item = itemCache.valueAt(i);
                if (item == null) {
                    continue;
                }

                String packageName = item.getPackageName3();

                if ("com.tencent.mm".equals(packageName) &&
                        item.getType() == 30) {
                    Logger.d(TAG, " add wechat into attributeTable : ");

                    wechatItem = item;
                    break;
                }
            }
        }

        // Without a matching item nothing is inserted, so the following queryPermission still
        // returns -1 and the caller falls back to 2.
        if(wechatItem == null){
            Logger.e(TAG, " item not exist ");
            return;
        }

        try {
            // filterValues fills the column values for the drawer table. The item's _id is
            // replaced with drawerTable.getId() before the insert. Insert failures are only
            // logged.
            wechatItem.filterValues(context, shortcut, drawerTable);
            shortcut.remove("_id");
            shortcut.put("_id", drawerTable.getId());
            resolver.insert(drawerTable.getUri(), shortcut);
        } catch (Exception exception) {
            Logger.e(TAG, "add wechat into attributeTable  exception:", exception);
        }
    }

    /**
     * Called both from the dismiss listener and from onDestroy. Nulling the timer makes the second
     * call cancel only the task.
     */
    private void cancelTimer() {
        timerTask.cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 创建桌面小部件
     */
    public boolean createAppWidget(AppWidgetProviderInfo appWidgetProviderInfo) {
        // Simple style never accepts widgets; the user gets a toast and the method returns false.
        if (LauncherEnvironmentManager.getInstance().isSimpleStyle()) {
            ToastUtil.showToast(LauncherApplication.getContext(),R.string.add_widget_error);
            Logger.d(TAG, "createAppWidget SimpleStyle");
            return false;
        }

        // Needs a running Launcher instance for its widget manager. Without one, or with null
        // provider info, the method returns false.
        if (Launcher.getInstance() != null) {
            Logger.d(TAG, "createAppWidget for pin app widget start");
            if (appWidgetProviderInfo != null) {
                try {
                    // The provider must be non-null, and either its package must be in
                    // widgetHostAppPackages or its component in thirdPartyWidgetReceivers.
                    // Anything else returns false without adding a widget.
                    if (appWidgetProviderInfo.provider == null
                            || !(LauncherSpecialConstants.widgetHostAppPackages.contains(appWidgetProviderInfo.provider.getPackageName())
                            || LauncherSpecialConstants.thirdPartyWidgetReceivers.contains(appWidgetProviderInfo.provider))) {
                        Logger.debugWithCallers(TAG, "createAppWidget result failed not in whitelist for provider" + appWidgetProviderInfo.provider);
                        return false;
                    }
                    // Builds a LauncherAppWidgetInfo from the pending info and its preview, parses
                    // the provider metadata, and adds the widget through the launcher's widget
                    // manager.
                    PendingAddWidgetInfo pendingAddWidgetInfo = new PendingAddWidgetInfo(appWidgetProviderInfo, null, null);
                    LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo();
                    widgetInfo.setPreviewBitmap(pendingAddWidgetInfo.getPreviewBitmap());
                    widgetInfo.setProviderInfo(pendingAddWidgetInfo.getProviderInfo());
                    widgetInfo.applyFrom(widgetInfo, pendingAddWidgetInfo);
                    LauncherAppWidgetManager appWidgetManager = Launcher.getInstance().getLauncherAppWidgetManager();
                    widgetInfo.parseProviderMetadata();
                    appWidgetManager.addAppWidget(widgetInfo, "ConfirmActivity");
                    // The bundle carries the provider and the id read back after addAppWidget.
                    // pinItemRequest.accept is called while the log message is built, so it runs
                    // on every successful pass and its result is only logged.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "launcher");
                    bundle.putParcelable("provider", appWidgetProviderInfo.provider);
                    bundle.putInt("appWidgetId", widgetInfo.getWidgetId());
                    Logger.debugWithCallers(TAG, "createAppWidget result " + pinItemRequest.accept(bundle) + ",appwidgetId " + widgetInfo.getWidgetId() + ",provider" + appWidgetProviderInfo.provider);
                } catch (Exception e) {
                    Logger.debugWithCallers(TAG, "createAppWidget for pin app widget error, " + e.getMessage());
                    // Any failure while adding or accepting returns false. The caller finishes the
                    // activity regardless.
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 创建桌面快捷方式
     */
    public void addShortcut() {
        // Only request type 1 is installed. Other types get a toast and a report tagged "4", and
        // still reach finish.
        if (pinItemRequest.getRequestType() == 1) {
            Logger.d(TAG, "add shortcut...");

            try {
                ShortcutInfoCompat shortcutInfo2 = new ShortcutInfoCompat(shortcutInfo);

                Intent intent = shortcutInfo2.createDeepShortcutIntent();

                // The long label is used when it is non-empty. For example, an empty long label
                // with short label "Scan" gives "Scan".
                CharSequence label = shortcutInfo.getLongLabel();
                if (TextUtils.isEmpty(label)) {
                    label = shortcutInfo.getShortLabel();
                }
                android.graphics.drawable.Icon myIcon = ShortcutInfoReflection.getIcon(shortcutInfo);
                // A null icon is only logged and is still put into the intent as the icon extra.
                if (myIcon == null) {
                    Logger.w(TAG, "Icon is null !");
                }
                BaseBundle extras = shortcutInfo.getExtras();
                if (extras != null) {
                    Object ob = extras.get("EXTRA_CREATE_MODE");
                    if (ob instanceof String) {
                        createMode = (String)ob;
                    } else {
                        createMode = "";
                    }
                }

                // 组织安装快捷方式的intent, 并安装快捷方式
                Intent i = new Intent();
                // The install intent is addressed to the shortcut's activity and package and
                // carries the name, icon, deep shortcut intent and create mode.
                i.setComponent(shortcutInfo2.getActivity()).setPackage(shortcutInfo2.getPackage());
                i.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
                i.putExtra(Intent.EXTRA_SHORTCUT_ICON, myIcon);
                i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                i.putExtra("EXTRA_CREATE_MODE", createMode);
                try {
                    // The original pin request parcelable from the launch intent is copied into
                    // the install intent. If reading it fails, a toast is shown, but the install
                    // still proceeds without it.
                    i.putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, (Parcelable) ConfirmActivity.this.getIntent().getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST));
                } catch (Exception e) {
                    Toast.makeText(ConfirmActivity.this, getResources().getString(R.string.add_shortcut_dialog_error),
                            Toast.LENGTH_SHORT).show();
                    Logger.d(TAG, " getParcelableExtra err " + e);
                }

                // 若为应用分身，加入额外的标识
                Intent cloneIntent;
                // When the shortcut's user id equals the clone user id, CloneAppManager adds its
                // extras to the intent; otherwise the intent is used as it is.
                if (ShortcutInfoReflection.getUserId(shortcutInfo) == CloneAppManager.getInstance()
                        .getCloneUserId(ConfirmActivity.this)) {
                    cloneIntent= CloneAppManager.getInstance().putCloneExtras(i);
                } else {
                    cloneIntent= i;
                }
                // 安装快捷方式
                ShortcutChangedManager.getInstance().installShortcut(ConfirmActivity.this, cloneIntent, pinItemRequest);
            } catch (Exception e) {
                // Any exception while building or installing shows a toast and reports the
                // exception text, and then falls through to finish.
                Toast.makeText(ConfirmActivity.this, getResources().getString(R.string.add_shortcut_dialog_error),
                        Toast.LENGTH_SHORT).show();
                VCodeDataReport.getInstance(LauncherApplication.getInstance())
                        .reportShortcutPermission(shortcutInfo.getPackage(), permission,
                                shortcutInfo.getUserHandle().toString(), e.toString());
                Logger.e(TAG, "add shortcut exception : ", e);
            }
        } else {
            Toast.makeText(ConfirmActivity.this, getResources().getString(R.string.add_shortcut_dialog_error),
                    Toast.LENGTH_SHORT).show();
            Logger.d(TAG, "add shortCut requestType " + pinItemRequest.getRequestType());
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportShortcutPermission(shortcutInfo.getPackage(), permission,
                            shortcutInfo.getUserHandle().toString(), "4");
        }

        // Reached on every branch, so the activity always closes after an attempt to add.
        finish();
    }

    /**
     * 从数据库查找快捷方式的权限
     *
     * @return 干预权限。
     */
    private int queryPermission() {
        // Scans drawer table rows with itemType 30 and unflattens each intent column into a
        // ComponentName. The first row whose component equals the shortcut's activity returns its
        // shortcutPermission. A null cursor, no match or any exception gives -1.
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            final ComponentName name = shortcutInfo.getActivity();

            // 查询所有真实应用的 intent 数据，进行比对
            String selection = " itemType = ?";
            String[] selectionArgs = new String[]{String.valueOf(30)};

            //遍历应用
            AttributeTable attributeTable = TableManager.getDrawerTable();
            cursor = resolver.query(attributeTable.getUri(), null, selection, selectionArgs, null);
            if (cursor == null) {
                Logger.w(TAG, "c == null");
                return -1;
            }

            // getColumnIndexOrThrow throws when a column is missing. The catch below turns that
            // into -1.
            final int intentIndex = cursor.getColumnIndexOrThrow("intent");
            final int permissionIndex = cursor.getColumnIndexOrThrow("shortcutPermission");

            //循环查询一遍
            while (cursor.moveToNext()) {
                String intentDescriptor = cursor.getString(intentIndex);
                ComponentName component = ComponentName.unflattenFromString(intentDescriptor);
                // Rows whose intent text does not unflatten into a component are skipped; logging
                // of them depends on Logger.isLogCtrl.
                if (component == null) {
                    if (Logger.isLogCtrl) {
                        Logger.w(TAG, "can get component from intent description : " + intentDescriptor);
                    }
                    continue;
                }

                if (component.equals(name)) {
                    return cursor.getInt(permissionIndex);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "getItemInfo exception.");
        } finally {
            // Closed in finally, so the early return from a match also releases the cursor.
            LauncherUtilities.closeQuietly(cursor);
        }

        return -1;
    }

    /**
     * 系统应用没有权限限制
     * 非系统应用，在权限数据库中有数据，且跟请求程序一致时，才自动添加。
     */
    public boolean hasPermission() {
        // A ShortcutAuthority value of 0 for the package grants the shortcut at once.
        final String pkgName = shortcutInfo.getPackage();
        int perm = ShortcutAuthority.getInstance().getPermission(pkgName);
        if (perm == 0) {
            return true;
        }

        // System apps and packages flagged by isNewFeatureDemoPackage are granted. For other apps,
        // a custom-type policy whitelist can also grant.
        if (LauncherUtilities.isSystemApp(pkgName) ||
                LauncherSpecialConstants.isNewFeatureDemoPackage(pkgName)) {
            return true;
        } else {
            if (PolicyStateChangeReceiver.hasCustomType()
                    && PolicyStateChangeReceiver.getInstance().isInPermissionWhiteList(pkgName)) {
                Logger.d(TAG, "hasPermissionForShortcutFragment custom type. app in permission white list! " + pkgName);
                return true;
            }
        }

        final PackageManager packageManager = SystemServices.getPackageManager();
        // This local shadows the field, so the lines below use this.shortcutInfo when they need
        // the platform ShortcutInfo.
        final ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat(this.shortcutInfo);

        final Intent intent;
        // With the feature flag on, the intent is cut down to its filter fields, and the
        // launcher's deep shortcut category is removed before resolving.
        if (LauncherUtilities.isFeatureFlagM()) {
            intent = shortcutInfo.createDeepShortcutIntent().cloneFilter();
            intent.removeCategory("com.evmerel.launcher2.DEEP_SHORTCUT");
        } else {
            intent = shortcutInfo.createDeepShortcutIntent();
        }
        // resolveActivity may return null. The null checks below then make every candidate fail,
        // and the method returns false.
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        //可见名称，使用长标签。
        CharSequence title = this.shortcutInfo.getLongLabel();
        //应用分身判断
        boolean isCloneUser = ShortcutInfoReflection.getUserId(this.shortcutInfo) == CloneAppManager.getInstance().getCloneUserId(ConfirmActivity.this);
        // For the clone user the expected title is the clone form of the long label, and the
        // expected item type below becomes 31 instead of 30.
        if (isCloneUser) {
            title = CloneAppManager.getInstance().getCloneTitle(title);
        }
        // Grants only when the item cache holds an AppInfo of the same package with the expected
        // type. Its component class must also equal the resolved activity name and its title must
        // equal the expected title. Otherwise the method returns false.
        VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(
                LauncherApplication.getInstance()).getItemCache();
        int len = itemCache.size();
        String packageName = pkgName;
        for (int i = 0; i < len; ++i) {
            ItemInfo2 item = itemCache.valueAt(i);
            if (item instanceof com.evmerel.launcher2.data.info.AppInfo) {
                com.evmerel.launcher2.data.info.AppInfo appInfo = (com.evmerel.launcher2.data.info.AppInfo) item;
                String itemPackageName = appInfo.getPackageName3();
                if (packageName.equals(itemPackageName)) {
                    String itemName = appInfo.getTitle() == null ? "" : appInfo.getTitle().toString();
                    //应用分身状态码
                    int targetItemType = isCloneUser ? 31 : 30;
                    if (appInfo.getType() == targetItemType && appInfo.getComponent2() != null &&
                            resolveInfo != null && resolveInfo.activityInfo != null &&
                            resolveInfo.activityInfo.name != null &&
                            resolveInfo.activityInfo.name.equals(appInfo.getComponent2().getClassName())
                            && itemName.equals(title)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();

        // 释放handler
        if (handler != null) {
            // Drops the pending dialog show so it cannot run after destruction. Nulling the
            // handler makes a repeated destroy skip this step.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Stops the countdown so the TimerTask cannot touch the dialog or the stored permission
        // after the activity is gone.
        cancelTimer();
        Logger.d(TAG, "onDestroy, close timer");
    }

    /**
     * 当发生转场异常时进行上报。
     */
    public boolean onTransparentWindowException(Bundle bundle) {
        // Passes the bundle, the current Launcher instance and this class's simple name to the
        // data report, and returns the report's result.
        final VCodeDataReport report = VCodeDataReport.getInstance(LauncherApplication.getInstance());
        return report.reportTransparentWindowException(bundle, Launcher.getInstance(),
                getClass().getSimpleName());
    }
}
