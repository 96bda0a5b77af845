package com.vivo.nuwaengine.resolve;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the nuwa card engine's registry of bound cards (com.vivo.nuwaengine, the device
 * maker's card rendering engine, which no registry serves): the cards the caller bound, by id.
 */
public final class AppletManager {

    private static final AppletManager INSTANCE = new AppletManager();

    private final Map<Long, ResolvedCard> cards = new HashMap<>();

    public static AppletManager getInstance() {
        return INSTANCE;
    }

    private AppletManager() {
    }

    public synchronized ResolvedCard getResolvedCard(long cardId) {
        return cards.get(cardId);
    }

    public synchronized void setResolvedCard(long cardId, ResolvedCard card) {
        cards.put(cardId, card);
    }

    public synchronized void releaseResolvedCard(long cardId) {
        cards.remove(cardId);
    }

    public synchronized void releaseOtherCardsExcept(long cardId) {
        for (Iterator<Long> it = cards.keySet().iterator(); it.hasNext(); ) {
            if (it.next() != cardId) {
                it.remove();
            }
        }
    }

    public synchronized void releaseAllCards() {
        cards.clear();
    }
}
