package com.evmerel.launcher2.ui.contract.deform;

import app.uninstall2.PresenterView;

/** The deformer container as its presenter sees it. */
public interface DeformView extends PresenterView {
}
