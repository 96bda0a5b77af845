/*
 * Shared helpers for animating Drawables: evaluators for Rect and RectF values, Property adapters
 * for a Drawable's bounds and alpha, and a way to post a Runnable as an asynchronous Handler
 * message.
 */
package launcher.transition;

import android.animation.RectEvaluator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.IntProperty;
import android.util.Property;

import com.android.systemui.shared.recents.utilities.RectFEvaluator;

public class DrawableAnimProps {
    public static final RectFEvaluator rectFEvaluator = new RectFEvaluator();
    /**
     * A RectEvaluator built with a Rect writes every result into that one Rect. Every animator
     * sharing this instance gets the same object back, so a caller must copy it to keep a value.
     */
    public static final RectEvaluator rectEvaluator = new RectEvaluator(new Rect());
    public static final Property<Drawable, Rect> drawableBoundsProperty = new Property<Drawable, Rect>(Rect.class, "drawableBounds") {
        @Override
        public Rect get(Drawable drawable) {
            return drawable.getBounds();
        }

        @Override
        public void set(Drawable drawable, Rect rect2) {
            drawable.setBounds(rect2);
        }
    };
    public static final Property<Drawable, Integer> drawableAlphaProperty = new IntProperty<Drawable>("drawableAlpha") {
        @Override
        public Integer get(Drawable drawable) {
            return drawable.getAlpha();
        }

        @Override
        public void setValue(Drawable drawable, int i) {
            drawable.setAlpha(i);
        }
    };

    public static void postAsyncMessage(Handler handler, Runnable runnable) {
        Message message = Message.obtain(handler, runnable);
        // Asynchronous messages are not held back by a Looper's synchronization barriers, so the
        // runnable can run while a barrier is pending.
        message.setAsynchronous(true);
        handler.sendMessage(message);
    }
}
