/*
 * Runs the launcher's settings screen: four checkboxes and one list entry from an XML preference
 * resource, bound to values held by LauncherEnvironmentManager, SpProxy and a secure system
 * setting. initPreference runs after activity creation and on every resume, copying current values
 * onto the widgets; the Mirafen value and the slide-down option flags are read on an AppExecutors
 * thread and handed back to the main thread. User changes go through onPreferenceChange and
 * onPreferenceClick, which either apply a value at once, broadcast a launcher message, or go
 * through showSettingDialog. Dialog outcomes rely on the shared mIsIgnoreStateChange flag, and
 * open dialogs are kept in a list so pause and destroy can cancel them.
 */
package com.evmerel.launcher2.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.torviria.widget.button.VButton;
import com.torviria.widget.toolbar.VToolbar;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.uninstall2.AppExecutors;
import app.util3.SpProxy;
import app.util3.LauncherUtilities;
import dialog.VDialog;
import dialog.DialogBuilder;
import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LauncherSimplePreferenceFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static final String TAG = "LauncherSimplePreferenceFragment";

	/**
	 * Time in milliseconds of the last accepted click on the slide-down entry; starting at -1 lets
	 * the very first click through the 500 ms check.
	 */
	public long lastClickTime = -1;
	//下划设置
	public int mCurrentSlideSetting = 0;
	public CheckBoxPreference mLockDragPreference;
	public CheckBoxPreference mAutoAlignPreference;
	public CheckBoxPreference mUninstallIconAutoFillPreference;
	public PreferenceScreen mDesktopSlidePreference;
	public CheckBoxPreference mMirafenPreference;
	//下划设置
	public boolean mShouldShowControlCenter = false;
	/**
	 * Both show flags are recomputed on a background thread in initPreference; this one starts
	 * true and is only ever cleared, when the global search package is not installed.
	 */
	public boolean mShouldShowGlobalSearch = true;
	/**
	 * Maps a slide-down mode value to its position in the choice list, as built by
	 * initSlideSettingMaps; findSlideSettingIndex reads it in reverse.
	 */
	public HashMap<Integer, Integer> mSlideSettingIndex = new HashMap<Integer, Integer>();
	/**
	 * Maps each slide-down mode value (0, 1, 2, -1) to its summary text, filled for all four modes
	 * whatever the show flags say.
	 */
	public HashMap<Integer, String> mSlideSettingSummary = new HashMap<Integer, String>();

	// 主线程Handler，用于回到主线程更新开关状态
	public Handler mHandler;

	// 标识是否由用户触发「是否开启智能快捷」的修改
	public boolean mIsIgnoreStateChange = false;

	//记录弹框的框，方便销毁
	public ArrayList<DialogInterface> mShowingDialogs = new ArrayList<DialogInterface>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");

		addPreferencesFromResource(R.xml.launcher_simple_preferences);

		// Mode values used by this screen: 0 none, 1 notification, 2 global search, -1 control
		// center, matching the summary map; the slide-down dialog overwrites this field on each
		// choice.
		mCurrentSlideSetting = LauncherEnvironmentManager.getInstance().getSliderDownModeValue();

		// Created before initPreference can run, since the Mirafen read in initPreference posts
		// its result through this handler.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads every value on resume so changes made elsewhere while the screen was hidden
		// show up.
		initPreference();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.d(TAG, "onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPreference();
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop..." + this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels any open dialog, which runs its dismiss handling and reverts
		// unconfirmed checkbox changes.
		dismissShowingDialogs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending posts so the Mirafen update cannot touch the widgets after the fragment is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		dismissShowingDialogs();
	}

	/**
	 * Looks up each preference by key, registers this fragment as its listener and sets its state;
	 * a key missing from the XML is skipped. Calling setChecked here does not call the change
	 * listener, so no side effects run.
	 */
	public final void initPreference() {
		mLockDragPreference = (CheckBoxPreference) findPreference("pref_lock_drag");
		if (mLockDragPreference != null) {
			mLockDragPreference.setOnPreferenceChangeListener(this);
			mLockDragPreference.setChecked(LauncherEnvironmentManager.getInstance().isPrefLockDrag());
		}

		mAutoAlignPreference = (CheckBoxPreference) findPreference("pref_auto_align");
		if (mAutoAlignPreference != null) {
			mAutoAlignPreference.setOnPreferenceChangeListener(this);
			mAutoAlignPreference.setChecked(LauncherEnvironmentManager.getInstance().isPrefAutoAlign());
		}

		mUninstallIconAutoFillPreference =
				(CheckBoxPreference) findPreference("pref_uninstall_icon_auto_fill");
		if (mUninstallIconAutoFillPreference != null) {
			mUninstallIconAutoFillPreference.setOnPreferenceChangeListener(this);
			mUninstallIconAutoFillPreference.setChecked(
					LauncherEnvironmentManager.getInstance().isPrefUninstallIconAutoFill());
		}

		//下划设置
		mDesktopSlidePreference = (PreferenceScreen) findPreference(
				"pref_desktop_slide");
		if (mDesktopSlidePreference != null) {
			mDesktopSlidePreference.setOnPreferenceClickListener(this);
			updateDesktopSlideState();
		}

		mMirafenPreference = (CheckBoxPreference) findPreference(
				"pref_mirafen");
		if (mMirafenPreference != null) {
			mMirafenPreference.setOnPreferenceChangeListener(this);

			// The secure setting is read off the main thread; an unset value defaults to 0, which
			// shows the box unchecked.
			AppExecutors.execute(new Runnable() {
				@Override
				public void run() {
					final boolean enabled = (Settings.Secure.getInt(
							LauncherApplication.getInstance().getContentResolver(),
							"simple_mirafen_enabled", 0) == 1);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mMirafenPreference != null) {
								mMirafenPreference.setChecked(enabled);
							}
						}
					});
				}
			});
		}

		// Decides which slide-down options exist, then builds the index maps on the UI thread,
		// where the slide-down dialog reads them.
		AppExecutors.execute(new Runnable() {
			@Override
			public void run() {
				Context context = getActivity();
				if (context == null) {
					context = LauncherApplication.getInstance();
				}
				int switchValue = Settings.Global.getInt(context.getContentResolver(),
						"vivo_qs_center_previous_plan",
						0);
				boolean systemUiControlCenterSwitch = LauncherUtilities.isSystemUiControlCenterSupported();
				Logger.d(TAG,
						"vivoQsCenterPreviousPlan:" + switchValue + ",isSystemUISupport:"
								+ systemUiControlCenterSwitch);
				// Control center is offered only when the global plan value is 0 and system UI
				// supports it; a stored value of 1 hides it even on supported builds.
				mShouldShowControlCenter = switchValue == 0
						&& systemUiControlCenterSwitch;
				if (!LauncherUtilities.isAppInstalled(LauncherApplication.getInstance(), "com.vivo.globalsearch")) {
					Logger.d(TAG, "global search not exist");
					mShouldShowGlobalSearch = false;
				}
				// Skipped when the fragment has lost its activity; showSettingDialog then rebuilds
				// the maps on demand.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								initSlideSettingMaps();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 初始化下滑设置map
	 */
	public void initSlideSettingMaps() {
		// Positions follow list order none, notification, global search, control center. Dropping
		// global search also drops the "none" entry, so with control center only the map is {1:0,
		// 2:1, -1:2} and without it {1:0, -1:1}.
		mSlideSettingIndex.clear();
		//如果没有安装全局搜索，下拉设置也应该不显示全局搜索
		// key为下滑设置的值，value为其在弹框列表中的位置
		if (mShouldShowGlobalSearch) {
			if (mShouldShowControlCenter) {
				mSlideSettingIndex.put(0, 0);
				mSlideSettingIndex.put(1, 1);
				mSlideSettingIndex.put(2, 2);
				mSlideSettingIndex.put(-1, 3);
			} else {
				mSlideSettingIndex.put(0, 0);
				mSlideSettingIndex.put(1, 1);
				mSlideSettingIndex.put(-1, 2);
			}
		} else {
			if (mShouldShowControlCenter) {
				mSlideSettingIndex.put(1, 0);
				mSlideSettingIndex.put(2, 1);
				mSlideSettingIndex.put(-1, 2);
			} else {
				mSlideSettingIndex.put(1, 0);
				mSlideSettingIndex.put(-1, 1);
			}
		}

		//摘要不受是否「打开全局搜索」的影响，check时保持一致
		mSlideSettingSummary.clear();
		// Summaries cover every mode so a stored value always has text, even if its option is not
		// listed.
		mSlideSettingSummary.put(0,
				getString(R.string.slide_showing_none));
		mSlideSettingSummary.put(1,
				getString(R.string.slide_showing_notification));
		mSlideSettingSummary.put(2,
				getString(R.string.slide_showing_global_search));
		mSlideSettingSummary.put(-1,
				getString(R.string.slide_showing_control_center));
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		Logger.d(TAG, "key = " + key + " newValue =" + newValue);
		Map<String, String> params = null;

		// The cast holds because only the four CheckBoxPreference entries register this change
		// listener.
		boolean checked = (Boolean) newValue;
		//锁定桌面布局
		if ("pref_lock_drag".equals(key)) {
			// Turning the lock on while the first-time dialog is still enabled defers everything
			// to LOCK_LAYOUT_DIALOG; turning it off, or on after that dialog was confirmed once,
			// applies at once.
			if (checked && LauncherEnvironmentManager.getInstance().isLockDragDlgEnable()) {
				showSettingDialog(2);
			} else {
				SpProxy.setPrefLockDrag(checked);
				LauncherEnvironmentManager.getInstance().setPrefLockDrag(checked);
				if (checked) {
					SpProxy.setPressTipsEnable(true);
					LauncherEnvironmentManager.getInstance().setPressTipsEnable(true);
				}
				// Event code 51 goes to all targets, carrying the new lock state.
				LayoutEvent event = new LayoutEvent(51,
						LauncherMessage.Target.ALL);
				event.setLocked(checked);
				ResponsibilityChainManager.getInstance().sendRequest(event);
			}
			// Outside the if/else, so the toggle is reported even when the dialog path was taken
			// and later cancelled.
			VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent
					("004|007|01|097", checked ? "1" : "0", true,
							"type", 6);
		}
		//自动对齐
		else if ("pref_auto_align".equals(key)) {
			//更新sp里面的状态
			SpProxy.setPrefAutoAlign(checked);
			LauncherEnvironmentManager.getInstance().setPrefAutoAlign(checked);
			// Only enabling sends message 49 to all targets; disabling just stores the flag.
			if (checked) {
				Logger.d(TAG, "send AUTO_ALIGN to workspace and folder");
				LauncherMessage event = new LauncherMessage(49,
						LauncherMessage.Target.ALL);
				ResponsibilityChainManager.getInstance().sendRequest(event);
			}
			VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent
					("004|007|01|097", checked ? "1" : "0",
							true,
							"type", 4);
		}
		//安装应用后，自动填补空位
		else if ("pref_uninstall_icon_auto_fill".equals(key)) {
			SpProxy.setPrefUninstallIconAutoFill(checked);
			LauncherEnvironmentManager.getInstance().setPrefUninstallIconAutoFill(checked);
			params = new HashMap<String, String>();
			params.put("auto_cover", String.valueOf(checked ? 1 : 0));
			VCodeDataReport.getInstance(LauncherApplication.getInstance())
					.reportMappedEvent("00004|097", params);

			VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent
					("004|007|01|097", checked ? "1" : "0",
							true,
							"type", 5);
		} else if ("pref_mirafen".equals(key)) {
			// Enabling with the Mirafen dialog flag set goes to MIRAFEN_DIALOG, which builds no
			// dialog and applies at once; disabling always asks for confirmation first; other
			// enables apply directly here.
			if (checked && LauncherEnvironmentManager.getInstance().shouldShowMirafenDialog()) {
				showSettingDialog(0);
			} else if (!checked) {
				showSettingDialog(1);
			} else {
				if (LauncherUtilities.isNewLayoutAvailable()) {
					CustomLayoutContainer.setMirafenEnabled(checked);
				}
				putSecureSettingAsync("simple_mirafen_enabled", checked ? 1 : 0);
				VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent
						("004|007|01|097", checked ? "1" : "0",
								true,
								"type", 13);
			}
		}

		// Returning true lets the checkbox take the new value immediately; an unconfirmed dialog
		// later puts it back through the dismiss handlers.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		//防止点击过快引起一系列问题
		long currentClickTime = System.currentTimeMillis();
		// Example: with an accepted click at t=1000, a click at t=1300 gives 300 < 500 and is
		// dropped without updating lastClickTime, so a click at t=1600 still passes.
		if (currentClickTime - lastClickTime < 500) {
			Logger.d(TAG, "cilck too much , so return");
			return false;
		}
		lastClickTime = currentClickTime;
		String key = preference.getKey();
		Logger.d(TAG, "key = " + key);
		//下划设置
		if ("pref_desktop_slide".equals(key)) {
			showSettingDialog(3);
			// Both paths return false; the dialog does the work and the click is not reported as
			// handled.
			return false;
		}
		return false;
	}

	/**
	 * Dialog type codes passed to showSettingDialog and updateMirafenState; the switch below
	 * handles each of them.
	 */
	private static final int MIRAFEN_DIALOG = 0;
	private static final int MIRAFEN_SWITCH_DIALOG = 1;
	private static final int LOCK_LAYOUT_DIALOG = 2;
	private static final int SLIDE_DOWN_DIALOG = 3;

	public final void showSettingDialog(final int dialogType) {
		// Reset before every dialog. Only a confirming button, or the no-dialog MIRAFEN_DIALOG
		// path, sets it to true. That lets the dismiss handlers tell a confirmation apart from a
		// cancel, a back press or an outside touch.
		mIsIgnoreStateChange = false;
		// Needs the activity for the dialog builder and resources, so a detached fragment shows
		// nothing.
		if (!isAdded()) {
			Logger.e(TAG, "fragment is not attach activity.");
			return;
		}
		DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), -2);
		switch (dialogType) {
			// 「是否关闭智能快捷」弹框
			case MIRAFEN_SWITCH_DIALOG:
				// Shown when the user unchecks Mirafen. Cancel leaves mIsIgnoreStateChange false,
				// so the dismiss handler checks the box again.
				dialogBuilder.setMessage(getResources().getString(R.string.disable_mirafen_dialog_msg));
				dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialogBuilder.setPositiveButton(R.string.disable, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before dismiss so the dismiss handler sees a confirmation and keeps
						// the box unchecked.
						mIsIgnoreStateChange = true;
						dialog.dismiss();
						if (LauncherUtilities.isNewLayoutAvailable()) {
							CustomLayoutContainer.setMirafenEnabled(false);
						}
						putSecureSettingAsync("simple_mirafen_enabled", 0);
						VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon
								("002|002|01|097", false,
										1);
						VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent
								("004|007|01|097", "0",
										true,
										"type", 13);
					}
				});
				// Records that the disable dialog was shown, separately from the button click
				// reports.
				VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportOnsClick("002|001|02|097", false);
				break;
			// 是否开启智能快捷
			case MIRAFEN_DIALOG:
				// No dialog here: enabling is applied and reported immediately, and the null
				// builder skips the common show code below.
				mIsIgnoreStateChange = true;
				if (LauncherUtilities.isNewLayoutAvailable()) {
					CustomLayoutContainer.setMirafenEnabled(true);
				}
				putSecureSettingAsync("simple_mirafen_enabled", 1);
				VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon
						("002|002|01|097", true,
								2);

				VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent
						("004|007|01|097", "1",
								true,
								"type", 13);
				dialogBuilder = null;
				break;

			// 锁定布局
			case LOCK_LAYOUT_DIALOG:
				// Asks for confirmation the first time layout locking is turned on.
				dialogBuilder.setTitle(R.string.simple_lock_layout_dialog_title);
				dialogBuilder.setMessage(R.string.simple_lock_layout_dialog_summary);
				dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reverts the box and broadcasts an unlocked layout, undoing the
						// checkbox state that onPreferenceChange already accepted.
						dialog.cancel();
						removeShowingDialog(dialog);
						mLockDragPreference.setChecked(false);
						LayoutEvent event = new LayoutEvent(51,
								LauncherMessage.Target.ALL);
						event.setLocked(false);
						ResponsibilityChainManager.getInstance().sendRequest(event);
					}
				});
				dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming stores the lock, turns off this first-time dialog for later
						// toggles and enables press tips, in both SpProxy and the environment
						// manager.
						mIsIgnoreStateChange = true;
						dialog.dismiss();
						removeShowingDialog(dialog);
						SpProxy.setPrefLockDrag(true);
						LauncherEnvironmentManager.getInstance().setPrefLockDrag(true);
						SpProxy.setLockDragDlgEnable(false);
						LauncherEnvironmentManager.getInstance().setLockDragDlgEnable(false);
						SpProxy.setPressTipsEnable(true);
						LauncherEnvironmentManager.getInstance().setPressTipsEnable(true);
						LayoutEvent event = new LayoutEvent(51,
								LauncherMessage.Target.ALL);
						event.setLocked(true);
						ResponsibilityChainManager.getInstance().sendRequest(event);
					}
				});
				// Catches back presses and outside touches too: without a confirmation the lock
				// box goes back to unchecked.
				dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mIsIgnoreStateChange) { // 不是由点击弹框 取消的，所以不处理
							return;
						}
						mLockDragPreference.setChecked(false);
					}
				});
				break;

			// 下滑动作设置
			case SLIDE_DOWN_DIALOG:
				dialogBuilder.setTitle(getResources().getString(R.string.slide_down_name));

				// Read once per dialog and captured by the click handler, so both use the same
				// list layout.
				final boolean isGlobalSearchOn =
						LauncherEnvironmentManager.getInstance().isGlobalSearchOn();

				// When global search is listed but switched off, the list drops "none" and every
				// entry sits one position before its value in mSlideSettingIndex; the offset is
				// undone below.
				final String[] settingItem;
				if (mShouldShowControlCenter) {
					if (mShouldShowGlobalSearch && isGlobalSearchOn) {
						settingItem =
								new String[] {getString(R.string.slide_showing_none),
										getString(R.string.slide_showing_notification),
										getString(R.string.slide_showing_global_search),
										getString(R.string.slide_showing_control_center)};
					} else {
						settingItem =
								new String[] {getString(R.string.slide_showing_notification),
										getString(R.string.slide_showing_global_search),
										getString(R.string.slide_showing_control_center)};
					}

				} else {
					if (mShouldShowGlobalSearch && isGlobalSearchOn) {
						settingItem =
								new String[] {getString(R.string.slide_showing_none),
										getString(R.string.slide_showing_notification),
										getString(R.string.slide_showing_control_center)};
					} else {
						settingItem =
								new String[] {getString(R.string.slide_showing_notification),
										getString(R.string.slide_showing_control_center)};
					}

				}
				int index = 0;
				// A missing entry means the background work has not built the maps yet, so they
				// are built now.
				if (mSlideSettingIndex.get(mCurrentSlideSetting) == null) {
					Logger.e(TAG, "mSlideSettingIndex has not init when click");
					initSlideSettingMaps();
				}
				// If the mode is still absent from the map, unboxing null throws, the catch logs
				// it and index stays 0, preselecting the first item.
				try {
					index = mSlideSettingIndex.get(mCurrentSlideSetting);
					//全局搜索关闭时，选中项的位置需要前移一位
					if (mShouldShowGlobalSearch && !isGlobalSearchOn) {
						index = index - 1;
					}
				} catch (Exception e) {
					Logger.e(TAG, "mSlideSettingIndex is error,mCurrentSlideDown= "
							+ mCurrentSlideSetting + "; mShouldShowGlobalSearch= "
							+ mShouldShowGlobalSearch + "; mShouldShowControlCenter= "
							+ mShouldShowControlCenter, e);
				}

				dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						removeShowingDialog(dialog);
					}
				});
				// Maps the tapped row back to a mode value. Example with global search off:
				// tapping row 2 gives which 3, findSlideSettingIndex(3) returns -1, control
				// center, which becomes the summary and the stored mode.
				dialogBuilder.setSingleChoiceItems(settingItem, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Logger.d(TAG, "onClick which = " + which + ",isGlobalSearchOn = "
								+ isGlobalSearchOn);
						//全局搜索关闭时，点击的位置需要后移一位
						if (mShouldShowGlobalSearch && !isGlobalSearchOn) {
							which = which + 1;
						}
						switch (which) {
							case 0:
								mCurrentSlideSetting =
										findSlideSettingIndex(0);
								mDesktopSlidePreference
										.setSummary(mSlideSettingSummary.get(mCurrentSlideSetting));
								break;

							case 1:
								mCurrentSlideSetting = findSlideSettingIndex(
										1);
								mDesktopSlidePreference
										.setSummary(mSlideSettingSummary.get(mCurrentSlideSetting));
								break;

							case 2:
								mCurrentSlideSetting = findSlideSettingIndex(
										2);
								mDesktopSlidePreference
										.setSummary(mSlideSettingSummary.get(mCurrentSlideSetting));
								break;

							case 3:
								mCurrentSlideSetting =
										findSlideSettingIndex(3);
								mDesktopSlidePreference
										.setSummary(mSlideSettingSummary.get(mCurrentSlideSetting));
								break;

							default:
								break;
						}
						// Stored on every tap; a which outside 0 to 3 keeps the previous mode and
						// stores it unchanged.
						LauncherEnvironmentManager.getInstance().setSliderDownModeValue(mCurrentSlideSetting);
						d.dismiss();
					}
				});
				break;

			// 未知弹框
			default:
				Logger.d(TAG, "unknown dialog type!");
				dialogBuilder = null;
				break;
		}

		if (dialogBuilder != null) {
			// Every built dialog is cancelable, also by an outside touch, and those closes reach
			// the same dismiss handling as Cancel.
			final VDialog dialog = dialogBuilder.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Every dialog built here reports through updateMirafenState when it closes. A
					// close without confirmation puts the checkbox back to its state before the
					// change.
					updateMirafenState(dialogType);
				}
			});

			// Positive buttons always get the accent color; the negative button only gets it for
			// the slide-down dialog.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					VDialog alertDialog = (VDialog) dialog;
					VButton btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if(btnPositive != null && isAdded()) {
						btnPositive.setTextColor(getResources().getColorStateList(R.color.alert_dialog_positive_btn_color, null));
					}
					VButton btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (btnNegative != null && isAdded() && dialogType == SLIDE_DOWN_DIALOG) {
						btnNegative.setTextColor(getResources().getColorStateList(R.color.alert_dialog_positive_btn_color, null));
					}
				}
			});
			dialog.show();
			// Tracked so onPause and onDestroy can cancel it if the user leaves with the dialog
			// open.
			addShowingDialog(dialog);
			//无障碍模式下为下滑设置弹框的取消按钮设置朗读描述
			if (dialogType == SLIDE_DOWN_DIALOG) {
				TalkBackManager.setClickDescription(dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
						getContext().getString(R.string.talkback_vigour_back_admin_setting),
						getContext().getString(R.string.vivo_talkback_button_dialog_double_click));
			}
		}
	}

	/**
	 * Undoes an unconfirmed change: the lock box goes back to unchecked, a declined disable
	 * re-checks Mirafen. Slide-down closes change no widget but still reach the report below.
	 */
	public final void updateMirafenState(int dialogType) {
		if (mIsIgnoreStateChange) { // 是用户点击的，所以不处理
			return;
		}

		switch (dialogType) {
			case LOCK_LAYOUT_DIALOG:
				if (mLockDragPreference != null) {
					mLockDragPreference.setChecked(false);
				}
				break;

			case MIRAFEN_SWITCH_DIALOG:
				if (mMirafenPreference != null) {
					mMirafenPreference.setChecked(true);
				}
				break;

			case MIRAFEN_DIALOG:
				if (mMirafenPreference != null) {
					mMirafenPreference.setChecked(false);
				}
				break;

			default:
				break;
		}
		// Reached on every close without confirmation, for every dialog type.
		VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon
				("002|002|01|097", true, 0);
	}

	/**
	 * Writes a secure setting on an executor thread, falling back to the application context when
	 * the fragment is detached, so the write still happens after leaving the screen.
	 */
	public final void putSecureSettingAsync(final String name, final int value) {
		AppExecutors.execute(new Runnable() {
			@Override
			public void run() {
				Context context = getActivity();
				if (context == null) {
					context = LauncherApplication.getInstance();
				}
				Settings.Secure.putInt(context.getContentResolver(), name,
						value);
			}
		});
	}

	public void addShowingDialog(DialogInterface dialog) {
		if (dialog != null && Logger.DEBUG) {
			Logger.d(TAG, "addShowingDlg: " + dialog);
		}
		// Nulls are added as well; dismissShowingDialogs skips them.
		mShowingDialogs.add(dialog);
	}

	public void removeShowingDialog(DialogInterface dialog) {
		if (Logger.DEBUG) {
			Logger.d(TAG, "removeShowingDlg: " + dialog);
		}
		// Called by button handlers so a dialog they closed is not cancelled again on pause.
		mShowingDialogs.remove(dialog);
	}

	/**
	 * 退出activity的时候，如果有弹框，也会自动消失，
	 */
	public void dismissShowingDialogs() {
		// Cancel rather than dismiss, so each dialog goes through its cancel and dismiss handling
		// before the list is emptied.
		for (DialogInterface dialog : mShowingDialogs) {
			if (dialog != null) {
				dialog.cancel();
			}
		}
		mShowingDialogs.clear();
	}

	/**
	 * 初始化标题栏：标题、返回按钮及其无障碍描述
	 */
	@SuppressLint("RestrictedApi")
	public void initToolbar(VToolbar vToolbar) {
		if (vToolbar == null) {
			Logger.e(TAG, "initView mvToolbar == null so return");
			return;
		}
		vToolbar.setTitle(getString(R.string.launcher_preferences));
		vToolbar.D(false);
		vToolbar.C(2, 16.0F);
		vToolbar.setNavigationIcon(3859);
		vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = getActivity();
				if (activity != null) {
					// The back button closes the host activity; a detached fragment ignores the
					// tap.
					activity.finish();
				}
			}
		});

		TalkBackManager.setClickDescription(vToolbar.getNavButtonView(), getString(R.string.talkback_vigour_back_admin_setting),
				getString(R.string.vivo_talkback_button_dialog_double_click));
	}

	/**
	 * 遍历map，找到对应的设置项
	 *
	 * @param choice 当前的选择
	 * @return 内置下滑设置value
	 */
	public Integer findSlideSettingIndex(int choice) {
		// Reverse lookup of mSlideSettingIndex by linear scan. Example with both flags true:
		// choice 3 matches key -1. A choice with no match logs and returns null.
		for (Integer key : mSlideSettingIndex.keySet()) {
			if (choice == mSlideSettingIndex.get(key)) {
				return key;
			}
		}
		Logger.e(TAG, "findSlideSettingIndexByChoice error");
		return null;
	}

	/**
	 * 更新下滑选项显示
	 */
	public final void updateDesktopSlideState() {
		// The entry is enabled only when the launcher instance exists, its scale equals the
		// current font scale and slide-down is supported.
		if (Launcher.getInstance() != null
				&& Launcher.getInstance().getCurrentScale() == getResources().getConfiguration().fontScale
				&& LauncherEnvironmentManager.getInstance().isSlideDownSupported()) {
			mDesktopSlidePreference.setEnabled(true);
		} else {
			mDesktopSlidePreference.setEnabled(false);
		}

		// 更新summary
		if (mCurrentSlideSetting == 0) {
			// Any value other than 0, 1 and 2, including -1, shows the control center summary.
			mDesktopSlidePreference
					.setSummary(getString(R.string.slide_showing_none));
		} else if (mCurrentSlideSetting == 1) {
			mDesktopSlidePreference.setSummary(getString(R.string.slide_showing_notification));
		} else if (mCurrentSlideSetting == 2) {
			mDesktopSlidePreference.setSummary(getString(R.string.slide_showing_global_search));
		} else {
			mDesktopSlidePreference.setSummary(getString(R.string.slide_showing_control_center));
		}
	}

}
