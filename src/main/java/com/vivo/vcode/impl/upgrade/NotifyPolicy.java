package com.vivo.vcode.impl.upgrade;

/**
 * Which upgrade outcomes are counted in the quality report: success (0), no space (2), bad
 * upgrade info (4), check failed (5), download cancelled (7) or failed (8), verify failed (9) and
 * lock not taken (11). No permission (1), already latest (6) and busy (10) are not.
 */
final class NotifyPolicy {

    private NotifyPolicy() {
    }

    static boolean shouldNotify(int status) {
        // Any code not listed here is left out of the report.
        switch (status) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
                return true;
            default:
                return false;
        }
    }
}
