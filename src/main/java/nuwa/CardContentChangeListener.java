/*
 * Card-content-change listener that keeps the Context it is built with; NuwaCardManager installs
 * one in its resolver options.
 */
package nuwa;

import android.content.Context;

import com.vivo.nuwaengine.update.OnCardContentChangeListener;

public class CardContentChangeListener implements OnCardContentChangeListener {
    public Context context;

    public CardContentChangeListener(Context context) {
        this.context = context;
    }
}
