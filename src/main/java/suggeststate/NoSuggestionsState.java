package suggeststate;

import app.oblalin.OblaLinState;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * Page shown when there are no suggestions. A vacancy state (category 1): the views are reset when it moves to loading or normal.
 */
public class NoSuggestionsState extends OblaLinState {

    public NoSuggestionsState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 1;
    }
}
