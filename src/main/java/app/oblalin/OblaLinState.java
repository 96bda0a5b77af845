/*
 * Base class for the page states of an OblaLinView. Each show method may first set a prompt on the
 * vacancy view, then switches the view to another state object fetched from the view through
 * setUiState. The to methods are the default transitions and each one delegates to a show method,
 * so a subclass overrides only the transitions it treats differently. The shared category field
 * changes how loading and normal pages are entered. The vacancy and cell layout may be null and
 * are checked before most uses.
 */
package app.oblalin;

import android.view.View;

import app.suggest.SuggestAnimManager;

import com.evmerel.launcher2.oblalin.view.OblaLinCellLayout;
import com.evmerel.launcher2.oblalin.view.OblaLinVacancy;
import com.evmerel.launcher2.oblalin.view.OblaLinView;

import log2.Logger;

public abstract class OblaLinState {
    public final OblaLinView view;
    /**
     * Set by subclasses. Value 1 resets the views before the loading or normal page and makes a
     * normal switch go to loading. Value 2 fades out the vacancy background after the normal page
     * is set.
     */
    public int category;

    public OblaLinState(OblaLinView view) {

        this.view = view;
        // Runs during this constructor, before any subclass field initializers, so overrides must
        // not depend on those fields.
        initialize();
    }

    public abstract void initialize();

