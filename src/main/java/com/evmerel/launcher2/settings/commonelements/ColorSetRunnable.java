/*
 * Applies one color choice to the system and reports it. The mode picks the path: 0 only sets the
 * system mode, 1 also pushes the current wallpaper bitmap's colors into the preference, and 2 or 3
 * also apply the model's color wheel. On success, ColorApplyCallback is queued on the preference's
 * helper; on failure, ToastCallback is posted to the launcher handler if one exists. The click is
 * reported in both cases.
 */
package com.evmerel.launcher2.settings.commonelements;

import android.graphics.Bitmap;

import app.launcher.style.PelsaLiaManager;
import app.launcher.style.PelsaLiaWallpaperManager;
import app.wallpaper.WallpaperColorAbsorbManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorModel;

import log2.Logger;

public class ColorSetRunnable implements Runnable {

    private static final String TAG = "CommonElementsPreference";

    /**
     * 配色模式
     */
    public final int mode;

    /**
     * 配色模型
     */
    public final MaterialColorModel model;

    public final CommonElementsPreference preference;

    public ColorSetRunnable(CommonElementsPreference preference,int mode, MaterialColorModel model) {
        this.preference = preference;
        this.mode = mode;
        this.model = model;
    }

    @Override
    public void run() {
        // Both flags start true, so modes without a color step depend only on the mode result, and
        // an unmatched mode takes the success path.
        boolean setColorSuccess = true;
        boolean setModeSuccess = true;
        // The report value defaults to the mode number, e.g. "1". For modes 2 and 3 it becomes "#"
        // + primary hex + "#" + secondary hex + "#" + index; a primary of 0xFF3366CC gives
        // "ff3366cc".
        String colorReport = String.valueOf(mode);
        switch (mode) {
            case 0:
                setModeSuccess = WallpaperColorAbsorbManager.setSystemColorMode(0);
                break;

            case 1:
                //壁纸取色
                setModeSuccess = WallpaperColorAbsorbManager.setSystemColorMode(1);
                PelsaLiaWallpaperManager pelsaLiaWallpaperManager = PelsaLiaWallpaperManager.getInstance();
                Bitmap bitmap = pelsaLiaWallpaperManager.getWallpaperBitmap();
                CommonElementsPreference.applyWallpaperColorsFor(preference,bitmap);
                break;

            case 2:
            case 3:
                setModeSuccess = WallpaperColorAbsorbManager.setSystemColorMode(mode);
                Logger.d(TAG, "setSystemColor materialColorModel =" + model);
                setColorSuccess = WallpaperColorAbsorbManager.applyColorWheel(model);
                // 埋点记录参数
                colorReport = "#" + (Integer.toHexString(model.getPrimaryColor())) + "#" + (Integer.toHexString(model.getSecondaryColor())) + "#" + (model.getIndexForVcode());
                break;
            default:
                break;
        }
        Logger.d(TAG, "setSystemColor mode: " + mode + ", setModeSuccess =" + setModeSuccess + ", setColorSuccess =" + setColorSuccess + ",colorReport =" + colorReport);
        if (setModeSuccess && setColorSuccess){
            Logger.d(TAG, "setModeSuccess && setColorSuccess");
            // The model is optional on this path, so marking it selected is skipped when it is
            // null; selection and panel refresh still run.
            if (model != null) {
                model.setSelect(true);
            }
            PelsaLiaManager.getInstance().refreshSelection(mode, model);
            CommonElementsPreference.getHelper(preference).postTask(new ColorApplyCallback(this));
        } else if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(new ToastCallback(this));
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSystemColorClick(preference.getCurrentTipTypeCode(), colorReport);
    }


}
