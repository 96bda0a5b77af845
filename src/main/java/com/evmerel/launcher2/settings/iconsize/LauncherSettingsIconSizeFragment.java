/*
 * A settings screen for choosing icon size on a three-step seek bar, with a preview image. Each
 * progress change sends a type-1 message to the handler, which redraws the preview. Releasing the
 * thumb sends a type-2 message, which stores the size, drops queued messages, refreshes desktop
 * icons with animation and reports an event. The preview drawable name is built from the first
 * grid value, the size and an optional _ex suffix. It is resolved through the static map, then by
 * resource lookup, and falls back to icon_size_4_1. onCreateView must run initViews before
 * initListeners because seekBar is assigned there.
 */
package com.evmerel.launcher2.settings.iconsize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import app.launcher.style.PelsaLiaManager;
import iconstyle.IconStyleChangeTask;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import log2.Logger;
import com.evmerel.launcher2.util.CommonUtils;

import java.util.HashMap;

public class LauncherSettingsIconSizeFragment extends PreferenceFragment {
    Context context;
    View rootView;
    SeekBar seekBar;
    ImageView demoImage;

    /**
     * -1 means no size has been loaded yet, and onDestroy skips its report in that case.
     */
    int currentSize = -1;
    /**
     * Holds zeros until updateSeekBar fills it, and only index 0 is used in preview names.
     */
    int[] screenGrid = new int[2];

    /**
     * Maps preview names to drawable ids for first grid values 4 and 5, sizes 0 to 2, each with
     * and without the _ex suffix.
     */
    private static HashMap<String, Integer> iconSizeResMap = new HashMap<String, Integer>();

    static {
        iconSizeResMap.put("icon_size_4_0", R.drawable.icon_size_4_0);
        iconSizeResMap.put("icon_size_4_0_ex", R.drawable.icon_size_4_0_ex);
        iconSizeResMap.put("icon_size_4_1", R.drawable.icon_size_4_1);
        iconSizeResMap.put("icon_size_4_1_ex", R.drawable.icon_size_4_1_ex);
        iconSizeResMap.put("icon_size_4_2", R.drawable.icon_size_4_2);
        iconSizeResMap.put("icon_size_4_2_ex", R.drawable.icon_size_4_2_ex);
        iconSizeResMap.put("icon_size_5_0", R.drawable.icon_size_5_0);
        iconSizeResMap.put("icon_size_5_0_ex", R.drawable.icon_size_5_0_ex);
        iconSizeResMap.put("icon_size_5_1", R.drawable.icon_size_5_1);
        iconSizeResMap.put("icon_size_5_1_ex", R.drawable.icon_size_5_1_ex);
        iconSizeResMap.put("icon_size_5_2", R.drawable.icon_size_5_2);
        iconSizeResMap.put("icon_size_5_2_ex", R.drawable.icon_size_5_2_ex);
    }

    private void initViews() {
        this.context = LauncherApplication.getInstance();
        demoImage = (ImageView)rootView.findViewById(R.id.icon_size_demo);

        // Exactly one of the two ViewStubs is inflated, and both layouts give the bar the same
        // inner id.
        if (CommonUtils.isJovi()) {
            seekBar = (SeekBar)(((ViewStub)rootView.findViewById(
                    R.id.icon_size_seek_bar_jovi)).inflate().findViewById(
                    R.id.seekBar));
            seekBar.setThumb(getResources().getDrawable(
                    R.drawable.seek_bar_select_point_jovi, null));
        } else {
            seekBar = (SeekBar)(((ViewStub)rootView.findViewById(
                    R.id.icon_size_seek_bar)).inflate().findViewById(
                    R.id.seekBar));
        }
        // Needs seekBar to be assigned, so it must stay after the branch above.
        updateSeekBar();
    }

