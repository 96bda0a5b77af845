/*
 * Lets the user preview and pick the animation played when unlocking into the launcher, and stores
 * the pick in the system setting "unlock_enter_launcher_animation". onCreate reads the stored type
 * through loadCurrentType. setupViews then builds the option list, the pager, the page indicators
 * and a Lottie preview for that type. Clicking an option swaps the preview asset via loadAnimation
 * and enables the apply button only when the choice differs from appliedType. Applying writes the
 * setting on a background executor and posts the outcome through taskRunner, which refreshes the
 * adapter or shows a failure toast.
 */
package com.evmerel.launcher2.settings.animation;

import app.icon.IconItem;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.config.NavBarManager;
import app.launcher.util.SerialTaskQueue;
import app.nightmode.NightModeHelper;
import app.util3.DensityUtils;
import app.util3.LauncherUtilities;
import app.uninstall2.AppExecutors;
import anim.UnLockAnimManager;
import log2.Logger;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.torviria.widget.button.VButton;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import anim2.AnimatorCallbackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener both for option views of type AnimItem and for the apply button,
 * and onClick tells them apart by type and identity.
 */
public class UnlockAnimSettings extends Activity implements View.OnClickListener {
    public LottieAnimationView animationView;
    public AnimatorCallbackAdapter animCallback;
    public VButton applyButton;
    public ViewPager2 viewPager;
    public LinearLayout indicatorLayout;
    public NestedScrollLayout scrollLayout;
    public List<IconItem> animItems = new ArrayList<>();
    /**
     * Type id of the option being previewed; clicks and loadCurrentType set it, and it may differ
     * from appliedType until the user applies.
     */
    public int currentType;
    /**
     * Type id last applied or read as stored; the apply button is enabled only while currentType
     * differs from it.
     */
    public int appliedType;
    /**
     * Published at the end of onCreate and cleared first in onDestroy, so getInstance returns null
     * outside that window.
     */
    public static volatile UnlockAnimSettings instance;
    /**
     * Queue through which background results are handed back before they touch views, the adapter
     * or the type fields.
     */
    public SerialTaskQueue taskRunner = new SerialTaskQueue();
    public AnimSettingsAdapter adapter;

    public static UnlockAnimSettings getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // 固定配置
        LauncherUtilities.applyDefaultConfiguration(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LauncherUtilities.isRom11_5()){
            setContentView(R.layout.vacation_unlock_guide_activity_ky);
        } else {
            setContentView(R.layout.vacation_unlock_guide_activity);
        }

        VToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.unlock_anim_title));
        toolbar.D(false);
        toolbar.C(2, 16.0f);
        toolbar.setNavigationIcon(3859);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        animationView = findViewById(R.id.unlock_guide_anim_view);
        indicatorLayout = findViewById(R.id.page_indicator_layout);

        scrollLayout = findViewById(R.id.nested_layout);

        viewPager = findViewById(R.id.mViewPager);

        // ViewPager2 hosts its pages in an internal RecyclerView at child 0; when it is present,
        // overscroll effects are turned off and a pager snap helper is attached to it and handed
        // to the nested scroll layout.
        View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
            VivoPagerSnapHelper snapHelper = new VivoPagerSnapHelper();
            snapHelper.attachToRecyclerView((RecyclerView) child);
            scrollLayout.setVivoPagerSnapHelper(snapHelper);
        }
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);
        // Order matters: loadCurrentType must set currentType and appliedType before setupViews
        // builds the preview and the adapter from currentType.
        loadCurrentType();
        setupViews();
        instance = this;
        adjustPreviewHeight();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
        if (animationView.isAnimating()){
            animationView.cancelAnimation();
            animationView.setRenderMode(RenderMode.SOFTWARE);
            animationView.removeAnimatorListener(animCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the observer's stored type no longer matches currentType, the type, preview, adapter
        // marks and apply button are reset to the stored value. This happens when the setting
        // changed elsewhere, and also when a selection made here was never applied.
        boolean changed = (currentType != LauncherSettingsObserver.getInstance().getUnlockAnimType());
        if (changed) {
            loadCurrentType();
            loadAnimation(currentType);
            adapter.updateClicked(currentType);
            adapter.updateSelection(currentType);
            applyButton.setEnabled(false);
        }

        //预览
        if (!isPreviewPlaying()) {
            // Resumes the preview that onStop cancelled rather than restarting it from the first
            // frame.
            startPreviewAnimation();
        }

        if (!applyButton.isEnabled()) {
            applyButton.setEnabled(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("Launcher.UnlockAnimSettings", "onStop");
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.setRenderMode(RenderMode.SOFTWARE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        int type;
        // Option views carry their IconItem as the tag, and getPosition gives the animation type
        // id (0 to 4), not the index in the list. A click therefore still maps to the right type
        // after RTL reordering.
        if (v instanceof AnimItem) {
            Object tag = v.getTag();
            if (!(tag instanceof IconItem)) {
                return;
            }
            IconItem data = (IconItem) tag;
            type = data.getPosition();
            Logger.debug("Launcher.UnlockAnimSettings", "onClick anim type=" + type);
            adapter.updateClicked(type);
            currentType = type;
            // Picking the already applied type disables the button, so the same value cannot be
            // applied twice from the UI; with appliedType 1, a click on type 1 leaves the button
            // greyed.
            if (type == appliedType) {
                applyButton.setClickable(false);
                applyButton.setEnabled(false);
            } else {
                applyButton.setClickable(true);
                applyButton.setEnabled(true);
            }
            // A running preview is cancelled before the new asset loads. The listener is removed
            // before it is added back, so animCallback is never registered twice on the view.
            if (animationView.isAnimating()) {
                animationView.cancelAnimation();
                animationView.setRenderMode(RenderMode.SOFTWARE);
            }
            loadAnimation(type);
            animationView.setRenderMode(RenderMode.HARDWARE);
            animationView.removeAnimatorListener(animCallback);
            animationView.addAnimatorListener(animCallback);
            animationView.playAnimation();

            // Announces the chosen option to the screen reader as the localised "selected" string
            // followed by the item label.
            TalkBackManager.getInstance().sendAnnouncement(getString(R.string.desc_selected) + data.getLabel());

        } else if (v == applyButton) {
            int selectedType = currentType;
            if (selectedType != appliedType) {
                Logger.debug("Launcher.UnlockAnimSettings", "onClick apply button. currentType=" + selectedType);
                // appliedType is updated and the button disabled before the write starts, so a
                // second tap during the write falls into the duplicate branch below.
                appliedType = selectedType;
                applyButton.setEnabled(false);
                Activity activity = this;
                // The system setting is written off the calling thread. An
                // IllegalArgumentException from putInt counts as failure, and either result is
                // posted back through taskRunner.
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccess;
                        try {
                            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                    "unlock_enter_launcher_animation",
                                    selectedType);
                            isSuccess = true;
                        } catch (IllegalArgumentException e) {
                            Logger.debug("Launcher.UnlockAnimSettings", "onClick IllegalArgumentException=" + e.toString());
                            isSuccess = false;
                        }

                        final boolean finalSuccess = isSuccess;
                        taskRunner.postTask(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSuccess) {
                                    adapter.updateSelection(selectedType);
                                    applyButton.setClickable(false);
                                    // Looks up the label of the applied type for the report event;
                                    // it stays empty if no item carries that type id.
                                    String title = "";
                                    for (IconItem data : animItems) {
                                        if (data.getPosition() == selectedType) {
                                            title = data.getLabel();
                                            break;
                                        }
                                    }
                                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("013|001|01|097",
                                            false, "page_code", String.valueOf(2),
                                            "light_name", title, true);

                                } else {
                                    // On failure the button is enabled again so the user can
                                    // retry.
                                    applyButton.setEnabled(true);
                                    String str = getResources().getString(R.string.unlock_anim_save_failed);
                                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });

                // Runs without waiting for the background write to finish; when the manager
                // reports no unlock animation support, it also locks the layout.
                boolean isChanged = UnLockAnimManager.getInstance().isSupportUnlockAnim();
                Logger.debug("Launcher.UnlockAnimSettings", "onClick unlock anima isChanged : " + isChanged);
                if (!isChanged) {
                    UnLockAnimManager.getInstance().lockLayout();
                    //设置不执行解锁动画
                    UnLockAnimManager.setSkipUnlockAnim(true);
                }

            } else {
                Logger.debug("Launcher.UnlockAnimSettings", "onClick apply button. currentType=" + selectedType + " not duplicate settings.");
            }
        }
    }

    public final void setupViews() {
        // loadAnimation runs before buildAnimItems and before the adapter exists, because it needs
        // only animationView.
        loadAnimation(currentType);
        buildAnimItems();

        NightModeHelper.resetNightMode(animationView);
        animationView.setBackground(null);
        animationView.setRenderMode(RenderMode.HARDWARE);
        // animCallback is created once and reused; when setupViews runs again, the callback is
        // removed first so the view holds a single registration.
        if (animCallback == null) {
            animCallback = new AnimatorCallbackAdapter("unlock-anim") {
                @Override
                public void onRepeat(Animator animation) {
                    super.onRepeat(animation);
                    Logger.debug("Launcher.UnlockAnimSettings", "unLock animPreviewView  repeat");
                }
            };
        } else {
            animationView.removeAnimatorListener(animCallback);
        }
        animationView.addAnimatorListener(animCallback);
        animationView.playAnimation();

        NightModeHelper.resetNightMode(viewPager);
        // The adapter shares the animItems list built above and starts with currentType selected;
        // the asynchronous branch of loadCurrentType may later overwrite adapter.selectedIndex.
        adapter = new AnimSettingsAdapter(animItems, this, currentType);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);  // 缓存两页
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Must run after setAdapter, since the indicator row is sized from adapter.getItemCount().
        initIndicators();
        scrollToPage(0);  // 从第一页开始

        if (LauncherEnvironmentManager.getInstance().isLargeScreen()) {
            ViewGroup.LayoutParams layoutParams = applyButton.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp116);
            applyButton.setLayoutParams(layoutParams);
        }
        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) applyButton.getLayoutParams();
        // With on-screen navigation keys, the nav key height is subtracted from the base bottom
        // margin; for example, a 200px base with 126px keys gives 74px.
        if (NavBarManager.getInstance().isNavKeyOn()) {
            ViewGroup.MarginLayoutParams lottieParams = (ViewGroup.MarginLayoutParams) animationView.getLayoutParams();
            ViewGroup.MarginLayoutParams pagerParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();

            ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) indicatorLayout.getLayoutParams();
            if (LauncherUtilities.isRom11_5()) {
                buttonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp68) - NavBarManager.getInstance().getNavKeyHeight();
            } else {
                buttonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vacation_unlock_guide_button_margin) - NavBarManager.getInstance().getNavKeyHeight();
            }
        } else {
            buttonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp58);
        }
        applyButton.setLayoutParams(buttonParams);
        // The button starts disabled because currentType equals appliedType until the user picks a
        // different option.
        applyButton.setEnabled(false);
    }

    public final void buildAnimItems() {
        // Options are rebuilt from scratch on each call, and the first IconItem argument is the
        // type id used by loadAnimation and the setting. Type 4 is inserted second, and only when
        // the feature config supports the layered fly-out animation.
        animItems.clear();
        String label = getResources().getString(R.string.unlock_anim_none);
        IconItem data = new IconItem(0, label);
        data.setIcon(getResources().getDrawable(R.drawable.unlock_none));
        animItems.add(data);

        if (LauncherEnvironmentManager.getInstance().getFeatureConfig().isLayerFlyOutAnimSupported()) {
            String labelCopilot = getResources().getString(R.string.unlock_anim_copilot);
            IconItem copilot = new IconItem(4, labelCopilot);
            copilot.setIcon(getResources().getDrawable(R.drawable.unlock_smart_image));
            animItems.add(copilot);
        }

        String label2 = getResources().getString(R.string.unlock_anim_fly_out);
        IconItem data2 = new IconItem(1, label2);
        data2.setIcon(getResources().getDrawable(R.drawable.unlock_fly_out));
        animItems.add(data2);

        String label3 = getResources().getString(R.string.unlock_anim_fly_in);
        IconItem data3 = new IconItem(2, label3);
        data3.setIcon(getResources().getDrawable(R.drawable.unlock_fly_in));
        animItems.add(data3);

        String label4 = getResources().getString(R.string.unlock_anim_fly_in_layer);
        IconItem data4 = new IconItem(3, label4);
        data4.setIcon(getResources().getDrawable(R.drawable.unlock_fly_in_layer));
        animItems.add(data4);

        // In RTL layouts each full block of four items is reversed, and a leftover partial block
        // is appended unchanged. With type 4 present, 0,4,1,2,3 becomes 2,1,4,0 followed by 3;
        // without it, 0,1,2,3 becomes 3,2,1,0.
        if (LauncherUtilities.isRtl()) {
            List<IconItem> listTemp = animItems;
            animItems = new ArrayList<>();
            for (int i = 0; i < listTemp.size() / 4; i++) {
                // subList returns a view backed by listTemp, so Collections.reverse reorders that
                // range of listTemp before the items are copied into the new list.
                List<IconItem> list = listTemp.subList(i * 4, (i + 1) * 4);
                Collections.reverse(list);
                animItems.addAll(list);
            }
            if (listTemp.size() % 4 != 0) {
                animItems.addAll(listTemp.subList(listTemp.size() / 4 * 4, listTemp.size()));
            }
        }

    }

    /**
     * The null check covers calls made before onCreate assigns the view.
     */
    public boolean isPreviewPlaying() {
        if (animationView != null) {
            return animationView.isAnimating();
        }
        return false;
    }

    public void startPreviewAnimation() {
        // resumeAnimation continues from the current frame. Hardware rendering is restored because
        // the stop paths switch the view to software rendering.
        if (animationView != null && !animationView.isAnimating()) {
            animationView.setRenderMode(RenderMode.HARDWARE);
            animationView.resumeAnimation();
        }
    }

    public void stopPreviewAnimation() {
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
            animationView.setRenderMode(RenderMode.SOFTWARE);
        }
    }

    public final void scrollToPage(int position) {
        // Out-of-range positions are ignored, which includes every position when the adapter is
        // empty.
        if (position >= 0 && position < adapter.getItemCount()) {
            viewPager.setCurrentItem(position);
            updateIndicators(position);
        }
    }

    public final void loadAnimation(int type) {
        // The image folder and placeholder drawable are set before every asset load. A type
        // outside 0 to 4 matches no case and keeps the previously loaded animation; type 4 matches
        // the id given to the layered option in buildAnimItems.
        animationView.setImageAssetsFolder("transitionAndUnlockImages");
        animationView.setImageDrawable(getDrawable(R.drawable.translate_drawable));
        switch (type) {
            case 0:
                animationView.setAnimation("enterDesktop_none.json");
                break;
            case 1:
                animationView.setAnimation("enterDesktop_flyOut.json");
                break;
            case 2:
                animationView.setAnimation("enterDesktop_flyIn.json");
                break;
            case 3:
                animationView.setAnimation("enterDesktop_flyInByLayer.json");
                break;
            case 4:
                animationView.setAnimation("enterDesktop_flyOutByLayer.json");
                break;
        }
    }

    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Keeps the indicator dots in step with swipes, then sets the pager to the page that
            // was just selected.
            updateIndicators(position);
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    };

    public void initIndicators() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With one item or fewer the indicator row is hidden and no dots are inflated; otherwise
        // one dot per adapter item is added. The row is forced left-to-right so that dot i always
        // matches page i, even in RTL.
        if (adapter.getItemCount() <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View itemView = inflater.inflate(R.layout.page_indicator_item, null);
                indicatorLayout.addView(itemView, i);
            }
        }
        indicatorLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public final void updateIndicators(int position) {
        // Dots are looked up by index, and the null check covers the hidden case where none were
        // inflated. Night mode uses its own pair of selected and normal drawables.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View indicatorItem = indicatorLayout.getChildAt(i);
            if (indicatorItem != null) {
                View indicatorView = indicatorItem.findViewById(R.id.indicator_image);
                if (NightModeHelper.isNightMode()) {
                    indicatorView.setBackgroundResource(i == position ? R.drawable.vacation_indicator_selected_night : R.drawable.vacation_indicator_normal_night);
                } else {
                    indicatorView.setBackgroundResource(i == position ? R.drawable.vacation_indicator_selected : R.drawable.vacation_indicator_normal);
                }
            }
        }
    }

    public final void loadCurrentType() {
        currentType = LauncherSettingsObserver.getInstance().getUnlockAnimType();
        boolean defaultHomeLauncher = launcher.upgrade.CommonUtils.isDefaultHome(LauncherApplication.getInstance().getPackageName());
        Logger.debug("Launcher.UnlockAnimSettings", "mCurrentType :" + currentType + ",isDefaultHome:" + defaultHomeLauncher);
        // A type of -1 or a launcher that is not the default home falls back to reading the system
        // setting on a background thread; currentType and appliedType are set on the UI thread
        // afterwards, so they may still hold their old values when setupViews runs right after
        // this call, until the preview and adapter are re-synced.
        if (currentType == -1 || !defaultHomeLauncher) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    final int type;
                    // On ROM versions before 12 the asynchronous path always yields type 0 without
                    // reading the setting.
                    if (LauncherUtilities.isRom12OrLater()) {
                        type = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                                "unlock_enter_launcher_animation",
                                0);
                    } else {
                        type = 0;
                    }
                    taskRunner.postTask(new Runnable() {
                        @Override
                        public void run() {
                            currentType = type;
                            appliedType = type;
                            // The adapter's selectedIndex is assigned directly before the click
                            // and selection marks are refreshed for the same type.
                            adapter.selectedIndex = type;
                            loadAnimation(type);
                            adapter.updateClicked(type);
                            adapter.updateSelection(type);
                        }
                    });
                }
            });
        } else {
            // On the direct path the observer's value counts as already applied, so the apply
            // button stays disabled until a different option is picked.
            appliedType = currentType;
        }
    }

    public final void adjustPreviewHeight() {

        int curFontLevel = FontSizeLimitUtils.getCurFontLevel(this);
        // The display level is the stored density index plus one, and it defaults to 3 when the
        // setting is missing.
        int displayLevel = Settings.Secure.getInt(this.getContentResolver(), "vivo_settings_density_index", 2) + 1;
        Logger.debug("Launcher.UnlockAnimSettings", "displayLevel :"+displayLevel);
        // Only a large font level (above 3) at a smaller display level (below 4) grows the pager,
        // by 4dp per font level above 2; for example, font level 5 adds 12dp to the base item
        // height.
        if (curFontLevel > 3 && displayLevel < 4) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.vacation_anim_guide_item_height)
                    + DensityUtils.dpToPx(this, (curFontLevel - 2) * 4);
            viewPager.setLayoutParams(layoutParams);
        }
    }

}
