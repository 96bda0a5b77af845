/*
 * Creates, updates and releases engine cards behind NuwaApi, tracking each card in two places: the
 * resolver that builds it and the applet manager that caches it by card id. bindResolvedView does
 * the shared building work: it resolves the card, caches it in the manager, places its view alone
 * in the group and applies the JSON content. Lookups try the manager first and fall back to the
 * resolver; releases go to the resolver, then the manager. Card views carry their notification
 * entity as a tag under cardTagKey.
 */
package nuwa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.vivo.nuwaengine.resolve.AppletManager;
import com.vivo.nuwaengine.resolve.AppletViewResolver;
import com.vivo.nuwaengine.resolve.ResolvedCard;
import com.vivo.nuwaengine.resolve.ResolverOptions;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.livedata.LiveData;

import api.NuwaApi;
import util2.VipcLog;

public class NuwaCardManager implements NuwaApi {
    /**
     * View.setTag(int, Object) accepts only resource ids as keys, so a resource id serves as the
     * key for every card-view tag set here.
     */
    public static int cardTagKey = R.fraction.container_margin;
    public AppletManager appletManager;
    public AppletViewResolver appletViewResolver;
    public Context context;

    public NuwaCardManager(Context context) {
        this.context = context;
        appletManager = AppletManager.getInstance();
        appletViewResolver = AppletViewResolver.getInstance();
        // Options are applied to the resolver before any card is resolved; clicks are intercepted
        // and content changes go to a CardContentChangeListener.
        ResolverOptions resolverOptions = new ResolverOptions.Builder(context)
                .setAppletStoragePath("/data/bbkcore")
                .setInterceptClickEvent(true)
                .setOnCardContentChangeListener(new CardContentChangeListener(context))
                .build();
        appletViewResolver.setResolveOptions(resolverOptions);
    }

    @Override
    public void releaseOtherCards(long cardIdExcept) {
        String methodName = "releaseOtherCardsExcept: ";
        VipcLog.debug("NuwaApi", methodName + "enter id=" + cardIdExcept);

        appletViewResolver.releaseOtherCardsExcept(cardIdExcept);
        appletManager.releaseOtherCardsExcept(cardIdExcept);
    }

    @Override
    public void updateCardContent(@NonNull NotificationTableEntity notificationTableEntity) {
        String methodName = "updateCardContent: ";
        VipcLog.debug("NuwaApi", methodName + "enter " + notificationTableEntity);

        // Despite @NonNull, a null entity is only logged and ignored.
        if (notificationTableEntity == null) {
            VipcLog.debug("NuwaApi", methodName + "notificationTableEntity is null");
            return;
        }
        // Looked up by the notification's id, first in the manager cache and then in the resolver;
        // if neither has it, nothing changes.
        ResolvedCard resolvedCard = appletManager.getResolvedCard(notificationTableEntity.mId);
        if (resolvedCard == null) {
            VipcLog.debug("NuwaApi", methodName + "fallback to fetch resolvedCard");
            resolvedCard = appletViewResolver.getResolvedCard(notificationTableEntity.mId);
        }
        if (resolvedCard == null) {
            VipcLog.debug("NuwaApi", methodName + "resolvedCard is null, just return");
            return;
        }
        View resolvedView = resolvedCard.getResolvedView();
        // Retagged with the newest entity so the tag matches the content applied next.
        if (resolvedView != null) {
            resolvedView.setTag(cardTagKey, notificationTableEntity);
        }
        // 更新视图展示内容
        resolvedCard.getAppletUpdateHelper().applyUpdateForCard(notificationTableEntity.mNuwaJsonContent);
    }

    @Override
    public void removeCard(long cardId) {
        String methodName = "removeCard: ";
        VipcLog.debug("NuwaApi", methodName + "enter id=" + cardId);

        ResolvedCard resolvedCard = appletManager.getResolvedCard(cardId);
        if (resolvedCard == null) {
            VipcLog.debug("NuwaApi", methodName + "fallback to fetch resolvedCard");
            resolvedCard =appletViewResolver.getResolvedCard(cardId);
        }
        if (resolvedCard == null) {
            VipcLog.debug("NuwaApi", methodName + "resolvedCard is null");
            return;
        }
        // The tag is cleared before release so the view stops referencing the removed
        // notification.
        View resolvedView = resolvedCard.getResolvedView();
        if (resolvedView != null) {
            resolvedView.setTag(cardTagKey, null);
        }

        // Uses the same release order as releaseOtherCards and releaseAllCards: resolver, then
        // manager.
        appletViewResolver.releaseResolvedCard(cardId);
        appletManager.releaseResolvedCard(cardId);
    }

