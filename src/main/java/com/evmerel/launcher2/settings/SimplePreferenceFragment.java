/*
 * Hosts the simple-mode settings screen. It loads the preference XML, keeps a reference to the
 * content preference, and wires a toolbar with a back button and an overflow popup holding one
 * shortcut item. The popup item's divider alpha serves as its enabled flag: onItemBound sets it
 * from a default-home check, and the item click reads it back. On that click it either starts the
 * pinned-shortcut check or shows a disabled toast. The pinned-shortcut check runs its query
 * through AppExecutors and returns to the UI thread to show a toast or ask the activity for a
 * dialog. onResume asks the content preference to recheck its state.
 */
package com.evmerel.launcher2.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.toolbar.VToolbar;

import java.util.ArrayList;
import java.util.List;

import dropdown.DropDownItem;
import app.uninstall2.AppExecutors;
import log2.Logger;
import app.launcher.util.SerialTaskQueue;
import app.toast.ToastUtil;
import launcher.upgrade.CommonUtils;

public class SimplePreferenceFragment extends BasePreferenceFragment implements DropDownItem.ItemListener {
    public VListPopupWindow popupWindow;
    public SimpleSettingsContentPreference settingsContent;
    /**
     * Compared against each pinned shortcut's id to decide whether the shortcut already exists.
     */
    public final String shortcutId = "launcher_simple_shortcut";
    /**
     * Queue on which onItemBound applies the divider alpha after the default-home lookup finishes.
     */
    public SerialTaskQueue helper = new SerialTaskQueue();

    public SimplePreferenceFragment() {
    }

