package compat.reflection;

import android.annotation.SuppressLint;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * getListView
 */
public class PreferenceFragmentReflection {
    /**
     * getListView
     * @param preferenceFragmentCompat PreferenceFragmentCompat
     * @return ListView
     */
    public static ListView getListView(PreferenceFragmentCompat preferenceFragmentCompat) {
        // Null on any failure; the Throwable catch also swallows errors such as NoSuchMethodError
        // without logging.
        ListView listView = null;
        try {
            @SuppressLint("RestrictedApi")
            Class<?> tpwList = Class.forName("androidx.preference.PreferenceFragmentCompat");
            Method iListView = tpwList.getMethod("getListView");
            listView = (ListView) iListView.invoke(preferenceFragmentCompat);
        } catch (Exception e) {
            Logger.errorWithThrowable("PreferenceFragmentReflection", "getListView", e);
        } catch (Throwable e) {
        }
        return listView;
    }

}
