package api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.livedata.LiveData;

/**
 * The card side of vipc: builds the nuwa card view of a notification or a live data item, keeps
 * it updated and releases it. Cards are known by the notification (or live data) id.
 */
public interface NuwaApi {
    /** The card view of a notification, laid out by its module's nuwa layout; null when none can be built. */
    View createCardView(@NonNull Context context, @Nullable ViewGroup group,
            @NonNull RegisterTableEntity registerTableEntity, @NonNull NotificationTableEntity notificationTableEntity);

    /** The card of a live data item; null when context or live data is missing. */
    NuwaView createNuwaView(@NonNull Context context, @Nullable ViewGroup group, LiveData liveData);

    /** Shows the new content of the notification on its card. */
    void updateCardContent(@NonNull NotificationTableEntity notificationTableEntity);

    /**
     * cardId is the notification or live data id the card was made for.
     */
    void removeCard(long cardId);

    void releaseOtherCards(long cardIdExcept);

    void releaseAllCards();

    /** Releases every card; the manager is not used afterwards. */
    void destroy();
}