    @Override
    public void onItemBound(DropDownItem item) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // Checks whether this launcher's own package is the default home. The result is
                // final so the queued runnable can capture it.
                final boolean isHome = CommonUtils.isDefaultHome("com.evmerel.launcher2");
                helper.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // If the item or its divider view does not exist yet, nothing changes, and
                        // the click handler then treats the item as disabled.
                        if (item != null && item.getDividerView() != null) {
                            // Alpha 1.0 marks the item enabled and 0.3 disabled; the click handler
                            // in initPopupWindow compares against exactly 1.0f.
                            if (isHome) {
                                item.getDividerView().setAlpha(1.0f);
                            } else {
                                item.getDividerView().setAlpha(0.3f);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Re-applies text sizes and rebuilds the popup. This replaces popupWindow, and the menu
     * listener reads that field at click time, so it shows the new popup.
     */
    public void refreshState() {
        if (settingsContent != null) {
            settingsContent.updateTextSizes();
        }
        initPopupWindow();
    }

    /**
     * Forwards to changeUiState: true checks the upgrade radio and sets mCheckedItem to 0, while
     * false checks classic and sets 1. Does nothing before settingsContent is found.
     */
    public void applyCheckedState(boolean upgradeChecked) {
        if (settingsContent != null) {
            settingsContent.changeUiState(upgradeChecked);
        }
    }

    public final void checkPinnedShortcut() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                final LauncherApplication app = LauncherApplication.getInstance();
                ShortcutManager shortcutManager = app.getSystemService(ShortcutManager.class);
                // The shortcut query runs inside AppExecutors.execute; only the resulting list is
                // carried over to the UI thread.
                final List<ShortcutInfo> pinned = shortcutManager.getPinnedShortcuts();
                // If the fragment has no activity, or the activity is another type, the result is
                // dropped and neither a toast nor a dialog appears.
                if (getActivity() != null && getActivity() instanceof SimpleSettingsPreference) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean active = false;
                            for (ShortcutInfo info : pinned) {
                                if (info.getId().equals(shortcutId)) {
                                    active = true;
                                    break;
                                }
                            }
                            if (active) {
                                ToastUtil.showToast(app, R.string.shortcut_alread_active);
                            } else {
                                // Checked again because the fragment can detach between posting
                                // this runnable and running it.
                                if (getActivity() != null && getActivity() instanceof SimpleSettingsPreference) {
                                    ((SimpleSettingsPreference) getActivity()).showStyleDialog(3);
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds a fresh single-item popup on each call. The item registers this fragment as its
     * listener so onItemBound can set its divider alpha.
     */
    public final void initPopupWindow() {
        popupWindow = new VListPopupWindow(getContext());
        List<DropDownItem> itemInfo = new ArrayList<DropDownItem>();
        DropDownItem item = new DropDownItem(LauncherApplication.getInstance().getString(R.string.vivo_simple_shortcut));
        itemInfo.add(item);
        popupWindow.setItemInfos(itemInfo);
        popupWindow.resetAdjustFlags();
        popupWindow.setChoiceMode(0);
        item.setListener(this);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // A null divider, or any alpha other than 1.0, falls through to the disabled
                // toast.
                if (item.getDividerView() != null && item.getDividerView().getAlpha() == 1.0f) {
                    checkPinnedShortcut();
                } else {
                    ToastUtil.showToast(LauncherApplication.getInstance(), R.string.shortcut_disable);
                }
            }
        });
        popupWindow.setItemSelected(0, true);
    }

    @SuppressLint("RestrictedApi")
    public void initToolbar(final VToolbar toolbar) {
        // Without a toolbar nothing is wired, including the popup, so popupWindow keeps its
        // previous value.
        if (toolbar == null) {
            Logger.error("SimplePreferenceFragment", "initView mVToolbar == null so return");
            return;
        }
        toolbar.setTitle(LauncherApplication.getInstance().getString(R.string.pref_simple_mode_title));
        toolbar.D(false);
        toolbar.C(2, 16f);
        toolbar.setNavigationIcon(3859);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Config-change callbacks run before the activity finishes, and are skipped when
                // the launcher instance or its listener is null.
                if (Launcher.getInstance() != null && Launcher.getInstance().getConfigListener() != null) {
                    Launcher.getInstance().getConfigListener().runConfigChangeCallbacks();
                }
                Activity activeActivity = getActivity();
                if (activeActivity != null) {
                    activeActivity.finish();
                }
            }
        });
        toolbar.setPopupViewDrawable(3861);
        toolbar.B(true);
        // Created here so that popupWindow is non-null before the menu listener below can show it.
        initPopupWindow();
        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Only this menu id opens the popup, anchored to the toolbar's popup view.
                if (id == 65521) {
                    View anchorView = toolbar.getPopupView();
                    popupWindow.setAnchorView(anchorView);
                    popupWindow.show();
                }
                // Every menu click is reported as handled, whatever its id.
                return true;
            }
        });
        // Accessibility labels are set only when the nav button and the menu item view exist.
        View vNavButtonView = toolbar.getNavButtonView();
        if (vNavButtonView != null) {
            toolbar.getNavButtonView().setContentDescription(
                    LauncherApplication.getInstance().getResources().getString(R.string.talkback_back_description));
        }
        View shortcutItem = toolbar.j(65521);
        if (shortcutItem != null) {
            toolbar.j(65521).setContentDescription(LauncherApplication.getInstance().getResources()
                    .getString(R.string.speech_more_description));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final RecyclerView recyclerView = getListView();
        // Zero padding and the scroll listener are applied only when both the toolbar and the list
        // exist.
        if (getVToolbar() != null && recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The title divider shows whenever the list is not idle (state 0 is idle) and
                    // hides again once scrolling stops.
                    getVToolbar().setTitleDividerVisibility(newState != 0);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("SimplePreferenceFragment", "onCreate");
        addPreferencesFromResource(R.xml.simple_mode_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (settingsContent != null) {
            // Passing false means ApplyStateTask redraws on resume only if a cached field actually
            // changed.
            settingsContent.checkIsStateChange(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("SimplePreferenceFragment", "onViewCreated");
        // settingsContent stays null until this lookup, which is why every caller checks it. An
        // absent key also leaves it null.
        settingsContent = (SimpleSettingsContentPreference) findPreference("pref_simple_settings_content");
    }
}
