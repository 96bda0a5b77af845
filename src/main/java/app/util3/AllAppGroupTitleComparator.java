/*
 * Orders all-apps groups by their section titles. compare unwraps each AppGroup, gets its title
 * through LauncherUtilities.getTitleString, and sends non-groups and null titles to the end before
 * passing two real titles to compareTitles. compareTitles ranks titles by the class of their first
 * character. Digits come first, then space characters, then titles whose section bucket is -1
 * (ordered among themselves by label bucket), then the remaining titles by section bucket. The
 * default-locale collator breaks every tie, and getInstance hands out one shared instance.
 */
package app.util3;

import android.text.TextUtils;

import com.evmerel.launcher2.ui.allapps.RegularAllAppsList.AppGroup;

import log2.Logger;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class AllAppGroupTitleComparator implements Comparator<Object> {
    /**
     * Collator of the default locale at construction time; it breaks the tie whenever two titles
     * fall in the same class.
     */
    public final Collator defaultCollator = Collator.getInstance();
    public final Collator chinaCollator = Collator.getInstance(Locale.CHINA);
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile AllAppGroupTitleComparator instance;

    public static AllAppGroupTitleComparator getInstance() {
        if (instance == null) {
            synchronized (AllAppGroupTitleComparator.class) {
                if (instance == null) {
                    instance = new AllAppGroupTitleComparator();
                }
            }
        }
        return instance;
    }

    public final int compareTitles(String str, String str2) {
        int i = -1;
        int i2 = 1;
        try {
            // Whitespace-only titles count as empty.
            str = str.trim();
            str2 = str2.trim();
            // Empty titles sort after non-empty ones, and two empty titles are equal.
            if (TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
                return 1;
            }

            if (!TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
                return -1;
            }

            if (TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
                return 0;
            }
            String trimStr1 = str.trim();
            String trimStr2 = str2.trim();
            // Safe because empty input, including a title of only spaces, returned above.
            int codePoint1 = trimStr1.codePointAt(0);
            int codePoint2 = trimStr2.codePointAt(0);
            // Only the first code point decides the class. So "10" sorts before "2" because '1' <
            // '2', while "12" and "19" share '1' and go to the collator.
            boolean isDigit1 = Character.isDigit(codePoint1);
            boolean isDigit2 = Character.isDigit(codePoint2);
            if (isDigit1 && !isDigit2) {
                return -1;
            }
            if (!isDigit1 && isDigit2) {
                return 1;
            }
            if (isDigit1 && isDigit2) {
                if (codePoint1 == codePoint2) {
                    return defaultCollator.compare(trimStr1, trimStr2);
                }
                return codePoint1 > codePoint2 ? 1 : -1;
            }
            // trim removes only characters up to U+0020, so a title can still begin with a space
            // character such as U+3000. Such titles sort after digit-led titles but before all
            // others.
            boolean isSpaceChar1 = Character.isSpaceChar(codePoint1);
            boolean isSpaceChar2 = Character.isSpaceChar(codePoint2);
            if (isSpaceChar1 && !isSpaceChar2) {
                return -1;
            }
            if (!isSpaceChar1 && isSpaceChar2) {
                return 1;
            }
            if (isSpaceChar1 && isSpaceChar2) {
                if (codePoint1 == codePoint2) {
                    return defaultCollator.compare(trimStr1, trimStr2);
                }
                return codePoint1 > codePoint2 ? 1 : -1;
            }
            int sectionBucket1 = LocaleIndexer.getInstance().getSectionBucket(trimStr1);
            int sectionBucket2 = LocaleIndexer.getInstance().getSectionBucket(trimStr2);
            // A title whose section bucket is -1 sorts before one that has any other bucket.
            if (sectionBucket1 != -1 && sectionBucket2 == -1) {
                return 1;
            }

            if (sectionBucket1 == -1 && sectionBucket2 != -1) {
                return -1;
            }

            if (sectionBucket1 != -1 && sectionBucket2 != -1) {
                if (sectionBucket1 == sectionBucket2) {
                    return defaultCollator.compare(trimStr1, trimStr2);
                }

                return sectionBucket1 > sectionBucket2 ? 1 : -1;
            }
            // Reached only when both section buckets are -1. Equal label buckets returned above,
            // so the lower label bucket sorts first.
            int labelBucket1 = LocaleIndexer.getInstance().getLabelBucket(trimStr1);
            int labelBucket2 = LocaleIndexer.getInstance().getLabelBucket(trimStr2);
            if (labelBucket1 == labelBucket2) {
                return defaultCollator.compare(trimStr1, trimStr2);
            }
            if (labelBucket1 <= labelBucket2) {
                i2 = -1;
            }
            return i2;
        } catch (Exception e) {
            // Any exception, such as a null title reaching trim, is logged and reported as -1,
            // which puts the first title ahead.
            Logger.error("AllAppGroupTitleComparator", "error try to compareInLocale");
            return i;
        }
    }

    /**
     * AppGroups sort before anything else, including null, which fails instanceof, and two
     * non-groups compare equal. Between groups, a null title sorts last.
     */
    @Override
    public int compare(Object obj, Object obj2) {
        if (!(obj instanceof AppGroup) && !(obj2 instanceof AppGroup)) {
            return 0;
        }
        if (!(obj instanceof AppGroup)) {
            return 1;
        }
        if (!(obj2 instanceof AppGroup)) {
            return -1;
        }
        String str = LauncherUtilities.getTitleString(((AppGroup) obj).getSectionName());
        String str2 = LauncherUtilities.getTitleString(((AppGroup) obj2).getSectionName());
        if (str == null && str2 == null) {
            return 0;
        }
        if (str == null) {
            return 1;
        }
        if (str2 == null) {
            return -1;
        }
        return compareTitles(str, str2);
    }
}
