package com.evmerel.launcher2.ui.contract;

/**
 * Contract between a paged view and the presenter that drives its pages.
 */
public interface PagePresenterContract {

    /** Drives the pages of a paged view. */
    interface Presenter {
    }

    /** A paged view; a view that manages its pages itself has no presenter. */
    interface View {
        /**
         * Null for a view that manages its pages itself.
         */
        Presenter getPresenter();

        void setPresenter(Presenter presenter);
    }
}
