package format;

import java.util.Locale;

/**
 * Colours as "#AARRGGBB" text for logs.
 */
public class ColorFormatter {

    public static String format(int color) {
        // Locale.ROOT keeps the digits ASCII, and %08X pads to 8 digits and prints negative ints
        // as unsigned: 0x10 gives "#00000010", 0xFF00FF00 gives "#FF00FF00".
        return String.format(Locale.ROOT, "#%08X", color);
    }
}
