/*
 * Runs a list of Filter objects in insertion order against one entity and returns true as soon as
 * any filter blocks it; subclasses fill the list in their constructors and supply the log tag.
 */
package app.filter;

import android.content.Context;

import com.vivo.assistant.baseapp.entity.BaseDTO;

import java.util.LinkedList;
import java.util.List;

import log3.Logger;

abstract public class FilterChain {

    public final List<Filter> filters = new LinkedList<Filter>();

    public abstract String getLogTag();

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public boolean doFilter(Context context, BaseDTO entity) {
        // The entity must not be null, because its toString is called before any filter runs.
        Logger.debug(getLogTag(),"doFilter,entity:" + entity.toString());

        for (Filter filter : filters) {
            // Null entries are skipped, and the first true stops the loop, so later filters are
            // never called for a blocked entity.
            if (filter != null && filter.isFiltered(context, entity)) {
                return true;
            }
        }
        return false;
    }
}
