/*
 * Holds three lists of package names (fCompat, kCompat, nCompat) as a JSON-serializable bean and
 * ranks a package by which list contains it. toString renders the bean through JsonUtil, and
 * getLayer turns list membership into a numeric data level from 0 to 3.
 */
package com.vivo.vcodeimpl.bean;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.JsonUtil;

import java.util.List;

@Keep
public class CompatModulesId {
    private List<String> fCompat;
    private List<String> kCompat;
    private List<String> nCompat;

    public CompatModulesId() {
    }

    public List<String> getfCompat() {
        return fCompat;
    }

    public void setfCompat(List<String> fCompat) {
        this.fCompat = fCompat;
    }

    public List<String> getkCompat() {
        return kCompat;
    }

    public void setkCompat(List<String> kCompat) {
        this.kCompat = kCompat;
    }

    public List<String> getnCompat() {
        return nCompat;
    }

    public void setnCompat(List<String> nCompat) {
        this.nCompat = nCompat;
    }

    @Override
    public String toString(){
        return JsonUtil.compatModulesId2json(this);
    }

    /**
     * 获取event对应的module的数据级别
     */
    public int getLayer(String pkgName) {
        // The checks run in a fixed priority order, so a name found in both fCompat and kCompat
        // yields 3, because fCompat is tested first.
        synchronized (CompatModulesId.this) {
            if (fCompat != null && fCompat.contains(pkgName)) {
                return 3;
            }

            if (nCompat != null && nCompat.contains(pkgName)) {
                return 2;
            }

            if (kCompat != null && kCompat.contains(pkgName)) {
                return 1;
            }

            // This is also the result when all three lists are null.
            return 0;
        }
    }
}
