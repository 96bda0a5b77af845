package com.evmerel.launcher2.ui.contract.deform;

/**
 * Drives the deformer container (the desktop style panel); the container itself opens and closes
 * its panels, so the presenter has no calls of its own yet.
 */
public interface DeformPresenter {
}
