package com.vivo.nuwaengine.update;

/**
 * Stand-in for the nuwa card engine's content-change listener type (com.vivo.nuwaengine, the
 * device maker's card rendering engine, which no registry serves). The launcher only hands an
 * instance to ResolverOptions and implements no callback of it, so the type declares none.
 */
public interface OnCardContentChangeListener {
}
