package suggeststate;

import app.oblalin.OblaLinState;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * Page shown when the widget cannot be added. A vacancy state (category 1): the views are reset when it moves to loading or normal.
 */
public class WidgetErrorState extends OblaLinState {

    public WidgetErrorState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 1;
    }
}
