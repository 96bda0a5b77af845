/*
 * Stores a blur animation controller, end and cancel callbacks, start and end rectangles, round
 * scales and alphas, then passes all of them to BlurAnimController.notifyOriginReverseResult along
 * with the Boolean it receives. This turns that static method into a plain Consumer callback.
 */
package launcher.transition;

import android.graphics.RectF;

import java.util.function.Consumer;

public final class AnimEndConsumer implements Consumer {

    public final BlurAnimController animController;
    public final Consumer onEndCallback;
    public final Consumer onCancelCallback;
    public final RectF startRect;
    public final RectF endRect;
    public final float startAlpha;
    public final float endAlpha;
    public final float startRoundScale;
    public final float endRoundScale;

    /**
     * The round scales come before the alphas in both this parameter list and the forwarded call,
     * so the two orders have to stay in step.
     */
    public AnimEndConsumer(BlurAnimController animController1, Consumer onEndCallback1, Consumer onCancelCallback1, RectF startRect1, RectF endRect1, float startRoundScale1, float endRoundScale1, float startAlpha1, float endAlpha1) {
        this.animController = animController1;
        this.onEndCallback = onEndCallback1;
        this.onCancelCallback = onCancelCallback1;
        this.startRect = startRect1;
        this.endRect = endRect1;
        this.startRoundScale = startRoundScale1;
        this.endRoundScale = endRoundScale1;
        this.startAlpha = startAlpha1;
        this.endAlpha = endAlpha1;
    }

    @Override
    public final void accept( Object object) {
        // The accepted object is cast to Boolean, so any other type throws ClassCastException.
        BlurAnimController.notifyOriginReverseResult(this.animController, this.onEndCallback, this.onCancelCallback, this.startRect, this.endRect, this.startRoundScale, this.endRoundScale, this.startAlpha, this.endAlpha, (Boolean) object);
    }
}
