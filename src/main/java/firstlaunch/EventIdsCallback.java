/*
 * Callback that hands over a list of event id strings.
 */
package firstlaunch;

import java.util.ArrayList;

public interface EventIdsCallback {
    void onEventIdsReceived(ArrayList<String> arrayList);
}
