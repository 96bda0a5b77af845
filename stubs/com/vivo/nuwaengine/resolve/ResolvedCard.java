package com.vivo.nuwaengine.resolve;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for a card resolved by the nuwa card engine (com.vivo.nuwaengine, the device maker's
 * card rendering engine, which no registry serves). The real engine inflates the layout shipped
 * in the card's split APK; this stand-in keeps the APK path and shows the card's JSON content as
 * plain text lines, one per text value, so a card appears and updates when its content changes.
 */
public final class ResolvedCard {

    private final long cardId;
    private final String layoutApkPath;
    private final LinearLayout view;
    private final AppletUpdateHelper updateHelper = new AppletUpdateHelper();

    ResolvedCard(long cardId, String layoutApkPath, Context context, boolean interceptClick) {
        this.cardId = cardId;
        this.layoutApkPath = layoutApkPath;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        if (interceptClick) {
            view.setClickable(true);
        }
    }

    public long getCardId() {
        return cardId;
    }

    public String getLayoutApkPath() {
        return layoutApkPath;
    }

    public View getResolvedView() {
        return view;
    }

    public AppletUpdateHelper getAppletUpdateHelper() {
        return updateHelper;
    }

    void release() {
        view.removeAllViews();
    }

    /** Applies new content to the card. */
    public final class AppletUpdateHelper {

        /**
         * Shows every text value of the JSON content, in document order; content that is not JSON
         * is shown as it is.
         */
        public void applyUpdateForCard(String jsonContent) {
            view.removeAllViews();
            if (jsonContent == null) {
                return;
            }
            try {
                addValues(new JSONObject(jsonContent));
            } catch (Exception e) {
                addLine(jsonContent);
            }
        }

        private void addValues(Object value) throws Exception {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                    addValues(object.get(it.next()));
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    addValues(array.get(i));
                }
            } else if (value instanceof String && !((String) value).isEmpty()) {
                addLine((String) value);
            }
        }

        private void addLine(String text) {
            TextView line = new TextView(view.getContext());
            line.setText(text);
            view.addView(line);
        }
    }
}
