/*
 * Plain data holder for one launcher entry: its icon, title, owning package and class, a count,
 * flags, a style number and a display type label. Callers fill it through the setters and can
 * clone another entry with copyFrom. updateTypeLabel derives the type label from a style number
 * and a device template, reading localized strings from the given Context.
 */
package com.evmerel.launcher2.data.info;

import android.content.Context;
import android.graphics.Bitmap;

import com.evmerel.launcher2.R;

public class AppEntryInfo {
    public Bitmap icon;
    public int count = 0;
    public String packageName = null;
    public String className = null;
    public int flags = 0;
    /**
     * copyFrom still copies this field, but updateTypeLabel takes its style number as a parameter
     * and never reads or writes it.
     */
    @Deprecated
    public int styleVersion = 0;
    public String title = null;
    public String typeLabel = null;

    /**
     * Copies all eight fields through the source's getters, so the icon Bitmap reference is shared
     * rather than duplicated, and a null title in item arrives here as an empty string; a null
     * item leaves this entry unchanged.
     */
    public void copyFrom(AppEntryInfo item) {
        if (item == null) {
            return;
        }
        setCount(item.getCount());
        setClassName(item.getClassName());
        setIcon(item.getIcon());
        setPackageName(item.getPackageName());
        setTypeLabel(item.getTypeLabel());
        setStyleVersion(item.getStyleVersion());
        setTitle(item.getTitle());
        setFlags(item.getFlags());
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public String getTypeLabel() {
        return this.typeLabel;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * Never returns null: an unset title reads as an empty string.
     */
    public String getTitle() {
        String str = this.title;
        return str == null ? "" : str;
    }

    public int getCount() {
        return this.count;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getStyleVersion() {
        return this.styleVersion;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Picks a string resource by styleVersion, and only 7 also depends on deviceTemplate: (7, 1)
     * gives the superapp label and (7, 0) the feature label, while 8 or 9 also give the superapp
     * label. Any other number, such as 3, leaves the current typeLabel untouched.
     */
    public void updateTypeLabel(Context context, int styleVersion, int deviceTemplate) {
        if (styleVersion == 1) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_app);
        } else if (styleVersion == 7 && deviceTemplate > 0) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_superapp);
        } else if (styleVersion == 7) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_feature);
        } else if (styleVersion == 2) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_system_widget);
        } else if (styleVersion == 5) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_system_shotcut);
        } else if (styleVersion == 6) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_system_folder);
        } else if (styleVersion == 9 || styleVersion == 8) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_superapp);
        } else if (styleVersion == 10) {
            this.typeLabel = context.getResources().getString(R.string.shortcut_type_superwidget);
        }
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setStyleVersion(int styleVersion) {
        this.styleVersion = styleVersion;
    }
}
