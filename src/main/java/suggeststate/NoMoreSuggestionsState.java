package suggeststate;

import app.oblalin.OblaLinState;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * The no-more-suggestions page (OblaLinView keeps it as noMoreSuggestionsState). A vacancy state (category 1): the views are reset when it moves to loading or normal.
 */
public class NoMoreSuggestionsState extends OblaLinState {

    public NoMoreSuggestionsState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 1;
    }
}
