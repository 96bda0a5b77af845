/*
 * Runs a settings screen for picking the animation played when unlocking to the home screen.
 * onCreate binds the views, initCurrentType chooses the starting type, and initViews then builds
 * the items, the adapter, the dots and the first page, in that order. The items are shown in a
 * paging strip with one dot per page, and the selected type plays in a preview. currentType holds
 * the user's selection and appliedType the last applied value, and onClick enables or disables the
 * apply button by comparing them. The preview view is kept in a static field so the static start,
 * stop and query helpers can reach it without an instance.
 */
package com.evmerel.fenvatec.settings.animation;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.keyguardstatechanged.animation.UnlockAnimManager;
import com.evmerel.fenvatec.theme.BitmapMemoryUtil;
import com.evmerel.fenvatec.sdk.datareport.DataReporter;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.settings.AnimSettingStore;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.util.thread.UiTaskHelper;
import com.vivo.common.BbkTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VSUnlockAnimSettings extends Activity implements View.OnClickListener {
    /**
     * Animation choices in display order. buildItems may replace this list with a reordered copy,
     * so the adapter must be created after buildItems has run.
     */
    private List<AnimSettingItem> items = new ArrayList<>();
    private AnimSettingAdapter adapter;
    private VSAnimSettingBounceViewPager viewPager;
    private LinearLayout dotIndicator;
    private Button applyButton;
    /**
     * Type being selected and previewed. loadAnimation maps the values 0 to 4 to animation files.
     */
    private int currentType;
    /**
     * Type last applied. Apply does nothing while it equals currentType.
     */
    private int appliedType;

    /**
     * Static so that isPreviewPlaying, stopPreview and startPreview work without an instance. Each
     * onCreate sets it again, so it points at the view of the most recently created screen.
     */
    private static LottieAnimationView previewAnimationView;
    /**
     * Hands results from background runnables back to the UI thread, where the fields, adapter and
     * views are changed.
     */
    UiTaskHelper taskQueue = new UiTaskHelper();

    /**
     * Keeps the dots and the pager's own index in step with the page the user swipes to. Only
     * a(int) reacts, and it receives the new page index.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void b(int statPos) { }

        @Override
        public void onPageScrolled(int posIndex, float posOffset, int posOffsetPixels) { }

        @Override
        public void a(int posIndex) {
            updateDots(posIndex);
            // Records the index on the pager as well, so the pager's current page follows swipes
            // and not only setCurrentPage.
            viewPager.setCurrentIndex(posIndex);
        }
    }

    private void setCurrentPage(int curPage) {
        // Out-of-range pages are ignored. Example: with a count of 5, index 5 returns early and
        // index 4 moves the pager.
        if (curPage < 0 || curPage >= adapter.getCount()) {
            return;
        }
        viewPager.setCurrentIndex(curPage);
        updateDots(curPage);
    }

    /**
     * Change indicator icon that selects the current page.
     *
     * @param curPage  current page.
     */
    private void updateDots(int curPage) {
        // Walks every page index rather than the child count. A missing child is skipped by the
        // null check, which covers the case where initDots hid the indicator for a single page and
        // added no dots.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = dotIndicator.getChildAt(i);
            if (view != null) {
                View dotView = view.findViewById(R.id.dot);
                if (BitmapMemoryUtil.isNightMode()) {
                    dotView.setBackgroundResource(i == curPage
                            ? R.drawable.vivo_keyguard_unlock_anim_settings_dot_selected_dark
                            : R.drawable.vivo_keyguard_unlock_anim_settings_dot_unselected_dark);
                } else {
                    dotView.setBackgroundResource(i == curPage
                            ? R.drawable.vivo_keyguard_unlock_anim_settings_dot_selected
                            : R.drawable.vivo_keyguard_unlock_anim_settings_dot_unselected);
                }
            }
        }
    }

    /**
     * Returns false until some screen has assigned the preview view.
     */
    public static boolean isPreviewPlaying() {
        if (previewAnimationView != null) {
            return previewAnimationView.f();
        }
        return false;
    }

    public static void stopPreview() {
        // Acts only when f() reports true, so repeated calls do nothing. This g() then b(false)
        // pair is the same teardown used in onClick, onDestroy and onStop.
        if (previewAnimationView != null && previewAnimationView.f()) {
            previewAnimationView.g();
            previewAnimationView.b(false);
        }
    }

    public static void startPreview() {
        // Counterpart of stopPreview: it acts only when f() reports false, and calls b(true)
        // before c().
        if (previewAnimationView != null && !previewAnimationView.f()) {
            previewAnimationView.b(true);
            previewAnimationView.c();
        }
    }

    private void loadAnimation(int type) {
        // The shared image folder and the start drawable are set before the JSON is chosen. A type
        // outside 0 to 4 falls through the switch and leaves the earlier animation in place.
        previewAnimationView.setImageAssetsFolder("transitionAndUnlockImages");
        previewAnimationView.setImageDrawable(getDrawable(R.drawable.unlock_anim_start));
        switch (type) {
            case 0://wdx
                previewAnimationView.setAnimation("jsjrzm1_wdx.json");
                break;
            case 1://fc
                previewAnimationView.setAnimation("jsjrzm3_fc.json");
                break;
            case 2://fr
                previewAnimationView.setAnimation("jsjrzm4_fr.json");
                break;
            case 3://zcfr
                previewAnimationView.setAnimation("jsjrzm5_zcfr.json");
                break;
            case 4://zcfc
                previewAnimationView.setAnimation("jsjrzm2_zcfc.json");
                break;
        }
    }

    private void initCurrentType() {
        // A stored value of -1, or this launcher not being the default home, sends the read to
        // system settings instead.
        currentType = AnimSettingStore.getInstance().getCurrentType();
        boolean isDefault =  DeviceUtils2.isDefaultHome();
        Logger.log("Launcher.UnlockAnimSettings",
                "mCurrentType :" + currentType + ",isDefaultHome:" + isDefault);

        // The setting is read on a background thread and both fields are assigned on the UI thread
        // after this method returns, so code that runs straight after it still sees the
        // AnimSettingStore value until the adapter and preview are re-synced. A missing or
        // unavailable setting yields type 0.
        if (currentType == -1 || !isDefault) {
            // Fall back to the value stored in the system settings.
            BackgroundExecutor2.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final int type = DeviceUtils2.isSettingsAvailable()
                            ? Settings.System.getInt(LauncherApplication.getInstance()
                            .getContentResolver(),
                            "unlock_enter_launcher_animation", 0) : 0;
                    // Every field and adapter change is posted to the UI thread. Selected and
                    // applied types both receive the read value, so the system value counts as
                    // already applied and the apply button has nothing to apply.
                    taskQueue.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            currentType = type;
                            appliedType = type;
                            loadAnimation(type);
                            adapter.setSelectedType(type);
                            adapter.setAppliedType(type);
                        }
                    });
                }
            });
        } else {
            // On the store path the selection is taken as already applied. In the other branch
            // appliedType keeps its earlier value until the posted task assigns it.
            appliedType = currentType;
        }
    }

    private void initViews() {
        // Order matters here. buildItems must fill items before the adapter is built, and the
        // adapter must exist before setPagerCount, initDots and setCurrentPage, because each of
        // them reads its count.
        loadAnimation(currentType);
        buildItems();
        BitmapMemoryUtil.recycleView(previewAnimationView);
        previewAnimationView.setBackground(null);
        previewAnimationView.b(true);
        previewAnimationView.b();
        BitmapMemoryUtil.recycleView(viewPager);
        adapter = new AnimSettingAdapter(items, this, currentType);
        viewPager.setPagerCount(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        initDots();

        // The strip always opens on the first page, whichever type is selected.
        setCurrentPage(0);
        // Both branches set the same background. When this check passes, the button is also
        // widened with its own dimension.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isIqoo()) {
            applyButton.setBackground(
                    getResources().getDrawable(R.drawable.btn_anim_apply_selector_style, null));
            ViewGroup.LayoutParams params = applyButton.getLayoutParams();
            params.width =
                    getResources().getDimensionPixelSize(R.dimen.anim_setting_bt_apply_width_iqoo);
            applyButton.setLayoutParams(params);
        } else {
            applyButton.setBackground(
                    getResources().getDrawable(R.drawable.btn_anim_apply_selector_style, null));
        }

        // When ChangeStateManager reports a change, the offset is subtracted from the button's
        // bottom margin. Example: a base of 40px with an offset of 12 gives 28px.
        if (ChangeStateManager.getInstance().isChanged()) {
            ViewGroup.MarginLayoutParams lpButton = (ViewGroup.MarginLayoutParams)
                    applyButton.getLayoutParams();
            ViewGroup.MarginLayoutParams lpPreview = (ViewGroup.MarginLayoutParams)
                    previewAnimationView.getLayoutParams();
            ViewGroup.MarginLayoutParams lpViewPager = (ViewGroup.MarginLayoutParams)
                    viewPager.getLayoutParams();
            ViewGroup.MarginLayoutParams lpDotIndicator = (ViewGroup.MarginLayoutParams)
                    dotIndicator.getLayoutParams();
            // The base margin uses a separate dimension when isOs105 holds, matching the
            // alternative content layout chosen in onCreate.
            int bottomMargin = DeviceUtils2.isOs105()
                    ? getResources().getDimensionPixelSize(
                            R.dimen.anim_setting_bt_apply_margin_bottom_os105)
                    : getResources().getDimensionPixelSize(
                            R.dimen.anim_setting_bt_apply_margin_bottom);
            lpButton.bottomMargin =
                    bottomMargin - ChangeStateManager.getInstance().getOffset();
            applyButton.setLayoutParams(lpButton);
        }

        if (BitmapMemoryUtil.isNightMode()) {
            applyButton.setTextColor(
                    getResources().getColor(R.color.setting_animation_night_mode));
        } else {
            applyButton.setTextColor(
                    getResources().getColor(R.color.setting_animation_normal));
        }
    }

    private void buildItems() {
        // The list is rebuilt with types 0, 4, 1, 2 and 3 in that order. Type 4 is added only when
        // the device config supports it, so the list holds four or five entries.
        items.clear();

        AnimSettingItem item;
        String nonetxt = getResources().getString(R.string.enterexit_app_animation_none);
        item = new AnimSettingItem(0, nonetxt);
        item.setIcon(getResources().getDrawable(R.drawable.icon_unlock_none));
        items.add(item);

        if (FenvaTecLauncherEnvironmentManager.getInstance().getDeviceConfig().isFlyOneByOneSupported()) {
            String flyOneByOneTxt = getResources().
                    getString(R.string.unlock_animation_gradual_fly_out);
            item = new AnimSettingItem(4,
                    flyOneByOneTxt);
            item.setIcon(getResources().getDrawable(R.drawable.icon_unlock_flyonebyone));
            items.add(item);
        }

        String flyOutTxt = getResources().getString(R.string.unlock_animation_fly_out);
        item = new AnimSettingItem(1,
                flyOutTxt);
        item.setIcon(getResources().getDrawable(R.drawable.icon_unlock_flyout));
        items.add(item);
        String flyInTxt = getResources().getString(R.string.unlock_animation_fly_in);
        item = new AnimSettingItem(2,
                flyInTxt);
        item.setIcon(getResources().getDrawable(R.drawable.icon_unlock_flyin));
        items.add(item);

        String gradualFlyInTxt = getResources().getString(R.string.unlock_animation_gradual_fly_in);
        item = new AnimSettingItem(3,
                gradualFlyInTxt);
        item.setIcon(getResources().getDrawable(R.drawable.icon_unlock_gradual_flyin));
        items.add(item);

        // Reverse the order within each full group of four items.
        if (DeviceUtils2.isReverseRowLayout()) {
            // originList keeps the built list, and items becomes a new list, so the adapter
            // created later in initViews receives the reordered copy.
            List<AnimSettingItem> originList = items;
            items = new ArrayList<>();
            // Example: five items [0,4,1,2,3] give loop = 1. The first four become [2,1,4,0] and
            // the leftover 3 is appended unchanged, giving [2,1,4,0,3]. With four items the whole
            // list is reversed.
            int loop = originList.size() / 4;
            for (int i = 0; i < loop; i++) {
                List<AnimSettingItem> t = originList.subList(i * 4,
                        (i + 1) * 4);
                // Reversing the subList view also reorders originList in place. The remainder
                // slice taken after the loop lies outside every reversed range, so it is not
                // affected.
                Collections.reverse(t);
                items.addAll(t);
            }
            if (originList.size() % 4 != 0) {
                List<AnimSettingItem> t = originList.subList(
                        loop * 4, originList.size());
                items.addAll(t);
            }
        }
    }

    /**
     * Create one indicator icon per page.
     */
    protected void initDots() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // One dot is inflated per adapter page at the matching index, and updateDots looks the
        // dots up by child index. With one page or none, the indicator is hidden and stays empty.
        if (adapter.getCount() <= 1) {
            dotIndicator.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < adapter.getCount(); ++i) {
                View view = inflater.inflate(
                        R.layout.vivo_keyguard_unlock_anim_settings_dot_view, null);
                dotIndicator.addView(view, i);
            }
        }
        // Forced left to right so that child order keeps its left-to-right placement in
        // right-to-left locales.
        dotIndicator.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public void onClick(View v) {
        // Item taps come from VSAnimItem views whose tag holds the AnimSettingItem. A click with
        // any other tag is ignored.
        if (v instanceof VSAnimItem) {
            Object tag = v.getTag();
            if (tag instanceof AnimSettingItem) {
                final AnimSettingItem item = (AnimSettingItem) tag;
                int type = item.getType();
                Logger.log("Launcher.UnlockAnimSettings",
                        "onClick anim type=" + type);
                adapter.setSelectedType(type);
                currentType = type;
                // Choosing the applied type disables apply, and choosing any other type enables
                // it. In night mode the text colour is also switched between the two animation
                // colours.
                if (currentType == appliedType) {
                    applyButton.setClickable(false);
                    applyButton.setEnabled(false);
                    if (BitmapMemoryUtil.isNightMode()) {
                        applyButton.setTextColor(
                                getResources().getColor(R.color.setting_animation_night_mode));
                    }
                } else {
                    applyButton.setClickable(true);
                    applyButton.setEnabled(true);
                    if (BitmapMemoryUtil.isNightMode()) {
                        applyButton.setTextColor(
                                getResources().getColor(R.color.setting_animation_normal));
                    }
                }
                // A running preview is torn down before the new type is loaded, and playback then
                // restarts through b(true) and b().
                if (previewAnimationView.f()) {
                    previewAnimationView.g();
                    previewAnimationView.b(false);
                }
                loadAnimation(type);
                previewAnimationView.b(true);
                previewAnimationView.b();
            }
        } else if (v == applyButton) {
            // Apply proceeds only when the selection differs. A repeated press falls to the else
            // branch, which only logs it.
            if (currentType != appliedType) {
                Logger.log("Launcher.UnlockAnimSettings",
                        "onClick apply button. currentType=" + currentType);
                // appliedType is updated at once on the UI thread, before any background work, so
                // a second press sees no difference and does nothing.
                appliedType = currentType;
                applyButton.setEnabled(false);
                if (BitmapMemoryUtil.isNightMode()) {
                    applyButton.setTextColor(
                            getResources().getColor(R.color.setting_animation_night_mode));
                }
                // Copied into a final local so the posted runnable reports the type chosen at
                // press time, even if the user selects another item before it runs.
                final int type = currentType;
                final Activity activity = this;
                BackgroundExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Update the adapter and report the applied style on the UI thread.
                        taskQueue.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (true) {
                                    // Marks the applied type in the adapter, then finds the label
                                    // of the matching item for the report. styleName stays empty
                                    // when no item has that type.
                                    adapter.setAppliedType(type);
                                    applyButton.setClickable(false);
                                    String styleName = "";
                                    for (AnimSettingItem item : items) {
                                        if (item.getType() == type) {
                                            styleName = item.getLabel();
                                            break;
                                        }
                                    }

                                    // The report carries page code 2 and the label found above.
                                    VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                            .reportTwoStringConditionalEvent("013|001|01|097", false,
                                                    "page_code", String.valueOf(2),
                                                    "light_name", styleName, true);
                                } else {
                                    applyButton.setEnabled(true);
                                    if (BitmapMemoryUtil.isNightMode()) {
                                        applyButton.setTextColor(getResources()
                                                .getColor(R.color.setting_animation_normal));
                                    }
                                    String failedMsg = getResources().
                                            getString(R.string.apply_anim_settings_failed);
                                    Toast.makeText(activity, failedMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

                // saveChanges and setChanged(true) run only when UnlockAnimManager does not
                // already report a change, so later applies skip the save while it still reports
                // true.
                boolean isAnimChanged = UnlockAnimManager.getInstance().isChanged();
                Logger.log("Launcher.UnlockAnimSettings",
                        "onClick unlock anima isChanged : " + isAnimChanged);
                if (!isAnimChanged) {
                    UnlockAnimManager.getInstance().saveChanges();
                    UnlockAnimManager.setChanged(true);
                }
            } else {
                Logger.log("Launcher.UnlockAnimSettings",
                        "onClick apply button. currentType=" + currentType
                                + " not duplicate settings.");
            }
            // Reported on every apply press, including repeated ones that change nothing.
            DataReporter.getInstance(this).reportKeyValue("unlock_styleid", currentType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses between two content layouts. Both must supply the ids looked up below.
        if (DeviceUtils2.isOs105()) {
            setContentView(R.layout.animation_settings_layout_os105);
        } else {
            setContentView(R.layout.animation_settings_layout);
        }
        BbkTitleView titleBar = findViewById(R.id.settings_title);
        titleBar.setCenterText(getString(R.string.unlock_animation_settings_title));
        titleBar.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleBar.showLeftButton();
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Replaces the static preview reference with this screen's view.
        previewAnimationView = findViewById(R.id.preview_animation);
        dotIndicator = findViewById(R.id.dot_indicator);
        viewPager = findViewById(R.id.anim_viewpager);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        // initCurrentType runs before initViews so that loadAnimation and the adapter start from
        // the stored type. A posted system-settings result later overwrites both.
        initCurrentType();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guarded teardown as stopPreview, applied to the field directly.
        if (previewAnimationView.f()) {
            previewAnimationView.g();
            previewAnimationView.b(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataReporter.getInstance(this).reportEvent("300");
        // Restarts a preview that onStop stopped.
        if (!isPreviewPlaying()) {
            startPreview();
        }

        // Example: if the store's applied type is 2 while this screen still shows 0, the type is
        // read again. The preview, the adapter and the disabled apply button are then reset to
        // match.
        boolean syncAnim = (currentType != AnimSettingStore.getInstance().getAppliedType());
        if (syncAnim) {
            initCurrentType();
            loadAnimation(currentType);
            adapter.setSelectedType(currentType);
            adapter.setAppliedType(currentType);
            applyButton.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("Launcher.UnlockAnimSettings", "onStop");
        // Unlike stopPreview, this calls g() and b(false) without checking f(). It pairs with the
        // restart in onResume.
        if (previewAnimationView != null) {
            previewAnimationView.g();
            previewAnimationView.b(false);
        }
    }
}
