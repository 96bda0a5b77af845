package crypto;

/** String checks of the crypto entries. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
