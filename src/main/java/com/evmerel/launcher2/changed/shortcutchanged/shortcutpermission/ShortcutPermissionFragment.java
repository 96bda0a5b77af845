/*
 * Shows a list of installed apps with each app's shortcut permission, and lets the user filter
 * that list by permission state, jump through it alphabetically and set one permission for every
 * listed app at once. onCreateView builds the views. onActivityCreated then creates a main-thread
 * handler and a background HandlerThread, and queues loadRunnable on it. That runnable calls
 * loadData to build entries and allEntries, then bindAdapter, which creates the adapter and posts
 * the view updates back to the main thread. A bulk change runs from the toolbar popup to a confirm
 * dialog, then to startReload, which saves the permissions on an AppExecutors thread and refreshes
 * the list through the Launcher handler.
 */
package com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.torviria.widget.components.indexbar.VThumbSelector;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.spinner.VSpinner;
import com.torviria.widget.toolbar.VToolbar;

import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dialog.VDialog;
import dialog.DialogBuilder;

import spinner.BaseListAdapter;
import spinner.OnSpinnerItemSelectedListener;

import app.launcher.LauncherModel;

import app.uninstall2.AppExecutors;

import app.iconcache.IconCache;

import icon.IconProcessUtil;

import app.nightmode.NightModeHelper;

import launcher.shortcut.ShortcutAuthority;
import launcher.shortcut.ShortcutData;

import dropdown.DropDownItem;

import app.collection.VersionedList;

import sysutil.SystemServices;

import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import app.util3.AlphabetUtils;
import app.util3.LauncherSpecialConstants;

public class ShortcutPermissionFragment extends Fragment {
    private static final String TAG = "ShortcutPermissionFragment";
    public Context context;
    /**
     * Created in onActivityCreated on the thread running that callback, so runnables posted here
     * touch views on the main thread.
     */
    public Handler uiHandler = null;
    /**
     * Background thread that runs loadRunnable; onDestroy quits it.
     */
    public HandlerThread taskThread = null;
    public Handler taskHandler = null;
    public PinnedHeaderListView listView;
    public LayoutInflater layoutInflater;
    public VProgressBar loadingView;
    public TextView emptyTextView;
    public ImageView emptyImageView;
    public TextView statusText;
    public View headerView;
    public VSpinner spinner;
    public VToastThumb thumbSelector;
    public VToolbar toolbar;
    public float headerOffset = 0f;
    /**
     * Rows currently shown. filterByStatus clears and refills this same list from allEntries
     * instead of swapping in a new list.
     */
    public ArrayList<ShortcutData> entries;
    /**
     * Unfiltered rows that every status filter draws from; loadData appends to it.
     */
    public ArrayList<ShortcutData> allEntries = new ArrayList<>();
    public List<String> titles;
    public List<String> titleDescriptions;
    /**
     * Four counts, one per spinner title, read to build the "title（count）" labels; static, so
     * every instance of this fragment shares them.
     */
    public static int[] sectionCounts = new int[4];
    public ShortcutPermissionAdapter adapter;
    public VListPopupWindow popupWindow;
    /**
     * A nonzero value makes showPermissionDialog skip some choices: 1 skips position 0, 2 skips
     * position 1, 3 skips both.
     */
    public int dialogMode;
    /**
     * Keyed by list position: the height of the first visible child, its top, and the cumulative
     * scroll offset computed in onScroll.
     */
    public SparseIntArray heightsByPosition = new SparseIntArray(0);
    public SparseIntArray topsByPosition = new SparseIntArray(0);
    public SparseIntArray offsetsByPosition = new SparseIntArray(0);
    public String[] titleArray;
    public BaseListAdapter spinnerBinding;
    /**
     * Last first-visible position recorded while the list had children; onScroll reuses it when
     * the list is empty.
     */
    public int firstVisibleItem;
    /**
     * Spinner index last selected; showPermissionDialog uses it to choose between two message
     * texts.
     */
    public int status;

