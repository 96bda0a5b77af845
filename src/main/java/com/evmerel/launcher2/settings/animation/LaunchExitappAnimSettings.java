package com.evmerel.launcher2.settings.animation;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import app.icon.IconItem;
import app.launcher.util.SerialTaskQueue;
import app.uninstall2.AppExecutors;
import log2.Logger;

/**
 * Chooses the app open and close animation: the system setting "enter_exit_app_animation" that
 * LauncherSettingsObserver and the app transitions read. A tapped animation type is previewed and
 * stored at once; the launcher stops a preview still playing when it comes back to the front.
 */
public class LaunchExitappAnimSettings extends Activity implements View.OnClickListener {
    private static final String TAG = "Launcher.LaunchExitappAnimSettings";
    private static final String KEY = "enter_exit_app_animation";
    /** The animation types the transitions know: none, fly, zoom. */
    private static final int[] TYPES = {0, 1, 2};

    /**
     * Set in onCreate and cleared in onDestroy. The launcher reads it to stop a preview still
     * playing.
     */
    public static volatile LaunchExitappAnimSettings instance;

    public LottieAnimationView animationView;
    public LinearLayout itemsLayout;
    public int currentType;
    public SerialTaskQueue taskRunner = new SerialTaskQueue();

    public static LaunchExitappAnimSettings getInstance() {
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the stored type, so that item is marked and tapping it neither replays nor
        // writes.
        currentType = LauncherSettingsObserver.getInstance().getEnterExitAppAnimType();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        animationView = new LottieAnimationView(this);
        root.addView(animationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        itemsLayout = new LinearLayout(this);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemsLayout.setGravity(Gravity.CENTER);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int type : TYPES) {
            TextView item = new TextView(this);
            item.setText(String.valueOf(type + 1));
            item.setTag(type);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(this);
            itemsLayout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        setContentView(root);
        updateSelection();
        // Published only after the views exist, so a reader of instance finds animationView set.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before stopping the preview, so the launcher no longer reaches a screen that is
        // going away.
        instance = null;
        stopPreview();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The preview stops whenever the screen leaves the front, not only on destroy.
        stopPreview();
    }

    public boolean isPreviewPlaying() {
        return animationView != null && animationView.isAnimating();
    }

    public void stopPreview() {
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
    }

    private void updateSelection() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View item = itemsLayout.getChildAt(i);
            // Tags are boxed, so values are compared with equals rather than by identity.
            item.setSelected(Integer.valueOf(currentType).equals(item.getTag()));
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        final int type;
        // A tag may be an IconItem (its position) or an Integer type. Any other tag is ignored.
        if (tag instanceof IconItem) {
            type = ((IconItem) tag).getPosition();
        } else if (tag instanceof Integer) {
            type = (Integer) tag;
        } else {
            return;
        }
        if (type == currentType) {
            return;
        }
        Logger.debug(TAG, "onClick anim type=" + type);
        currentType = type;
        updateSelection();
        // Stopped first, so the new type's preview plays from its start.
        stopPreview();
        animationView.playAnimation();
        // The settings write runs off the calling thread. A failure is reported back through
        // taskRunner.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), KEY, type);
                    success = true;
                } catch (IllegalArgumentException e) {
                    Logger.debug(TAG, "save failed " + e);
                    success = false;
                }
                final boolean finalSuccess = success;
                taskRunner.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!finalSuccess) {
                            Toast.makeText(LaunchExitappAnimSettings.this,
                                    getResources().getString(R.string.unlock_anim_save_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