    /**
     * Builds the change animation with the cell layout first and the vacancy second, and clears
     * the vacancy background in the end callback.
     */
    public void startBackgroundFade() {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                view.getOblaLinVacancy().setBackground(null);
            }
        };
        view.playAnimator(SuggestAnimManager.getInstance().createVacancyChangeAnim(
                view.getOblaLinCellLayout(),
                view.getOblaLinVacancy(), end));
    }

    /**
     * The vacancy background and text colours are refreshed before the animation starts. Its
     * arguments are the reverse of startBackgroundFade, vacancy then cell layout, and the end
     * callback clears the view's contents.
     */
    public void animateToNormal() {
        OblaLinVacancy vacancy = view.getOblaLinVacancy();
        if (vacancy != null) {
            vacancy.refreshBackground(true, null, null);
            vacancy.applyTextColors();
        }
        OblaLinCellLayout cellLayout = view.getOblaLinCellLayout();
        Runnable end = new Runnable() {
            @Override
            public void run() {
                view.clearContents();
            }
        };
        view.playAnimator(SuggestAnimManager.getInstance().createVacancyChangeAnim(vacancy,
                cellLayout, end));
    }

    /**
     * Restores the cell layout to fully opaque and visible, and hides the vacancy with no
     * background, so the content shows alone.
     */
    public void resetViews() {
        View layout = view.getOblaLinCellLayout();
        OblaLinVacancy vacancy = view.getOblaLinVacancy();
        if (layout != null) {
            layout.setAlpha(1f);
            layout.setVisibility(View.VISIBLE);
        }
        if (vacancy != null) {
            vacancy.setVisibility(View.GONE);
            vacancy.setBackground(null);
        }
    }

    public void showVacancyAnimated(boolean animated) {
        // Contents are cleared before the vacancy background is applied against the cell layout.
        view.clearContents();
        OblaLinCellLayout cellLayout = view.getOblaLinCellLayout();
        OblaLinVacancy vacancy = view.getOblaLinVacancy();
        if (vacancy != null) {
            vacancy.applyBackground(true, cellLayout, animated, null);
            vacancy.applyTextColors();
            vacancy.setAlpha(1f);
        }
    }

    public void showVacancy() {
        showVacancyAnimated(false);
    }

    public void handleNormalSwitch() {
        Logger.debug("OblaLinState", "dealNormalSwitch");
        // Only category 1 reacts; other categories just log.
        if (category == 1) {
            showDataLoading();
        }
    }

    public void showAuthImportantNotifications() {
        Logger.debug("OblaLinState", "showAuthImportantNotifications");
        if (view.getOblaLinVacancy() != null) {
            view.getOblaLinVacancy().showAddPrompt();
        }
        view.setUiState(view.getAuthImportantNotificationsState());
    }

    public void showDataLoading() {
        Logger.debug("OblaLinState", "showDataLoading");
        // For category 1 the reset comes first, so the placeholders are added to a visible, opaque
        // layout.
        if (category == 1) {
            resetViews();
        }
        if (view.getOblaLinCellLayout() != null) {
            view.getOblaLinCellLayout().addPlaceholderViews();
        }
        view.setUiState(view.getDataLoadingState());
    }

    public void showAIAndNotifications() {
        Logger.debug("OblaLinState", "showAIAndNotifications");
        if (view.getOblaLinVacancy() != null) {
            view.getOblaLinVacancy().showRecommendPrompt();
        }
        view.setUiState(view.getEnableAIAndNotificationsState());
    }

    public void showEnableAIServiceEngine() {
        Logger.debug("OblaLinState", "showEnableAIServiceEngine");
        if (view.getOblaLinVacancy() != null) {
            view.getOblaLinVacancy().showInstallPrompt();
        }
        view.setUiState(view.getEnableAIServiceEngineState());
    }

    public void showEnableImportantNotifications() {
        Logger.debug("OblaLinState", "showEnableImportantNotifications");
        if (view.getOblaLinVacancy() != null) {
            view.getOblaLinVacancy().showEnablePrompt();
        }
        view.setUiState(view.getEnableImportantNotificationsState());
    }

    public void showNoMoreSuggestions() {
        Logger.debug("OblaLinState", "showNoMoreSuggestions");
        if (view.getOblaLinVacancy() != null) {
            view.getOblaLinVacancy().showFallbackTextA();
        }
        view.setUiState(view.getNoMoreSuggestionsState());
    }

    public void showNoSuggestions() {
        Logger.debug("OblaLinState", "showNoMoreSuggestions");
        if (view.getOblaLinVacancy() != null) {
            view.getOblaLinVacancy().showFallbackTextB();
        }
        view.setUiState(view.getNoSuggestionsState());
    }

    public void showNormalPage() {
        Logger.debug("OblaLinState", "showNormalPage mCategory:" + category);
        // The reset must come before the state switch, and the category 2 fade must come after it.
        if (category == 1) {
            resetViews();
        }
        view.setUiState(view.getNormalState());
        if (category == 2) {
            startBackgroundFade();
        }
    }

    public void showWidgetError() {
        Logger.debug("OblaLinState", "showWidgetErrorState. Display: Can not add widget!");
        if (view != null) {
            if (view.getOblaLinVacancy() != null) {
                view.getOblaLinVacancy().showPlaceholder();
            }
            view.setUiState(view.getWidgetErrorState());
        }
        // Runs after the error state is set; it clears the contents and animates the vacancy in.
        showVacancyAnimated(true);
    }

    /*
     * Transitions asked for by OblaLinView.setContentPage. By default each one shows the page it
     * names; a state overrides the ones it handles differently (staying where it is).
     */

    public void toWidgetError() {
        showWidgetError();
    }

    public void toLoading() {
        showDataLoading();
    }

    public void toNoMoreSuggestions() {
        showNoMoreSuggestions();
    }

    public void toNoSuggestions() {
        showNoSuggestions();
    }

    /**
     * The state reports normal but no data has come yet: only a prompt state (category 1) moves
     * to loading to wait for it.
     */
    public void toNormalByState() {
        handleNormalSwitch();
    }

    public void toEnableAiServiceEngine() {
        showEnableAIServiceEngine();
    }

    public void toEnableImportantNotifications() {
        showEnableImportantNotifications();
    }

    public void toEnableAiAndNotifications() {
        showAIAndNotifications();
    }

    public void toAuthImportantNotifications() {
        showAuthImportantNotifications();
    }

    /**
     * Data has arrived: show the normal page.
     */
    public void toNormalByData() {
        showNormalPage();
    }
}