    /**
     * Runs on the task thread. Loading must finish before binding because bindAdapter hands
     * entries to the adapter. Any exception is caught and logged, so a failed load leaves no
     * adapter instead of ending the thread.
     */
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadData();
                bindAdapter();
            } catch (Exception ex) {
                Logger.error(TAG, "loadAndBind failed:", ex);
            }
        }
    };
    /**
     * The thread is started before getLooper, because HandlerThread only has a looper once it
     * runs. It is stored in taskThread so onDestroy can quit it.
     */
    public final Handler createTaskHandler() {
        taskThread = new HandlerThread(TAG + "-task-loader");
        taskThread.setPriority(Thread.MAX_PRIORITY);
        taskThread.start();
        return new Handler(taskThread.getLooper());
    }

    /**
     * 在ImageView上展示对应的资源
     *
     * @param imageView     在哪个imageView上显示背景图标
     * @param drawableResId 背景资源
     */
    public void setBackgroundRes(ImageView imageView, @DrawableRes int drawableResId) {
        if (imageView == null) {
            Logger.d(TAG, "displayBackgroundRes failed,"
                    + "because the imageview is null!");
            return;
        }
        imageView.setImageResource(drawableResId);
        Drawable bgDrawable = imageView.getDrawable();
        // An animated vector is started after it is set, and onDestroy stops it if it is still
        // running.
        if (bgDrawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) bgDrawable).start();
        }
    }
    /**
     * Called from setAllPermissions once the bulk change has been posted back.
     */
    public final void hideProgress() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Makes the loading indicator visible; startReload calls it before the background work, and
     * hideProgress reverses it.
     */
    public final void hideProgressOrShow() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Called by showPopup right after show(); does nothing when no popup was built.
     */
    public final void ensurePopupList() {
        if (popupWindow != null) {
            popupWindow.getListView();
        }
    }
    /**
     * The popup exists only after initToolbar found a popup view, so without one a tap does
     * nothing.
     */
    private void showPopup(View view) {
        if (popupWindow != null) {
            popupWindow.setAnchorView(view);
            popupWindow.show();
            ensurePopupList();
        }
    }
    /**
     * Popup rows use the same two strings as the dialog titles, so the row position is passed
     * straight to showPermissionDialog as the permission choice.
     */
    private void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        popupWindow.dismiss();
        showPermissionDialog(position);
    }

    /**
     * Prefers the cached launcher icon with a stroke drawn around it. If that yields null, it
     * loads the icon from the package manager and redraws it through IconProcessUtil.
     */
    public final Bitmap loadAppIcon(PackageManager pm, ApplicationInfo applicationInfo, ComponentName componentName) {
        Bitmap itemIcon = BitmapUtils.addStrokeToBitmap(IconCache.getInstance().getCachedIcon(componentName), 2.0F, -1184275);
        if (itemIcon == null) {
            Drawable drawable = applicationInfo.loadIcon(pm);
            itemIcon = IconProcessUtil.redrawIconBySystem(context,
                    applicationInfo.packageName, applicationInfo.className, drawable, true);
        }

        return itemIcon;
    }
    /**
     * Position 0 maps to permission 2 and position 1 to permission 1. Only the rows in the current
     * filtered list are saved, not allEntries. This runs on an AppExecutors thread.
     */
    private void setAllPermissions(final int position) {
        if (entries != null && entries.size() > 0) {
            int perm = position == 0 ? 2 : 1;
            if (adapter != null) {
                for (ShortcutData entity : entries) {
                    adapter.savePermission(entity, perm, false);
                }
            }
        }
        // The refresh and hideProgress go through the Launcher's handler. If the Launcher or its
        // handler is absent, nothing is posted and the progress view stays visible.
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                public void run() {
                    if (entries != null && entries.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Shows the progress first on the calling thread, then moves the saving off it.
     */
    public final void startReload(int position) {
        hideProgressOrShow();
        AppExecutors.execute(() -> setAllPermissions(position));
    }
    /**
     * 取消按钮: 关闭对话框
     *
     * @param dialog alert dialog2
     * @param which  determine whether the clicked button is negative or positive
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * For example, with dialogMode 2 and position 1 the method returns before building anything.
     * Otherwise the title follows position, and the message follows whether status is 0.
     */
    public final void showPermissionDialog(final int position) {
        if (dialogMode != 0) {
            if (dialogMode == 1 && position == 0) {
                return;
            }
            if (dialogMode == 2 && position == 1) {
                return;
            }
            if (dialogMode == 3) {
                return;
            }
        }
        String title;
        String content;
        if (position == 0) {
            title = getString(2131887238);
            if (status == 0) {
                content = getString(2131887240);
            } else {
                content = getString(2131887243);
            }
        } else {
            title = getString(2131887239);
            if (status == 0) {
                content = getString(2131887241);
            } else {
                content = getString(2131887244);
            }
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), -1);
        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(content);
        dialogBuilder.setNegativeButton(2131886427, (dialog, which) -> ShortcutPermissionFragment.dismissDialog(dialog, which));
        dialogBuilder.setPositiveButton(2131886790, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startReload(position);
                // Called with (1, 0, true) for position 0 and (0, 1, true) for position 1. The
                // reload has already been queued by this point.
                adapter.updatePermissionCounts(1 - position, position, true);
                dialog.dismiss();
            }
        });
        VDialog dialog2 = dialogBuilder.create();
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
    }
    /**
     * Needs titleArray set first; onCreateView assigns it before calling this. The loop runs over
     * the shorter of titleArray and sectionCounts, here four entries. A title "X" with count 5
     * gives the label "X（5）" and the description "X（[n2]5）". The counts are read once, at this
     * call.
     */
    public BaseListAdapter bindSpinner(VSpinner spinner) {
        if (spinner == null) {
            Logger.d(TAG, "failed to bindSpinnerItem,because the spinner is null");
            return null;
        }
        titles = new ArrayList<>();
        titleDescriptions = new ArrayList<>();
        int len = Math.min(titleArray.length, sectionCounts.length);
        for (int i = 0; i < len; i++) {
            titles.add(titleArray[i] + "（" + sectionCounts[i] + "）");
            titleDescriptions.add(titleArray[i] + "（[n2]" + sectionCounts[i] + "）");
        }
        // Left padding is set to zero, the right padding is kept, and top and bottom come from
        // dimension resources.
        spinner.setPadding(0, getContext().getResources().getDimensionPixelSize(2131168534), spinner.getPaddingRight(), getContext().getResources().getDimensionPixelSize(2131168533));
        spinner.setHighlightStyle(2);
        // The returned adapter is kept as spinnerBinding and later handed to
        // ShortcutPermissionAdapter.
        return spinner.setEntriesWithValues(this.titles, this.titleDescriptions);
    }

    /**
     * Stores the toolbar even when it is null; every later use checks it.
     */
    public void initToolbar(VToolbar toolbar) {
        this.toolbar = toolbar;
        if (this.toolbar == null) {
            Logger.d(TAG, "initVToolbar error mVToolbar is null");
            return;
        }
        this.toolbar.setTitle(getString(2131886767));
        this.toolbar.D(false);
        this.toolbar.setLeftButtonEnable(true);
        this.toolbar.C(2, 16f);
        this.toolbar.setNavigationIcon(3859);
        // Tapping the title scrolls the list back to the top.
        this.toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // The navigation button closes the hosting activity.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        this.toolbar.setPopupViewDrawable(3861);
        this.toolbar.B(true);
        // The popup view is treated as a TextView and, when present, opens the bulk-permission
        // popup.
        TextView rightView = (TextView) this.toolbar.getPopupView();
        NightModeHelper.disableNightMode(rightView);
        if (rightView != null) {
            initPopupWindow(rightView);
            rightView.setOnClickListener(v -> showPopup(v));
        }
    }
    /**
     * Removing the pending run first means repeated calls leave at most one load queued.
     */
    public final void scheduleLoad() {
        taskHandler.removeCallbacks(loadRunnable);
        taskHandler.post(loadRunnable);
    }
    /**
     * Picks its source from the environment setting: getAppItems when the all-apps list is not
     * used, getAllAppItems otherwise. Each app becomes one row unless it is already present by
     * package name, has type 31, is an excluded or special package, or is an updater package while
     * updaters are hidden.
     */
    public void loadData() {
        ArrayList<ShortcutData> entities = new ArrayList<>();
        HashMap<String, ShortcutData> cacheList = new HashMap<>();
        VersionedList<AppInfo> appList;
        boolean isNeedAddAllApps = !LauncherEnvironmentManager.getInstance().useAllAppsList();
        if (isNeedAddAllApps) {
            appList = LauncherModel.getInstance(context).getAppItems();
        } else {
            appList = LauncherModel.getInstance(context).getAllAppItems();
        }
        PackageManager manager = SystemServices.getPackageManager();
        int itemType;
        if (appList != null) {
            for (int j = 0; j < appList.size(); j++) {
                AppInfo appInfo = appList.get(j);
                if (appInfo != null) {
                    boolean isInvalidApp = LauncherUtilities.isExcludedPackage(appInfo.getPackageName()) || LauncherSpecialConstants.isSpecialPackage(appInfo.getPackageName());
                    boolean filterUpdateAPP = LauncherSpecialConstants.isUpdaterPackage(appInfo.getPackageName()) && LauncherUtilities.shouldHideUpdater();
                    boolean isFolderApp = appInfo.getType() == 31;
                    if (!cacheList.containsKey(appInfo.getPackageName()) && !isFolderApp && !isInvalidApp && !filterUpdateAPP) {
                        ShortcutData entity = new ShortcutData();
                        entity.setPackageName(appInfo.getPackageName());
                        // The title falls back to the package name when the app has no title.
                        entity.setTitle(appInfo.getTitle() != null ? appInfo.getTitle() : appInfo.getPackageName());
                        entity.setIntentUri(AlphabetUtils.toIndexKey(appInfo.getTitle()));
                        // Only authorities 0, 1 and 2 are stored, each with the override bit
                        // added; other values leave the row's default item type.
                        itemType = ShortcutAuthority.getAuthority(appInfo.getAttribute().getShortcutPermission());
                        switch (itemType) {
                            case 0:
                                entity.setItemType(ShortcutAuthority.addOverrideBit(0));
                                break;
                            case 1:
                                entity.setItemType(ShortcutAuthority.addOverrideBit(1));
                                break;
                            case 2:
                                entity.setItemType(ShortcutAuthority.addOverrideBit(2));
                                break;
                        }
                        try {
                            ApplicationInfo info = manager.getApplicationInfo(appInfo.getPackageName(), 0);
                            Bitmap itemIcon = loadAppIcon(manager, info, appInfo.getComponentName());
                            // Rows without an icon are dropped. Only added rows enter cacheList,
                            // so a later item with the same package can still try again.
                            if (itemIcon != null) {
                                entity.setIcon(itemIcon);
                                // The whitelist check runs only when a custom policy type is
                                // active; matching rows start selected.
                                if (PolicyStateChangeReceiver.hasCustomType() && PolicyStateChangeReceiver.getInstance().isInPermissionWhiteList(appInfo.getPackageName())) {
                                    Logger.d(TAG, "loadData " + appInfo.getPackageName() + " is in permission white list!");
                                    entity.setSelected(true);
                                }
                                cacheList.put(entity.getPackageName(), entity);
                                entities.add(entity);
                            } else {
                                Logger.d(TAG, "headerListViewItemEntity itemIcon is  null " + appInfo.getTitle());
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.e(TAG, "" + e);
                        }
                    }
                }
            }
        }
        // entries takes the new list, while allEntries is appended to rather than replaced.
        entries = entities;
        allEntries.addAll(entities);
    }
    /**
     * Spinner index to filter: 0 shows all rows, 1 shows permission 0, 2 shows permission 2, and 3
     * shows permission 1, each compared with the override bit added. Before loadData has set
     * entries, nothing is filtered and null reaches the adapter.
     */
    public void filterByStatus(int status) {
        Logger.d(TAG, "status -- " + status);
        if (entries != null) {
            entries.clear();
            switch (status) {
                case 0:
                    entries.addAll(allEntries);
                    break;
                case 1:
                    for (ShortcutData entity2 : allEntries) {
                        Logger.d(ShortcutPermissionFragment.TAG, "entity.getPermission() -- " + entity2.getItemType());
                        if (entity2.getItemType() == ShortcutAuthority.addOverrideBit(0)) {
                            entries.add(entity2);
                        }
                    }
                    break;
                case 2:

                    for (ShortcutData entity2 : allEntries) {
                        if (entity2.getItemType() == ShortcutAuthority.addOverrideBit(2)) {
                            entries.add(entity2);
                        }
                    }
                    break;
                case 3:

                    for (ShortcutData entity2 : allEntries) {
                        if (entity2.getItemType() == ShortcutAuthority.addOverrideBit(1)) {
                            entries.add(entity2);
                        }
                    }
                    break;
            }
        }
        // The alphabet thumb is hidden for short lists. With 12 rows it is gone; with 13 it is
        // visible.
        if ((entries != null && entries.size() < 13)) {
            thumbSelector.setVisibility(View.GONE);
        } else {
            thumbSelector.setVisibility(View.VISIBLE);
        }
        if ((entries == null || entries.size() == 0)) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.VISIBLE);
            setBackgroundRes(emptyImageView, 2131232626);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(entries, status);
        } else {
            Logger.e(TAG, "mAdapter is null.");
        }
    }
    /**
     * "#" jumps to the top. Any other letter selects the first row whose title starts with it,
     * ignoring case. For titles "Alpha" and "beta", the letter B selects index 1. With no match
     * the position stays as it is.
     */
    public final void jumpToLetter(int finalI) {
        if (listView != null && entries != null) {
            String letter = AlphabetUtils.ALPHABET.get(finalI);
            if (letter.equals("#")) {
                listView.setSelection(0);
            } else {
                int index = 0;
                for (ShortcutData entity : entries) {
                    String title = entity.getTitle();
                    if (!TextUtils.isEmpty(title) && letter.equalsIgnoreCase(String.valueOf(title.charAt(0)))) {
                        listView.setSelection(index);
                        return;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Runs on the task thread. The adapter is built there, and everything that touches views is
     * posted to uiHandler. It needs getActivity() to be non-null and the views from onCreateView
     * to exist.
     */
    public final void bindAdapter() {
        adapter = new ShortcutPermissionAdapter(context, entries, getActivity().getResources().getConfiguration().fontScale);
        adapter.setSpinner(spinner);
        adapter.setTitles(titles);
        adapter.setCountedTitles(titleDescriptions);
        adapter.setListAdapter(spinnerBinding);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setPinnedHeaderView(headerView);
                listView.setAdapter(adapter);
                adapter.refresh();
                adapter.buildSections();
                adapter.notifyDataSetChanged();
                // With no rows the popup is disabled and the spinner, thumb, progress and status
                // views are hidden, so only the empty text and the animated image stay visible.
                if ((entries == null || entries.size() == 0)) {
                    if (toolbar != null && toolbar.getPopupView() != null) {
                        toolbar.getPopupView().setEnabled(false);
                    }
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyImageView.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    thumbSelector.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    setBackgroundRes(emptyImageView, 2131232626);
                } else {
                    if (toolbar != null && toolbar.getPopupView() != null) {
                        toolbar.getPopupView().setEnabled(true);
                    }
                    spinner.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    if (toolbar != null) {
                        toolbar.setRightButtonEnable(true);
                    }
                    emptyTextView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    // Deferred until the list has laid out. The thumb appears only if fewer rows
                    // fit on screen than exist, that is, when the list can scroll.
                    listView.post(new Runnable() {
                        public void run() {
                            if (listView.getChildCount() < listView.getCount()) {
                                thumbSelector.setVisibility(View.VISIBLE);
                            } else {
                                thumbSelector.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * The popup holds two rows with the same strings as the dialog titles, so a row position
     * equals the permission choice.
     */
    @SuppressLint("NewApi")
    public final void initPopupWindow(TextView anchor) {
        popupWindow = new VListPopupWindow(getContext());
        popupWindow.setFollowSystemColor(true);
        String[] context = new String[]{getContext().getString(2131887238), getContext().getString(2131887239)};
        List<DropDownItem> items = new ArrayList<>();
        for (String strRes : context) {
            items.add(new DropDownItem(strRes));
        }
        popupWindow.setItemInfos(items);
        popupWindow.setChoiceMode(0);
        popupWindow.resetAdjustFlags();
        popupWindow.setOnItemClickListener((parent, view, position, id) -> onPopupItemClick(parent, view, position, id));
    }
    /**
     * 页面正式创建后,启动数据加载和绑定
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: context and uiHandler must exist before the load runs, because
        // bindAdapter uses both. The Fragment lifecycle calls onActivityCreated after
        // onCreateView, so the views are ready.
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        uiHandler = new Handler();
        taskHandler = createTaskHandler();
        scheduleLoad();
    }
    /**
     * 页面初始化时调用
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // The content layout is inflated without a parent and returned as the fragment's view.
        View content = layoutInflater.inflate(2131558495, null, false);
        headerView = layoutInflater.inflate(2131558492, listView, false);
        emptyTextView = (TextView)content.findViewById(2131362214);
        emptyImageView = (ImageView)content.findViewById(2131362448);
        emptyTextView.setVisibility(View.GONE);
        listView = (PinnedHeaderListView) content.findViewById(2131362849);
        listView.addHeaderView(headerView);
        loadingView = (VProgressBar) content.findViewById(2131362742);
        statusText = (TextView) content.findViewById(2131362511);
        spinner = (VSpinner) content.findViewById(2131362630);
        // The four titles must follow the filterByStatus index order, since the spinner index
        // selects both the filter and the sectionCounts entry.
        titleArray = new String[]{getString(2131886748), getString(2131886751),
        getString(2131886756), getString(2131886750)};
        spinnerBinding = bindSpinner(spinner);
        // A selection filters the rows, updates the spinner's accessibility text with the same
        // "[n2]" form, then records status for the dialog.
        spinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(VSpinner spinner, View itemSelected, int selectedIndex, long selectedId) {
                filterByStatus(selectedIndex);
                spinner.setContentDescriptionNewly(titleArray[selectedIndex] + "（[n2]" + sectionCounts[selectedIndex] + "）");
                status = selectedIndex;
            }
        });
        thumbSelector = (VToastThumb) content.findViewById(2131362047);
        thumbSelector.setVisibility(View.GONE);
        thumbSelector.setAlphabet(AlphabetUtils.ALPHABET);
        thumbSelector.setEnableAutoSwitchMode(true);
        // Both the start of a slide and the slide itself jump to the letter under the thumb; the
        // end of a slide does nothing.
        thumbSelector.setSlideListener(new VThumbSelector.OnSlideListener() {
            public void onSlide(View view, int position) {
                jumpToLetter(position);
            }

            public void onSlideStart(View view, int position) {
                jumpToLetter(position);
            }

            public void onSlideEnd(View view) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // SparseIntArray.get returns 0 for missing keys. Position 0 therefore starts from
                // offset 0 plus its own height: a 120 px first row gives offset 120, and a 100 px
                // second row then gives 220.
                int offset;
                // 记录各位置的高度和顶部, 累计偏移超过首项顶部时显示标题分割线
                if (view.getChildCount() > 0) {
                    ShortcutPermissionFragment.this.firstVisibleItem = firstVisibleItem;
                    View viewOne = view.getChildAt(0);
                    heightsByPosition.put(ShortcutPermissionFragment.this.firstVisibleItem, viewOne.getHeight());
                    topsByPosition.put(ShortcutPermissionFragment.this.firstVisibleItem, viewOne.getTop());
                }
                // Each offset is computed once and cached, so later height changes at that
                // position do not change it.
                if (offsetsByPosition.indexOfKey(ShortcutPermissionFragment.this.firstVisibleItem) >= 0) {

                    offset = offsetsByPosition.get(ShortcutPermissionFragment.this.firstVisibleItem);
                } else {

                    offset = offsetsByPosition.get(ShortcutPermissionFragment.this.firstVisibleItem - 1)
                            + heightsByPosition.get(ShortcutPermissionFragment.this.firstVisibleItem);
                    offsetsByPosition.put(ShortcutPermissionFragment.this.firstVisibleItem, offset);
                }
                if (toolbar != null) {
                    // The title divider shows while the cumulative offset exceeds the recorded top
                    // of the first visible row.
                    if (offset > topsByPosition.get(ShortcutPermissionFragment.this.firstVisibleItem)) {
                        toolbar.setTitleDividerVisibility(true);
                    } else {
                        toolbar.setTitleDividerVisibility(false);
                    }
                }
            }
        });
        return content;
    }

    /**
     * Pending loads are removed before the thread quits. quitSafely lets messages already due
     * finish, so a load that is already running still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskHandler != null) {
            taskHandler.removeCallbacks(loadRunnable);
            taskHandler = null;
        }
        if (taskThread != null) {
            try {
                taskThread.quitSafely();
            } catch (Exception ex) {
                Logger.error(TAG, "TaskThread destory failed:", ex);
            }
        }
        if (entries != null) {
            entries.clear();
        }
        // Stops the empty-state animation that setBackgroundRes started.
        if (emptyImageView != null && emptyImageView.getDrawable() != null
                && ((AnimatedVectorDrawable) emptyImageView.getDrawable()).isRunning()) {
            ((AnimatedVectorDrawable) emptyImageView.getDrawable()).stop();
        }
    }
    /**
     * Called when the toolbar title is tapped.
     */
    public void scrollToTop() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }
}
