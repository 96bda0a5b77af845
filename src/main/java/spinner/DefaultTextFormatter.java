/*
 * Turns any item into a SpannableString of its toString text; a null item throws
 * NullPointerException.
 */
package spinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 *默认的文本格式转换器
 *
 */
public class DefaultTextFormatter implements TextFormatter{

    @Override
    public Spannable convert(Object object) {
        return new SpannableString(object.toString());
    }
}