    @Override
    public NuwaView createNuwaView(@NonNull Context context, @Nullable ViewGroup group, LiveData liveData) {
        String methodName = "createAndBindCard: ";
        // A null context or null liveData returns null, but a liveData whose content string is
        // null throws NullPointerException.
        if (context == null) {
            VipcLog.debug("NuwaApi", methodName + "context is null");
            return null;
        } else if (liveData != null) {
            String json_content = liveData.getDataAsString();
            if (json_content == null) {
                throw  new NullPointerException("createAndBindCard livedata = null!!!");
            }
            // A null view tag is passed, so unlike createCardView the card view has no entity
            // under cardTagKey.
            View resolvedView = bindResolvedView(context, group, liveData.getId(), liveData.getNuwaLayoutPath(), json_content, null);
            // Built even when binding fails, so the NuwaView may pair a null view with a valid
            // key.
            CardKey key = new CardKey
                    (liveData.getPackageName(), liveData.getSchema(), liveData.getCmd(), json_content);
            if (resolvedView != null && group != null) {
                // This is the group's plain tag, separate from the cardTagKey tag on the card
                // view.
                group.setTag(key);
            }
            return new NuwaView(resolvedView, key);
        } else {
            VipcLog.debug("NuwaApi", methodName + "liveData is null");
            return null;
        }
    }

    @Override
    public void destroy() {
        if (appletViewResolver != null) {
            appletViewResolver.releaseAllCards();
            appletViewResolver = null;
        }
        if(appletManager != null) {
            appletManager.releaseAllCards();
            appletManager = null;
        }
    }

    @Override
    public View createCardView(@NonNull Context context, @Nullable ViewGroup group, @NonNull RegisterTableEntity registerTableEntity, @NonNull NotificationTableEntity notificationTableEntity) {
        String methodName = "createAndBindCard: ";
        // Any null argument yields null. Otherwise the layout path comes from the registration,
        // and the id, content and view tag come from the notification.
        if (context == null) {
            VipcLog.debug("NuwaApi", methodName + "context is null");
            return null;
        } else if (registerTableEntity == null) {
            VipcLog.debug("NuwaApi", methodName + "registerTableEntity is null");
            return null;
        } else  if(notificationTableEntity == null){
            VipcLog.debug("NuwaApi", methodName + "notificationTableEntity is null");
            return null;
        } else {
            VipcLog.debug("NuwaApi", methodName + "registerTableEntity: registerTableEntity="
                    + registerTableEntity + ", notificationTableEntity=" + notificationTableEntity);
            return bindResolvedView(context, group, notificationTableEntity.mId, registerTableEntity.mNuwaLayoutPath, notificationTableEntity.mNuwaJsonContent, notificationTableEntity);
        }
    }

    @Override
    public void releaseAllCards() {
        VipcLog.debug("NuwaApi", "releaseAllCards");
        appletViewResolver.releaseAllCards();
        appletManager.releaseAllCards();
    }

    /**
     * Returns the card view, or null when resolution fails or the card has no view;
     * resolvedApkViewTag is stored on the view under cardTagKey.
     */
    public final View bindResolvedView(Context context, ViewGroup group, long cardId, String splitLayoutApkPath, String nuwaJsonContent, Object resolvedApkViewTag) {
        String methodName = "createAndBindCard: ";
        ResolvedCard resolvedCard = appletViewResolver.getResolvedCard(cardId, splitLayoutApkPath, context, group);
        // On failure the id is released from the resolver and never cached in the manager.
        if (resolvedCard == null) {
            appletViewResolver.releaseResolvedCard(cardId);
            VipcLog.debug("NuwaApi", methodName + "error null card");
            return null;
        }

        // Caching here lets updateCardContent and removeCard find the card without the resolver
        // fallback.
        appletManager.setResolvedCard(cardId, resolvedCard);
        View resolvedApkView = resolvedCard.getResolvedView();
        // Tagging, attaching and the content update all need a view; a card without one is still
        // cached, but null is returned.
        if (resolvedApkView != null) {
            resolvedApkView.setTag(cardTagKey, resolvedApkViewTag);
            // group不为空时，将该View添加到group中
            if (group != null) {
                // Old children are removed first, so the group ends with this view as its only
                // child.
                if (group.getChildCount() != 0) {
                    VipcLog.debug("NuwaApi", methodName + "remove all child views");
                    group.removeAllViews();
                }
                VipcLog.debug("NuwaApi", methodName + "add child view");
                group.addView(resolvedApkView);
            }

            VipcLog.debug("NuwaApi", methodName + "card view generated");
            // 更新视图展示内容
            resolvedCard.getAppletUpdateHelper().applyUpdateForCard(nuwaJsonContent);
        }

        return resolvedApkView;
    }
}
