/*
 * Two switch tables translate status codes in each direction, and most pairs invert each other.
 * For example, toPublicCode(33) is 31 and toInternalCode(31) is 33.
 */
package codes;

/**
 * Maps status codes between the two code sets; unknown codes map to -1.
 */
public class CodeConverter {

    public static int toPublicCode(int code) {
        switch (code) {
            case 10:
                return 20;
            case 36:
                return 36;
            case 50:
                return 50;
            // Both 40 and 41 map to 10, and toInternalCode(10) gives 40, so 41 does not come back
            // unchanged after a round trip.
            case 40:
            case 41:
                return 10;
            case 30:
                return 30;
            case 31:
                return 40;
            case 32:
                return 32;
            case 33:
                return 31;
            case 34:
                return 41;
            default:
                return -1;
        }
    }

    /**
     * Accepts the nine values toPublicCode can produce; -1 and any other input map to -1.
     */
    public static int toInternalCode(int internalCode) {
        switch (internalCode) {
            case 10:
                return 40;
            case 20:
                return 10;
            case 36:
                return 36;
            case 50:
                return 50;
            case 40:
                return 31;
            case 41:
                return 34;
            case 30:
                return 30;
            case 31:
                return 33;
            case 32:
                return 32;
            default:
                return -1;
        }
    }
}
