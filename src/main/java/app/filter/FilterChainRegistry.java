/*
 * Lazily builds and caches one FilterChain per type number in a shared static map, so every caller
 * of getChain for a type gets the same chain instance and the same filter state.
 */
package app.filter;

import java.util.HashMap;

public class FilterChainRegistry {

    public static HashMap<Integer, FilterChain> chains = new HashMap<>();

    // 1: SyleTia 拦截链, 2: VNorlaTia 拦截链
    public static FilterChain createChain(int type) {

        // A type other than 1 or 2 stores nothing, so both createChain and getChain return null
        // for it.
        switch (type) {
            case 1:
                chains.put(type, new SyleTiaFilterChain());
                break;
            case 2:
                chains.put(type, new VNorlaTiaFilterChain());
                break;
        }

        return chains.get(type);
    }

    public static FilterChain getChain(int type) {

        FilterChain chain = chains.get(type);
        if (chain == null) {
            return createChain(type);
        }
        return chain;
    }
}
