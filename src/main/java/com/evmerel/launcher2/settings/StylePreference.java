package com.evmerel.launcher2.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.R;

import log2.Logger;

/**
 * The picker of the two launcher styles at the top of the style screen: classic (selection 0) and
 * drawer (selection 1). Tapping a style selects it and reports the change to the listener with
 * true for the drawer style; when the selection is not the style in use, the style screen is
 * asked to confirm the switch.
 */
public class StylePreference extends Preference {
    private static final String TAG = "StylePreference";
    /**
     * The unselected option is drawn at 40% opacity.
     */
    private static final float UNSELECTED_ALPHA = 0.4f;
    private static final long SELECT_DURATION = 200L;

    /**
     * The style shown as selected in the picker; it may differ from the style in use while the
     * confirm dialog is open.
     */
    public int styleSelection = 0;
    /**
     * The style the launcher uses now.
     */
    public int styleInUse = 0;
    public TextView classicOption;
    public TextView drawerOption;
    public ValueAnimator selectAnimator;

    public StylePreference(Context context) {
        this(context, null);
    }

    public StylePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StylePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the style in use and selects it in the picker.
     */
    public void setDrawerStyle(boolean drawerStyle) {
        // 1 is drawer and 0 is classic. The selection is reset too, so a picked but unconfirmed
        // style is dropped.
        styleInUse = drawerStyle ? 1 : 0;
        styleSelection = styleInUse;
        updateView();
    }

    public int getStyleSelection() {
        return styleSelection;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        // Uses the widget frame when the row layout has one, otherwise the whole row.
        ViewGroup container = frame instanceof ViewGroup ? (ViewGroup) frame : (ViewGroup) holder.itemView;
        // The options are rebuilt on every bind. Clearing first keeps a single pair when a row is
        // bound again.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        LinearLayout options = new LinearLayout(getContext());
        options.setOrientation(LinearLayout.HORIZONTAL);
        // The fields are replaced on each bind, so the animation and updateView always act on the
        // views currently shown.
        classicOption = createOption(R.string.launcher_style_classic, 0);
        drawerOption = createOption(R.string.launcher_style_drawer, 1);
        options.addView(classicOption);
        options.addView(drawerOption);
        container.addView(options, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The row itself is not clickable; only the two options are.
        holder.itemView.setClickable(false);
        // Puts the stored selection onto the newly created views.
        updateView();
    }

    private TextView createOption(int titleRes, final int selection) {
        TextView option = new TextView(getContext());
        option.setText(titleRes);
        option.setGravity(Gravity.CENTER);
        // 12 dp of padding, for example 36 px at density 3.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        option.setPadding(padding, padding, padding, padding);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(selection);
            }
        });
        return option;
    }

    /**
     * Selects a style. The selection is stored before the listener runs, since the style screen
     * reads it back to rebuild its rows.
     */
    public void select(int selection) {
        // Tapping the style already selected does nothing: no listener call and no dialog.
        if (selection == styleSelection) {
            return;
        }
        Logger.d(TAG, "select style " + selection + ", in use " + styleInUse);
        styleSelection = selection;
        // The selection stands whatever the listener returns.
        callChangeListener(selection == 1);
        animateSelection();
        // Picking the style already in use again asks for no confirmation.
        if (selection != styleInUse) {
            LauncherStylePreference screen = LauncherStylePreference.getInstance();
            if (screen != null && screen.fragment != null) {
                screen.fragment.showChangeStyleDialog(selection == 1);
            }
        }
    }

    /**
     * Shows the selected option fully and dims the other one.
     */
    public void updateView() {
        // While the animation runs it owns the alpha values, and it ends at the same values this
        // method would set.
        if (selectAnimator != null && selectAnimator.isRunning()) {
            return;
        }
        if (classicOption == null || drawerOption == null) {
            return;
        }
        classicOption.setSelected(styleSelection == 0);
        drawerOption.setSelected(styleSelection == 1);
        classicOption.setAlpha(styleSelection == 0 ? 1f : UNSELECTED_ALPHA);
        drawerOption.setAlpha(styleSelection == 1 ? 1f : UNSELECTED_ALPHA);
    }

    private void animateSelection() {
        if (classicOption == null || drawerOption == null) {
            return;
        }
        if (selectAnimator != null) {
            selectAnimator.cancel();
        }
        final TextView selected = styleSelection == 0 ? classicOption : drawerOption;
        final TextView other = styleSelection == 0 ? drawerOption : classicOption;
        selected.setSelected(true);
        other.setSelected(false);
        // Starts from the current alpha values, so a cancelled animation continues without a jump.
        final float selectedFrom = selected.getAlpha();
        final float otherFrom = other.getAlpha();
        selectAnimator = ValueAnimator.ofFloat(0f, 1f);
        selectAnimator.setDuration(SELECT_DURATION);
        selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Example: a selected option at 0.4 reaches 0.7 at progress 0.5, while the other
                // goes from 1 to 0.7.
                selected.setAlpha(selectedFrom + (1f - selectedFrom) * progress);
                other.setAlpha(otherFrom + (UNSELECTED_ALPHA - otherFrom) * progress);
            }
        });
        selectAnimator.start();
    }

    /**
     * Stops a running selection animation and leaves the options in their final state; called
     * when the screen stops.
     */
    public void releasePreview() {
        if (selectAnimator != null) {
            selectAnimator.cancel();
            // Cleared before updateView so that its running check passes and the final state is
            // applied.
            selectAnimator = null;
        }
        updateView();
    }
}
