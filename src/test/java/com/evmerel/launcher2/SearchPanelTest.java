package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.launcher2.search.SearchContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 26: a pull down on the home screen opens the launcher's search panel; a keyword lists the matching app, a tap starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPanelTest {
    @Test
    public void pullDownSearchFindsAndStartsAnInstalledApp() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // the home screen takes gestures once it has loaded
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher));

        // a finger pulls down on the workspace and lets go with a fling, as the drag layer gets it
        View dragLayer = launcher.getDragLayer();
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        for (int i = 1; i <= 6; i++) {
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, 100 + i * 50, 0));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 160, 400, 0));
        SearchContainerView panel = (SearchContainerView) launcher.getSearchContainer();
        Wait.until(panel::isFullyShown);
        assertTrue("search panel open", panel.isFullyShown() && panel.isShown());

        // a keyword, then the search button the panel offers before its first search
        ((TextView) panel.findViewById(R.id.search_edit_text)).setText("calc");
        View search = panel.findViewById(R.id.search);
        assertTrue("search offered", search.isShown());
        search.performClick();

        ListView list = panel.findViewById(R.id.listview);
        int[] row = {-1};
        Wait.until(() -> (row[0] = rowTitled(list, "Calculator")) >= 0);
        assertTrue("Calculator listed", row[0] >= 0);

        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.calculator2", started.getComponent().getPackageName());
    }

    private static int rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row == null ? null : row.findViewById(android.R.id.text1);
            if (text != null && title.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
    }
}
