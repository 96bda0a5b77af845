/*
 * Describes one module by id, version code, version name, package name and an integer type, and
 * can travel between processes as an Android Parcelable. writeToParcel and the Parcel constructor
 * must write and read the same five fields in the same order. Equality and hashing look only at
 * module id and version code, so the other three fields never affect set or map lookups.
 */
package com.vivo.vcode.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class ModuleInfo implements Parcelable {
    /*联网云控*/
    public static final int TYPE_NET = 1;
    /*不联网云控*/
    public static final int TYPE_NO_NET = 2;
    /*framework(应用层和框架层)*/
    public static final int TYPE_FRAMEWORK = 3;
    /*native层 (除了kernel之外的native层)*/
    public static final int TYPE_NATIVE = 4;
    /*kernel层*/
    public static final int TYPE_KERNEL = 5;

    /**
     * Android calls this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel source) {
            return new ModuleInfo(source);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };

    private String moduleId;
    private String versionCode;
    private String versionName;
    private String pkgName;
    private int type;

    /**
     * Reads moduleId, versionCode, versionName, pkgName, then type; changing this order on one
     * side only shifts every value into the wrong field.
     */
    public ModuleInfo(Parcel source) {
        moduleId = source.readString();
        versionCode = source.readString();
        versionName = source.readString();
        pkgName = source.readString();
        type = source.readInt();
    }

    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName, int type) {
        this.moduleId = moduleId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.pkgName = pkgName;
        this.type = type;
    }

    /**
     * Leaves every string null and type 0, which matches none of the TYPE constants.
     */
    public ModuleInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModuleInfo) {
            ModuleInfo info = (ModuleInfo) obj;
            // TextUtils.equals is null-safe, so two infos with null module ids and equal version
            // codes count as equal; a differing pkgName, versionName or type does not matter.
            return (TextUtils.equals(moduleId, info.moduleId))
                    && (TextUtils.equals(versionCode, info.versionCode));
        } else {
            // For any non-ModuleInfo, including null, this identity check returns false.
            return super.equals(obj);
        }
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int hashCode() {
        int result = moduleId != null ? moduleId.hashCode() : 0;
        // Combines the same two fields as equals, keeping the hashCode contract; with both null
        // the result is 31 * 0 + 0 = 0.
        return 31 * result + (versionCode != null ? versionCode.hashCode() : 0);
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "ModuleInfo[moduleId = " + moduleId + ", vc = " + versionCode + ", vn = " + versionName
                + ", pkgName = " + pkgName + ", type = " + type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleId);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(pkgName);
        dest.writeInt(type);
    }
}
