package suggeststate;

import app.oblalin.OblaLinState;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * Prompt page asking to enable the AI service and notifications. A prompt state (category 1): the views are reset when it moves to loading or normal.
 */
public class EnableAiAndNotificationsState extends OblaLinState {

    public EnableAiAndNotificationsState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 1;
    }
}
