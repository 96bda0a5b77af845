/*
 * Turns one list item into the styled text shown for it.
 */
package spinner;

import android.text.Spannable;

/**
 * 文本格式转换器
 *
 */
public interface TextFormatter<T> {
    Spannable convert(T item);
}
