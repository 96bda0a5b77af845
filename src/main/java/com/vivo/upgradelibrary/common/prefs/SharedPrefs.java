/*
 * Gives one process-wide SharedPreferences wrapper, built when getPreferences first loads the
 * holder class, over a private file named vivo_upgrade_prefs taken from the module context.
 * Readers throw a RuntimeException when no preferences object was opened. Writers build an editor
 * and hand it to applyEditor, which here saves through apply.
 */
package com.vivo.upgradelibrary.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;

public final class SharedPrefs {

  public static final class SharedPrefsImpl {
    private SharedPreferences prefs;
    /**
     * Chooses apply over commit in applyEditor; set to true in the constructor together with
     * prefs.
     */
    private boolean useApply = false;

    private SharedPrefsImpl() {
      // ModuleBridge must already hold a context at this point, since the holder builds this
      // instance on first use.
      Context context = ModuleBridge.getInstance().getContext();
      String tmpPrefsName = "vivo_upgrade_prefs";
      if (!TextUtils.isEmpty(tmpPrefsName)) {
        LogUtils.info("SharedPreferenceManager", "init sp");
        useApply = true;
        prefs = context.getSharedPreferences(tmpPrefsName, Context.MODE_PRIVATE);
      }
      LogUtils.info("SharedPreferenceManager", "construct SharePreferenceImpl");
    }

    public final void putString(String key, String value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      applyEditor(editor);
    }

    /**
     * Returns defaultValue when the key is absent; getBoolean and getInt use the same null check
     * and exception.
     */
    public final String getString(String key, String defaultValue) {
      if (prefs != null) {
        return prefs.getString(key, defaultValue);
      } else {
        throw new RuntimeException("SharedPreferences is not init",
            new Throwable());
      }
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
      if (prefs != null) {
        return prefs.getBoolean(key, defaultValue);
      } else {
        throw new RuntimeException("SharedPreferences is not init",
            new Throwable());
      }
    }

    public final void putBoolean(String key, boolean value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, value);
      applyEditor(editor);
    }

    public final int getInt(String key, int defaultValue) {
      if (prefs != null) {
        return prefs.getInt(key, defaultValue);
      } else {
        throw new RuntimeException("SharedPreferences is not init",
            new Throwable());
      }
    }

    public final void putInt(String key, int value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, value);
      applyEditor(editor);
    }

    /**
     * A null editor is ignored. apply updates memory at once and writes to disk in the background,
     * while commit blocks and writes synchronously.
     */
    private void applyEditor(SharedPreferences.Editor edit) {
      if (edit == null) {
        return;
      }
      if (useApply) {
        edit.apply();
      } else {
        edit.commit();
      }
    }
  }

  public static final class SharedPrefsHolder {
    private static SharedPrefsImpl instance = new SharedPrefsImpl();

    public static SharedPrefsImpl getInstance() {
      return instance;
    }
  }

  public static SharedPrefsImpl getPreferences() {
    return SharedPrefsHolder.getInstance();
  }
}