    private void initListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int radius, boolean fromUser) {
                currentSize = radius;
                Message m = new Message();
                m.arg1 = 1;
                m.arg2 = currentSize;
                handler.sendMessage(m);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the last progress seen, since the callback does not pass it.
                Message m = new Message();
                m.arg1 = 2;
                m.arg2 = currentSize;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * Built without an explicit Looper, so it handles messages on the thread that constructs the
     * fragment. arg1 selects the action and arg2 carries the size.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug("LauncherSettingsIconSizeFragment", "current type:"
                    + msg.arg1 + ",current radius:" + msg.arg2);
            switch (msg.arg1) {
                case 1:
                    updateDemoIcon();
                    break;
                case 2:
                    LauncherEnvironmentManager.getInstance().setIconSize(msg.arg2);
                    // Drops preview messages still queued, so none run after the size has been
                    // committed.
                    handler.removeCallbacksAndMessages(null);
                    PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.TYPE_ICON_SIZE, 0, 0);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                            .reportEvent("007|001|01|097", false);
                    break;
                default:
                    break;
            }
        }
    };

    private void updateDemoIcon() {
        Drawable ico = null;
        Resources r = getActivity().getResources();
        String iconString = LauncherEnvironmentManager.getInstance().isExIconStyle() ? "_ex" : "";
        // For example, a first grid value of 4, size 1 and the ex style give icon_size_4_1_ex.
        String name = "icon_size_"
                + screenGrid[0] + "_" + currentSize + iconString;
        try {
            if (iconSizeResMap.get(name) != null) {
                BitmapFactory.Options opts;
                opts = new BitmapFactory.Options();
                TypedValue value = new TypedValue();
                if (iconSizeResMap.get(name) != null) {
                    // Reads the resource's density into value. Decoding with that target density
                    // and scaling off keeps the bitmap at its stored pixel size.
                    r.openRawResource(iconSizeResMap.get(name), value);
                    opts.inTargetDensity = value.density;
                    opts.inScaled = false;
                    Bitmap resBitmap = BitmapFactory.decodeResource(r,
                            iconSizeResMap.get(name), opts);

                    if (resBitmap != null) {
                        ico = new BitmapDrawable(resBitmap);
                    } else {
                        Logger.debug("LauncherSettingsIconSizeFragment",
                                "setBitmap from theme fail ");
                        ico = r.getDrawable(R.drawable.icon_size_4_1);
                    }
                } else {
                    Logger.warn("LauncherSettingsIconSizeFragment",
                            "setBitmap illegal param name:" + name);
                }
            } else {
                // Names missing from the map, such as those for other grid values, are looked up
                // by name, and an id of 0 means no such drawable exists.
                int id = r.getIdentifier(name,
                        "drawable", getActivity().getPackageName());
                if (id != 0) {
                    ico = r.getDrawable(id);
                } else {
                    Logger.debug("LauncherSettingsIconSizeFragment",
                            "setBitmap from local fail ");
                    ico = r.getDrawable(R.drawable.icon_size_4_1);
                }
            }
        } catch (Exception e) {
            // Any failure while loading falls back to the default preview.
            Logger.logException("LauncherSettingsIconSizeFragment",
                    "setBitmap Exception", e);
            ico = r.getDrawable(R.drawable.icon_size_4_1);
        }
        // When no drawable was resolved, the previous preview stays on screen.
        if (ico != null) {
            demoImage.setImageDrawable(ico);
        }
    }

    public void updateSeekBar() {
        // Limits the bar to the three sizes 0, 1 and 2.
        seekBar.setMin(0);
        seekBar.setMax(2);
        currentSize = LauncherEnvironmentManager.getInstance().getIconSize();
        // Runs before initListeners on first creation, so no message is sent here. screenGrid is
        // refreshed before the preview is drawn.
        seekBar.setProgress(currentSize);
        screenGrid = CommonUtils.getCurrentGridSize(getContext());
        updateDemoIcon();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("LauncherSettingsIconSizeFragment", "onCreateView");
        // The view is not attached here, because the framework adds the returned view to
        // container.
        rootView = inflater.inflate(R.layout.icon_size_fragment,
                container, false);
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("LauncherSettingsIconSizeFragment", "mCurrentIconSize");
        // Reports the last chosen size under a key, once the size has been loaded.
        if (currentSize != -1) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("007|001|01|097", false, "icon_size", currentSize);
        }
    }
}
