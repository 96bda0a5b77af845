package suggeststate;

import app.oblalin.OblaLinState;
import log2.Logger;

import com.evmerel.launcher2.oblalin.view.OblaLinView;

/**
 * Loading page with placeholder items. Category 2: the vacancy background fades out when data arrives and the normal page shows.
 */
public class DataLoadingState extends OblaLinState {

    public DataLoadingState(OblaLinView view) {
        super(view);
    }

    @Override
    public void initialize() {
        category = 2;
    }

    /**
     * Already loading: the placeholders are in place, so they are not added a second time.
     */
    @Override
    public void toLoading() {
        Logger.debug("DataLoadingState", "toLoading: already loading");
    }
}
