/*
 * Contract for a suggestion page: it binds icon-style items, toggles its active flag, shows a
 * titled set of items keyed by int, and exposes its presenter.
 */
package app.oblalin;

import android.util.SparseArray;

import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

import presenter3.AiWidgetPresenter;

import app.layout2.Changeable;

public interface SuggestPageView extends Changeable {

    void bindItem(IconStyleInfo item);

    void setActive(boolean active);

    void showSuggestions(String widgetTitle, SparseArray<ItemInfo2> items);

    AiWidgetPresenter getPresenter();
}
