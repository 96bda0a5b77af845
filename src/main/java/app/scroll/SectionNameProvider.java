/*
 * Gives the popup label for an item position, never null.
 */
package app.scroll;

import androidx.annotation.NonNull;

public interface SectionNameProvider {
    @NonNull
    CharSequence getSectionName(int position);
}
