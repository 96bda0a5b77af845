/*
 * Shows a summary line built from the pelsalia_card_agreement string with the pelsalia title
 * inserted, and styles that title with a span: dialog message colour, no underline, no shadow.
 * setEnabled stores its value in tipEnabled, and onBindViewHolder reads it on each bind to enable
 * or dim the text.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import log2.Logger;

public class PreferencePelsaliaTipView extends Preference {
    private static final String TAG = "PreferencePelsaliaTipView";
    /**
     * Read on each bind; it changes only through the setEnabled override.
     */
    public boolean tipEnabled = false;

    public PreferencePelsaliaTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferencePelsaliaTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.prefs_settings_pelsalia_tip);
    }

    // 点击回调未设置，始终为空
    public static TipClickListener getTipClickListener(PreferencePelsaliaTipView view) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View itemView = holder.itemView;
        itemView.setBackground(null);
        final String key = itemView.getContext().getString(R.string.settings_pelsalia_title);
        String textSummary = itemView.getContext().getString(R.string.pelsalia_card_agreement, key);
        // The span covers the first place the inserted title appears in the formatted summary.
        final int index = textSummary.indexOf(key);
        TextView tv = itemView.findViewById(R.id.pelsalia_card_summary);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "onBindView onClick");
                PreferencePelsaliaTipView.getTipClickListener(PreferencePelsaliaTipView.this);
            }
        });
        // LinkMovementMethod lets the TextView pass touches to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(textSummary);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The colour comes from the application context rather than the view's context.
                ds.setColor(LauncherApplication.getInstance().getColor(R.color.app_uninstall_dialog_message_color));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(@NonNull View widget) {
            }
        };
        spannableString.setSpan(clickableSpan, index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        // Disabled text is also drawn at 0.7 alpha, and enabled text at full alpha.
        tv.setEnabled(tipEnabled);
        if(tipEnabled) {
            tv.setAlpha(1f);
        } else {
            tv.setAlpha(0.7f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored before super so that the next bind, which the framework triggers on change, sees
        // the new state.
        tipEnabled = enabled;
        super.setEnabled(enabled);
    }

    public interface TipClickListener {}
}
