package suggeststate;

import app.oblalin.OblaLinState;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * Prompt page asking to install or enable the AI service engine. A prompt state (category 1): the views are reset when it moves to loading or normal.
 */
public class EnableAiServiceEngineState extends OblaLinState {

    public EnableAiServiceEngineState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 1;
    }
}
