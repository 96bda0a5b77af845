package colorutil;

/**
 * Text forms of colors for logs.
 */
public final class ColorFormat {
    private ColorFormat() {
    }

    /** The color as "#AARRGGBB" in upper-case hex, alpha included. */
    public static String format(int color) {
        // %08X pads to eight digits and prints negative ints as unsigned hex: 0x00FF0000 gives
        // "#00FF0000".
        return String.format("#%08X", color);
    }
}
