/*
 * Builds themed alert dialogs on top of the platform AlertDialog.Builder. Each setter ORs a bit
 * into the inherited field b and then forwards to builder, so later steps can tell which parts
 * were set; for example, a title plus a positive button gives b = 1 | 0x100000. The constructor
 * picks a theme and a button preset. a() creates the dialog, applies padding and dim through t,
 * and installs the show listener r. u colours the buttons according to the ROM version and theme
 * state, and sets the list choice mode from the recorded bits, reusing the titleView, checkedItems
 * and multiChoiceListener state that the setters stored.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemedDialogBuilder extends com.torviria.widget.dialog.BaseDialogBuilder {
    public AlertDialog.Builder builder = null;
    /**
     * Button presets chosen by negative theme ids in the constructor; u reads them to style the
     * positive button.
     */
    public boolean destructive = false;
    public boolean primary = false;
    public android.content.DialogInterface.OnMultiChoiceClickListener multiChoiceListener = null;
    public boolean[] checkedItems = null;
    public CharSequence titleText = null;
    public View titleView = null;

    /**
     * Theme ids of zero or below select a preset: -3 and -6 set destructive, -2 and -5 set
     * primary, and any other value such as 0 or -1 sets neither.
     */
    public ThemedDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        a = 2;
        // non-positive ids select a button style preset and fall back to the system alert theme
        if (themeResId <= 0) {
            destructive = themeResId == -3 || themeResId == -6;
            primary = themeResId == -2 || themeResId == -5;
            // getIdentifier returns 0 when the named style is missing, and then the else branch
            // builds with the default AlertDialog theme.
            themeResId = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        }
        if (themeResId > 0) {
            this.d = themeResId;
            builder = new AlertDialog.Builder(context, themeResId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Inflates the custom title layout only once. If a title was set earlier, it is replayed
     * through n so the text moves into the new title view instead of being lost; this lets n and h
     * be called in either order.
     */
    @Override
    public ThemedDialogBuilder h(Drawable icon) {
        b |= 2;
        if (titleView == null) {
            LayoutInflater inflater = LayoutInflater.from(b());
            titleView = inflater.inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (titleText != null){
                n(titleText);
            }
        }
        ImageView imageView = titleView.findViewById(android.R.id.icon);
        imageView.setImageDrawable(icon);
        titleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        builder = builder.setCustomTitle(titleView);
        return this;
    }

    /**
     * The title is always kept in titleText. Before h has run, it goes to the plain builder title;
     * afterwards it is written into the custom title view with weight 75, and that view is
     * installed again.
     */
    @Override
    public ThemedDialogBuilder n(CharSequence title) {
        b |= 1;
        this.titleText = title;
        if (titleView != null) {
            TextView alertTitle = titleView.findViewById(R.id.alertTitle);
            alertTitle.setText(titleText);
            titleView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            VTextWeightUtils.setTextWeight75(titleView.findViewById(R.id.alertTitle));
            builder = builder.setCustomTitle(titleView);
        } else {
            builder = builder.setTitle(title);
        }
        return this;
    }

    @Override
    public ThemedDialogBuilder i(CharSequence message) {
        b |= 0x10;
        builder = builder.setMessage(message);
        return this;
    }

    /**
     * Any view other than e is wrapped in a full-width vertical LinearLayout whose bottom padding
     * separates it from the buttons; e itself is passed through unwrapped.
     */
    @Override
    public ThemedDialogBuilder o(View view) {
        b |= 0x80000;
        if(e != view){
            LinearLayout wrappedView = new LinearLayout(b());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wrappedView.setLayoutParams(lp);
            wrappedView.setOrientation(LinearLayout.VERTICAL);
            wrappedView.setPadding(0,0,0,b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub));
            wrappedView.addView(view);
            builder = builder.setView(wrappedView);
        } else {
            builder = builder.setView(view);
        }
        return this;
    }

    @Override
    public ThemedDialogBuilder m(CharSequence[] items, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
        b |= 0x40000;
        // The items are copied into a new list for the adapter, and each row's text is given
        // weight 60 as it is bound.
        ListAdapter adapter = new ArrayAdapter(b(),
                R.layout.torviria_dialog_list_item_singlechoice_rom13_5, android.R.id.text1, new ArrayList<CharSequence>(Arrays.asList(items))){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                VTextWeightUtils.setTextWeight60(textView);
                return view;
            }
        };
        // Routes through setSingleChoiceAdapter, which sets the same 0x40000 bit again, so custom
        // adapters and plain item arrays are recorded the same way.
        return setSingleChoiceAdapter(adapter, checkedItem, listener);
    }

    public ThemedDialogBuilder setSingleChoiceAdapter(ListAdapter adapter, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
        b |= 0x40000;
        builder = builder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public ThemedDialogBuilder j(CharSequence[] items, boolean[] checkedItems, android.content.DialogInterface.OnMultiChoiceClickListener listener) {
        b |= 0x20000;
        // The caller's array is kept by reference; the click listener installed in u writes each
        // row's new checked state back into it.
        this.checkedItems = checkedItems;
        this.multiChoiceListener = listener;
        ListAdapter adapter = new ArrayAdapter(b(),
                R.layout.torviria_dialog_list_item_multichoice_rom13_5, android.R.id.text1, new ArrayList<CharSequence>(Arrays.asList(items))){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                if (ThemedDialogBuilder.this.checkedItems != null) {
                    CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
                    VTextWeightUtils.setTextWeight60(textView);
                    // A non-null checkedItems must be at least as long as items, because it is
                    // indexed by row position.
                    if (ThemedDialogBuilder.this.checkedItems[position] && textView != null) {
                        textView.setChecked(true);
                    }
                }
                return view;
            }
        };
        // No click listener is passed here; multi-choice clicks are wired onto the ListView in u
        // once the dialog exists.
        builder = builder.setAdapter(adapter, null);
        return this;
    }

    @Override
    public ThemedDialogBuilder l(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        b |= 0x100000;
        builder = builder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public ThemedDialogBuilder k(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        b |= 0x200000;
        builder = builder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public ThemedDialogBuilder q(String key, int value) {
        return (ThemedDialogBuilder) super.q(key, value);
    }

    @Override
    public void t(Dialog dialog) {
        super.t(dialog);
        // This applies only when e is set and f() is false. Bit 0x2000 switches to the loading
        // padding values. When g() is true the top padding is 0; otherwise a no-title top padding
        // is used, and the bottom padding is always the no-button value.
        if (e != null && !f()) {
            if((b & 0x2000) == 0x2000){
                e.setPadding(0, g() ? 0:
                                b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title),  0,
                        b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
            } else {
                e.setPadding(0, g() ? 0:
                                b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title),  0,
                        b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
            }
        }
        float attr = dialog.getWindow().getAttributes().dimAmount;
        // A dim amount of exactly 0 is treated as unset and replaced with 0.6 in night mode or 0.3
        // otherwise; any non-zero dim from the theme is kept.
        if (attr == 0){
            dialog.getWindow().setDimAmount(VThemeIconUtils.isNightMode(b()) ? 0.6f : 0.3f);
        }
    }

    @Override
    public void u(Dialog dialog) {
        super.u(dialog);
        try {
            if (dialog instanceof AlertDialog) {
                // Holds a colour resource id from the global theme, or 0 when none applies; a
                // non-zero value takes the place of the theme main colour for plain buttons.
                int overrideColor = 0;
                if (DialogUtils.isGlobalThemeApplied(b())) {
                    overrideColor = VGlobalThemeUtils.getGlobalIdentifier(b(), "dialog_btn_text_normal_light", "color", "vivo");
                }
                if (VRomVersionUtils.getMergedRomVersion(b()) >= 13.0f) {
                    // On ROM 13 and later, the theme main colour is used only when it has been
                    // set, no global override exists, and the system colour mode is not in effect.
                    if (VThemeIconUtils.themeMainColorSet && overrideColor == 0 && (!VThemeIconUtils.getFollowSystemColor() || !VThemeIconUtils.isSystemColorModeEnable())) {
                        int buttonColor = VThemeIconUtils.getThemeMainColor(b());
                        if(primary || destructive){
                            // Destructive takes priority over primary, and it uses fixed delete
                            // resources rather than the theme main colour.
                            if(destructive){
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
                                Drawable bgdrawable = b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok);
                                // 设置描边颜色
                                if (bgdrawable instanceof GradientDrawable) {
                                    ((GradientDrawable) bgdrawable).setStroke(VPixelUtils.dp2Px(3), buttonColor);
                                }
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(bgdrawable);
                            }
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        } else {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(overrideColor != 0 ? b().getResources().getColor(overrideColor) : buttonColor);
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(overrideColor != 0 ? b().getResources().getColor(overrideColor) : buttonColor);
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(overrideColor != 0 ? b().getResources().getColor(overrideColor) : buttonColor);
                        }
                    } else {
                        // When the theme colour cannot be used, the presets fall back to fixed
                        // theme resources and give the positive button weight 70; dialogs without
                        // a preset only get weight 60 and keep their default colours.
                        if (primary || destructive) {
                            if(destructive){
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_ok));
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok));
                            }
                            VTextWeightUtils.setTextWeight70(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        } else {
                            VTextWeightUtils.setTextWeight60(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    }
                } else {
                    // Before ROM 13 there is no primary styling: only destructive changes the
                    // positive colour, and negative and neutral use the override colour or the
                    // theme main colour.
                    int buttonColor = VThemeIconUtils.getThemeMainColor(b());
                    if(destructive) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                    } else {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(overrideColor != 0 ? b().getResources().getColor(overrideColor) : buttonColor);
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(overrideColor != 0 ? b().getResources().getColor(overrideColor) : buttonColor);
                }
                // The multi-choice bit is tested first, so if both list setters were called, the
                // list gets multiple choice.
                if ((b & 0x20000) == 0x20000) {
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // Only true entries are applied; rows stay unchecked by default, and a null
                    // array skips the loop.
                    for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                        boolean checked = checkedItems[i];
                        if (checked) {
                            listView.setItemChecked(i, checked);
                        }
                    }
                    if (multiChoiceListener != null) {
                        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                                if (checkedItems != null) {
                                    // The ListView has already toggled the row by the time
                                    // onItemClick runs, so isItemChecked gives the new state that
                                    // is stored and reported.
                                    checkedItems[position] = listView.isItemChecked(position);
                                }
                                multiChoiceListener.onClick(dialog, position, listView.isItemChecked(position));
                            }
                        });
                    }
                } else if ((b & 0x40000) == 0x40000) {
                    ((AlertDialog) dialog).getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
            }
        } catch (Throwable e){
            // Any failure, such as a missing button or list view, is logged, and the remaining
            // styling steps are skipped.
            VLogUtils.e("error = " + e.toString());
        }
    }

    /**
     * t runs before the dialog is returned, so padding and dim are set before the caller shows it.
     */
    @Override
    public AlertDialog a() {
        final AlertDialog dialog = builder.create();
        t(dialog);
        dialog.setOnShowListener(r);
        return dialog;
    }

}
