/*
 * Shows one row per bundled widget APK: its icon, its version text and an install status control.
 * Tapping the control while the package is not installed opens the APK with an ACTION_VIEW intent.
 * The constructor copies what it needs from the PackageFileInfo, so later changes to that object
 * do not reach the row. onBindViewHolder then fills the row's views from these copies. A shared
 * default icon, built lazily, stands in when the APK supplies none.
 */
package com.evmerel.launcher2.settings.othersettings.internalwidgets;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.PackageFileInfo;

import app.util3.CopyableBitmapDrawable;
import compat.reflection.IconRedrawReflection;
import sysutil.SystemServices;
import log2.Logger;

import java.io.File;

public class SingleWidgetPreference extends Preference {
    private static final String TAG = "InternalWidgetPreference";

    /**
     * Stays empty until the constructor copies the APK path; the click handler reads it through
     * getInstallPath.
     */
    public String installPath = "";
    public String description = "";
    public boolean installed = true;
    public View.OnClickListener clickListener;
    public TextView titleView;
    public TextView statusView;

    /**
     * Status text colors are resolved once per row in the constructor: one for the install action
     * and one for the installed state.
     */
    public int normalTextColor;
    public int installedTextColor;

    /**
     * Shared by all rows and stays null until a package manager is available to build it.
     */
    public static Drawable defaultIcon;

    public SingleWidgetPreference(PackageFileInfo widget) {
        super(LauncherApplication.getInstance(), null, R.attr.PreferenceStyle);
        setLayoutResource(R.layout.launcher_preferences_single);
        setWidgetLayoutResource(R.layout.single_widget_preference);
        if (widget.getIcon() != null) {
            setIcon(widget.getIcon());
        } else {
            // Falls back to the shared default icon; if that cannot be built, the row has no icon.
            Drawable defaultIcon = getDefaultIcon();
            if (defaultIcon != null) {
                setIcon(defaultIcon);
            }
        }
        // The package name is the preference key, so each row is identified by its package.
        setKey(widget.getPackageName());
        setTitle(widget.getLabel());
        // The formatted version text goes into description, which onBindViewHolder shows in the
        // title view.
        setDescription(getContext().getString(R.string.widget_preference_version, widget.getVersionName()));
        installed = widget.isInstalled();
        installPath = widget.getFilePath();
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String path = getInstallPath();
                    File apkFile = new File(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data;
                    Logger.i(TAG, "Install path " + path);
                    // APKs under /system/ are passed as a plain file URI. Any other path goes
                    // through the app's FileProvider authority with a read grant so the receiving
                    // installer can open it. FileProvider throws if the file lies outside its
                    // configured paths, and the catch below logs that.
                    if (path.startsWith("/system/")) {
                        data = Uri.fromFile(apkFile);
                    } else {
                        data = FileProvider.getUriForFile(LauncherApplication.getInstance(), "com.evmerel.launcher2.fileProvider", apkFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
                    intent.setDataAndType(data, mimeType);
                    // The intent is started from the Launcher activity; if no Launcher instance
                    // exists, the tap does nothing.
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        launcher.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "Install exception", e);
                }
            }
        });

        normalTextColor = LauncherApplication.getInstance().getResources().getColor(R.color.install_action_color, null);
        installedTextColor = LauncherApplication.getInstance().getResources().getColor(R.color.install_description_color, null);
    }

    @Nullable
    public static Drawable getDefaultIcon() {

        // Lazy build: the default activity icon is redrawn into a bitmap, wrapped in
        // CopyableBitmapDrawable and cached. A null package manager is logged and returns null, so
        // a later call tries again.
        if (defaultIcon == null) {
            PackageManager pm = SystemServices.getPackageManager();
            if (null != pm) {
                Drawable drawable = pm.getDefaultActivityIcon();
                Bitmap translateIcon = IconRedrawReflection.createIconBitmap(LauncherApplication.getInstance(), null, null, drawable, true);
                defaultIcon = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), translateIcon);
            } else {
                Logger.e(TAG, "failed to create default widget icon, reason : packageManager is null");
            }

        }
        return defaultIcon;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDescription(String description) {
        // Empty strings and unchanged values are ignored, so notifyChanged fires only on a real
        // change.
        if (!description.isEmpty() && !description.equals(this.description)) {
            this.description = description;
            notifyChanged();
        }

    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        itemView.setBackground(null);

        // View references are looked up again on every bind because a recycled row view can differ
        // from the previous one.
        titleView = itemView.findViewById(R.id.widget_title);
        statusView = itemView.findViewById(R.id.widget_status);
        titleView.setText(description);
        String installButtonText = installed ? LauncherApplication.getInstance().getResources()
                .getString(R.string.widget_installed) : LauncherApplication.getInstance().getResources().getString(R.string.widget_install);
        if (installed) {
            statusView.setTextColor(installedTextColor);
        } else {
            statusView.setTextColor(normalTextColor);
        }
        statusView.setText(installButtonText);
        // The control is disabled once installed, so the install click listener only fires for
        // packages still missing.
        statusView.setEnabled(!installed);
        statusView.setOnClickListener(clickListener);
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow touches on the row; only the status button reacts.
                return true;
            }
        });
        // Title, description and installed state are joined without separators into the row's
        // spoken description.
        itemView.setContentDescription(getTitle() + description +
                (installed ? LauncherApplication.getInstance().getResources()
                        .getString(R.string.widget_installed) : LauncherApplication.getInstance().getResources().getString(R.string.widget_not_installed)));
        statusView.setContentDescription(String.format(LauncherApplication.getInstance().getResources().getString(R.string.internal_widget_status_talkback),
                installButtonText));
    }
}
