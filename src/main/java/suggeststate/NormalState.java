package suggeststate;

import app.oblalin.OblaLinState;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * The page showing suggestions. Its views are already the normal ones, so nothing is reset on the way to loading.
 */
public class NormalState extends OblaLinState {

    public NormalState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 0;
    }

}
