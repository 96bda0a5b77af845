/*
 * Returns a negative, zero or positive int ordering two version strings, with null ordered before
 * any string.
 */
package util;

/*
 * Compares version strings segment by segment, numerically where possible.
 */

public class VersionComparator {
    public static int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 == null) {
            return -1;
        } else if (version2 == null) {
            return 1;
        }

        // Runs of non-alphanumeric characters are separators, so "1.2-beta" splits into 1, 2 and
        // beta.
        String[] version1Split = version1.split("[^a-zA-Z0-9]+");
        String[] version2Split = version2.split("[^a-zA-Z0-9]+");

        int minLen = Math.min(version1Split.length, version2Split.length);
        for (int i = 0; i < minLen; i++) {
            try {
                int val1 = Integer.parseInt(version1Split[i]);
                int val2 = Integer.parseInt(version2Split[i]);
                if (val1 != val2) {
                    return val1 - val2;
                }
            } catch (Exception e) {
                // If either segment is not a number, the two segments compare as strings and that
                // result is returned at once.
                return version1Split[i].compareTo(version2Split[i]);
            }
        }

        // When the shared segments are equal, the longer version is greater, e.g. "1.2.0" over
        // "1.2" by 1.
        return version1Split.length - version2Split.length;
    }
}
