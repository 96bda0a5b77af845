package masking;

import android.text.TextUtils;

/**
 * Replaces every character of the value with a star, keeping its length; "abc" becomes "***".
 * Null and empty values are returned unchanged.
 */
public class PlainMaskStrategy extends MaskStrategy {
    @Override
    public String mask(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        // Length is counted in UTF-16 chars, so one emoji outside the basic plane becomes two
        // stars.
        StringBuilder sb = new StringBuilder(data.length());
        for (int i = 0; i < data.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
