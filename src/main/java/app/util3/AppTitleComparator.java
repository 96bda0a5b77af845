/*
 * Orders all-apps list entries by title for an alphabetical app list. compare handles entries that
 * are not AdapterItems and entries that have no component, then delegates to compareInfos.
 * compareInfos ranks titles by the class of their first character: empty titles go last, titles
 * with a leading digit come first, then titles with a leading space character, then titles ordered
 * by LocaleIndexer buckets, with the collator breaking ties inside a class. As a side effect,
 * compareInfos writes each item's appIndex and sectionName from its section bucket, so sorting a
 * list also labels its sections. One shared instance is created lazily by getInstance.
 */
package app.util3;

import android.text.TextUtils;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import log2.Logger;

public class AppTitleComparator implements Comparator {
    /**
     * volatile is what makes the double-checked locking in getInstance work: other threads either
     * see null or see a fully constructed comparator.
     */
    public static volatile AppTitleComparator instance;
    /**
     * Collator for the default locale at construction time, used for every tie-break between
     * titles in the same class.
     */
    public final Collator collator;
    public final Collator chinaCollator;

    public AppTitleComparator() {
        collator = Collator.getInstance();
        chinaCollator = Collator.getInstance(Locale.CHINA);
    }

    /**
     * The first check avoids taking the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static AppTitleComparator getInstance() {
        if (instance == null) {
            synchronized (AppTitleComparator.class) {
                if (instance == null) {
                    instance = new AppTitleComparator();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception, for example a null attribute, is logged and returns -1. This
     * makes compare(a, b) and compare(b, a) both -1, so the ordering is not symmetric on failure.
     */
    public final int compareInfos(RegularAllAppsList.AdapterItem a, RegularAllAppsList.AdapterItem b) {
        try {
            // A null title becomes "", and trim turns a whitespace-only title into "" too, so both
            // count as empty below.
            String aTitle = a.appInfo.getAttribute().getTitle() == null
                    ? "" : a.appInfo.getAttribute().getTitle().toString().trim();
            String bTitle = b.appInfo.getAttribute().getTitle() == null
                    ? "" : b.appInfo.getAttribute().getTitle().toString().trim();
            // Empty, null and whitespace-only titles sort after the others. This has to run before
            // codePointAt, which would throw on an empty string.
            if (TextUtils.isEmpty(aTitle) && !TextUtils.isEmpty(bTitle)) {
                return 1;
            }
            if (!TextUtils.isEmpty(aTitle) && TextUtils.isEmpty(bTitle)) {
                return -1;
            }
            if (TextUtils.isEmpty(aTitle) && TextUtils.isEmpty(bTitle)) {
                return 0;
            }
            aTitle = aTitle.trim();
            bTitle = bTitle.trim();
            // Both titles are non-empty after trimming here, so codePointAt(0) is safe.
            int codePointA = aTitle.codePointAt(0);
            int codePointB = bTitle.codePointAt(0);
            boolean isDigitA = Character.isDigit(codePointA);
            boolean isDigitB = Character.isDigit(codePointB);
            // Digit-led titles sort before all others, so "3D Maps" comes before "Alarm".
            if (isDigitA && isDigitB == false) {
                return -1;
            }
            if (isDigitA == false && isDigitB) {
                return 1;
            }
            if (isDigitA && isDigitB) {
                // With the same leading digit, the whole titles are collated. With different
                // digits, the code points decide: '2' (50) against '9' (57) gives -1.
                if (codePointA == codePointB) {
                    return collator.compare(aTitle, bTitle);
                } else {
                    return codePointA > codePointB ? 1 : -1;
                }
            }
            // String.trim only strips code points up to U+0020, so a title that still starts with
            // a space character here starts with something like U+00A0 or U+3000.
            boolean isSpaceA = Character.isSpaceChar(codePointA);
            boolean isSpaceB = Character.isSpaceChar(codePointB);
            if (isSpaceA && isSpaceB == false) {
                return -1;
            }
            if (isSpaceA == false && isSpaceB) {
                return 1;
            }
            if (isSpaceA && isSpaceB) {
                if (codePointA == codePointB) {
                    return collator.compare(aTitle, bTitle);
                } else {
                    return codePointA > codePointB ? 1 : -1;
                }
            }
            int sectionBucketA = LocaleIndexer.getInstance().getSectionBucket(aTitle);
            int sectionBucketB = LocaleIndexer.getInstance().getSectionBucket(bTitle);
            List<String> sectionNameList = LocaleIndexer.getInstance().getBucketLabels();
            // Every comparison overwrites both items' appIndex and sectionName, so the last
            // comparison an item takes part in sets its label. A bucket index outside the label
            // list throws and ends up in the catch.
            if (sectionBucketA != -1 && null != sectionNameList) {
                a.appIndex = sectionBucketA;
                a.sectionName = sectionNameList.get(sectionBucketA);
            }
            if (sectionBucketB != -1 && null != sectionNameList) {
                b.appIndex = sectionBucketB;
                b.sectionName = sectionNameList.get(sectionBucketB);
            }

            // An item with a section bucket sorts after one without a bucket (-1).
            if (sectionBucketA != -1 && sectionBucketB == -1) {
                return 1;
            }
            if (sectionBucketA == -1 && sectionBucketB != -1) {
                return -1;
            }
            // Different buckets compare by index, for example 2 against 5 gives -1. The same
            // bucket falls back to the collator.
            if (sectionBucketA != -1 && sectionBucketB != -1) {
                if (sectionBucketA == sectionBucketB) {
                    return collator.compare(aTitle, bTitle);
                } else {
                    return sectionBucketA > sectionBucketB ? 1 : -1;
                }
            }

            // This is reached only when neither title has a section bucket; the label bucket then
            // decides the order.
            int labelBucketA = LocaleIndexer.getInstance().getLabelBucket(aTitle);
            int labelBucketB = LocaleIndexer.getInstance().getLabelBucket(bTitle);
            if (labelBucketA == labelBucketB) {
                return collator.compare(aTitle, bTitle);
            } else {
                return labelBucketA > labelBucketB ? 1 : -1;
            }
        } catch (Exception e) {
            Logger.error("AppTitleComparator", "error try to compareInLocale");
            return -1;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // AdapterItems sort before any other object, and two non-items compare as equal.
        if (!(o1 instanceof RegularAllAppsList.AdapterItem)
                && !(o2 instanceof RegularAllAppsList.AdapterItem)) {
            return 0;
        }
        if (!(o1 instanceof RegularAllAppsList.AdapterItem)
                && o2 instanceof RegularAllAppsList.AdapterItem) {
            return 1;
        }
        if ((o1 instanceof RegularAllAppsList.AdapterItem)
                && !(o2 instanceof RegularAllAppsList.AdapterItem)) {
            return -1;
        }

        RegularAllAppsList.AdapterItem a = (RegularAllAppsList.AdapterItem) (o1);
        RegularAllAppsList.AdapterItem b = (RegularAllAppsList.AdapterItem) (o2);

        ItemInfo2 appInfo1 = a.appInfo;
        ItemInfo2 appInfo2 = b.appInfo;
        // Items without a component sort after those that have one. Two such items are equal
        // without their titles being looked at.
        if (appInfo1.getComponent2() == null && appInfo2.getComponent2() == null) {
            return 0;
        }
        if (appInfo1.getComponent2() == null && appInfo2.getComponent2() != null) {
            return 1;
        }
        if (appInfo1.getComponent2() != null && appInfo2.getComponent2() == null) {
            return -1;
        }

        return compareInfos(a, b);
    }
}
