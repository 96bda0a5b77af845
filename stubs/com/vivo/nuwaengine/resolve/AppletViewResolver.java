package com.vivo.nuwaengine.resolve;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the nuwa card engine's view resolver (com.vivo.nuwaengine, the device maker's card
 * rendering engine, which no registry serves): resolves a card id and its layout APK into a
 * ResolvedCard and keeps it until released. See ResolvedCard for what the stand-in shows.
 */
public final class AppletViewResolver {

    private static final AppletViewResolver INSTANCE = new AppletViewResolver();

    private final Map<Long, ResolvedCard> cards = new HashMap<>();
    private ResolverOptions options;

    public static AppletViewResolver getInstance() {
        return INSTANCE;
    }

    private AppletViewResolver() {
    }

    public synchronized void setResolveOptions(ResolverOptions options) {
        this.options = options;
    }

    public synchronized ResolvedCard getResolvedCard(long cardId) {
        return cards.get(cardId);
    }

    /**
     * The card already resolved for the id, or a new one for the layout APK; null without a
     * context or layout APK path.
     */
    public synchronized ResolvedCard getResolvedCard(long cardId, String layoutApkPath, Context context, ViewGroup group) {
        ResolvedCard card = cards.get(cardId);
        if (card != null) {
            return card;
        }
        if (context == null || layoutApkPath == null || layoutApkPath.isEmpty()) {
            return null;
        }
        card = new ResolvedCard(cardId, layoutApkPath, context, options != null && options.isInterceptClickEvent());
        cards.put(cardId, card);
        return card;
    }

    public synchronized void releaseResolvedCard(long cardId) {
        ResolvedCard card = cards.remove(cardId);
        if (card != null) {
            card.release();
        }
    }

    public synchronized void releaseOtherCardsExcept(long cardId) {
        for (Iterator<Map.Entry<Long, ResolvedCard>> it = cards.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, ResolvedCard> entry = it.next();
            if (entry.getKey() != cardId) {
                entry.getValue().release();
                it.remove();
            }
        }
    }

    public synchronized void releaseAllCards() {
        for (ResolvedCard card : cards.values()) {
            card.release();
        }
        cards.clear();
    }
}
