package app.util3;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.AlphabeticIndex;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import log2.Logger;

/**
 * The alphabetic index of the app drawer for the current language (android.icu AlphabeticIndex
 * of the device locale plus English), and the record of the language the launcher last loaded
 * its titles in.
 */
public final class LocaleIndexer {
    private static final String TAG = "Launcher.LocaleIndexer";
    private static final String PREFS = "com.evmerel.launcher2.prefs";
    private static final String KEY_LAST_LANGUAGE = "last_language";

    /**
     * Volatile so that a thread skipping the lock never sees a partly built instance.
     */
    public static volatile LocaleIndexer instance;

    public AlphabeticIndex.ImmutableIndex index;
    public List<String> bucketLabels = new ArrayList<String>();
    public Locale locale;
    public String language;

    public static LocaleIndexer getInstance() {
        if (instance == null) {
            synchronized (LocaleIndexer.class) {
                if (instance == null) {
                    instance = new LocaleIndexer();
                }
            }
        }
        return instance;
    }

    public LocaleIndexer() {
        refreshLanguage();
    }

    /** Rebuilds the index for the current device locale. */
    public synchronized void refreshLanguage() {
        locale = Locale.getDefault();
        language = locale.getLanguage();
        AlphabeticIndex<String> builder = new AlphabeticIndex<String>(locale);
        // Adding the English labels gives Latin titles A to Z buckets in a non-English index,
        // instead of one overflow bucket.
        if (!Locale.ENGLISH.getLanguage().equals(language)) {
            builder.addLabels(Locale.ENGLISH);
        }
        index = builder.buildImmutableIndex();
        // The list is built apart and swapped in whole, so the old list is never cleared and
        // refilled in place.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < index.getBucketCount(); i++) {
            labels.add(index.getBucket(i).getLabel());
        }
        bucketLabels = labels;
    }

    public void onLanguageChanged(String caller) {
        Logger.debug(TAG, "onLanguageChanged from " + caller + ", last:" + getLastLanguage() + ", now:" + Locale.getDefault());
        refreshLanguage();
    }

    public List<String> getBucketLabels() {
        return bucketLabels;
    }

    /** Bucket of a title in the whole index. */
    public int getLabelBucket(String title) {
        // Null or empty titles go to the first bucket.
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        return index.getBucketIndex(title);
    }

    /**
     * Bucket of a title that starts with a letter of the local script; -1 for Latin letters,
     * digits and symbols, which sort before the local sections.
     */
    public int getSectionBucket(String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        // Reads a surrogate pair as one code point.
        int first = title.codePointAt(0);
        // Code points below U+0250 cover ASCII and Latin-1 to Latin Extended-B. So "Apps" (0x41)
        // and "été" (0xE9) give -1, and so does any non-letter.
        if (first < 0x0250 || !Character.isLetter(first)) {
            return -1;
        }
        return index.getBucketIndex(title);
    }

    public String getLanguage2() {
        return language;
    }

    public SharedPreferences prefs() {
        return LauncherApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLastLanguage() {
        return prefs().getString(KEY_LAST_LANGUAGE, null);
    }

    public void saveLastLanguage(Locale locale) {
        // A null locale stores null, which SharedPreferences treats as removing the key. apply
        // writes in the background.
        prefs().edit().putString(KEY_LAST_LANGUAGE, locale == null ? null : locale.toLanguageTag()).apply();
    }

    /** Whether the device language differs from the one the titles were last loaded in. */
    public boolean isLocaleChanged() {
        String last = getLastLanguage();
        // No record counts as unchanged. Whole tags are compared, so "en-US" against "en-GB" is a
        // change even though the language is the same.
        return last != null && !last.equals(Locale.getDefault().toLanguageTag());
    }
}
