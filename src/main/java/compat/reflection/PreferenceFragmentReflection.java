/*
 * Fetches the RecyclerView of a PreferenceFragmentCompat through a reflective call to its public
 * getListView, and returns null on any failure.
 */
package compat.reflection;

import android.annotation.SuppressLint;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * getListView
 */
public class PreferenceFragmentReflection {
    /**
     * getListView
     * @param preferenceFragmentCompat PreferenceFragmentCompat
     * @return RecyclerView
     */
    public static RecyclerView getListView(PreferenceFragmentCompat preferenceFragmentCompat) {
        RecyclerView listView = null;
        try {
            @SuppressLint("RestrictedApi")
            Class<?> tpwList = Class.forName("androidx.preference.PreferenceFragmentCompat");
            Method iListView = tpwList.getMethod("getListView");
            // Exceptions are logged, but any other Throwable, such as an Error, is caught by the
            // second clause and dropped without a log line; both cases leave listView null.
            listView = (RecyclerView) iListView.invoke(preferenceFragmentCompat);
        } catch (Exception e) {
            Logger.errorWithThrowable("PreferenceFragmentReflection", "getListView", e);
        } catch (Throwable e) {
        }
        return listView;
    }

}
