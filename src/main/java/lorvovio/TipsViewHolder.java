/*
 * Holds references to the views of one inflated tip so callers of createTipView can restyle them
 * afterwards. It has plain getters and setters only: createTipView fills the icon, the tips text
 * and a width value.
 */
package lorvovio;

import android.widget.ImageView;
import android.widget.TextView;

public class TipsViewHolder {
    private TextView tipsText;
    private ImageView iconView;

    private TextView subtitleText;

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public TextView getTipsText() {
        return tipsText;
    }

    private TextView titleText;
    private int maxWidth;

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setTipsText(TextView tipsText) {
        this.tipsText = tipsText;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }


}
