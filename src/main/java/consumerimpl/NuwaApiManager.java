package consumerimpl;

import android.content.Context;

import api.NuwaApi;
import nuwa.NuwaCardManager;

/**
 * Holds the process's card manager, which builds the nuwa card views of the notifications a
 * consumer receives. The manager is made on first use, so a consumer that shows no cards never
 * starts the card engine.
 */
public final class NuwaApiManager {
    private static volatile NuwaApiManager sInstance;

    private final Context mContext;
    private volatile NuwaApi mCardManager;

    private NuwaApiManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static NuwaApiManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NuwaApiManager.class) {
                if (sInstance == null) {
                    sInstance = new NuwaApiManager(context);
                }
            }
        }
        return sInstance;
    }

    public NuwaApi getCardManager() {
        if (mCardManager == null) {
            synchronized (this) {
                if (mCardManager == null) {
                    mCardManager = new NuwaCardManager(mContext);
                }
            }
        }
        return mCardManager;
    }
}
