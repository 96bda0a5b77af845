/*
 * Detector with priority 1000 whose findMatches returns null, which maskSensitive treats as no
 * matches, so it adds no marks to any segment.
 */
package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.List;

import masking.MaskStrategy;

/**
 * Reserved sensitive info detector.
 * Not finished.
 */
public class ReservedHighPriorityDetector extends SensitiveInfoDetector {
    public ReservedHighPriorityDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        return null;
    }
}
