/*
 * Detector with priority 50 whose findMatches returns null; maskSensitive skips a null result, so
 * this detector adds no marks to any segment.
 */
package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.List;

import masking.MaskStrategy;

/**
 * Reserved sensitive info detector.
 * Not finished.
 */
public class ReservedLowPriorityDetector extends SensitiveInfoDetector {
    public ReservedLowPriorityDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        return null;
    }
}
