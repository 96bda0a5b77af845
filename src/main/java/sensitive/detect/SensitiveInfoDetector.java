package sensitive.detect;

import android.text.TextUtils;

import com.vivo.vcodeimpl.desen.MaskedText;
import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;
import com.vivo.vcodeimpl.desen.MaskedText.TextSegment;

import java.util.ArrayList;
import java.util.List;

import masking.MaskStrategy;

/**
 * The Detector for recognizing Sensitive Information from a text string.
 */
public abstract class SensitiveInfoDetector {
    // Used for masking the matched sensitive strings.
    public MaskStrategy processor;

    public SensitiveInfoDetector(MaskStrategy processor) {
        this.processor = processor;
    }

    /**
     * Get Detector's priority of processing the {@link TextSegment}
     *
     * @return the priority of this Detector
     */
    public abstract int getPriority();

    /**
     * Find all sensitive info from a text segment.
     *
     * @param text The input text string.
     * @return A list of matched sensitive info({@link DesenMark}), order by location.
     */
    public abstract List<DesenMark> findMatches(String text);

    /**
     * Mask sensitive info for a {@link MaskedText}.
     * Find sensitive info, and add mask for each of them.
     * 对一个MaskedText对象中的所有TextSegment进行掩蔽
     */
    public void maskSensitive(MaskedText maskedText) {
        if (maskedText == null) {
            return;
        }
        // The segment list is copied before iterating, because addMark may change the live list
        // and modify it during the loop.
        List<TextSegment> segments = maskedText.getSegments();
        if (segments == null || segments.size() == 0) {
            return;
        }
        //对所有TextSegment进行掩蔽
        List<TextSegment> segmentsCopy = new ArrayList<>(segments);
        for (TextSegment segment : segmentsCopy) {
            // Null or empty segments are skipped, so findMatches never receives null or empty
            // text.
            if (segment == null || TextUtils.isEmpty(segment.text)) {
                continue;
            }
            // Match offsets are relative to the segment text, so each one is shifted by
            // segment.start; a match at 2..5 in a segment starting at 10 becomes 12..15.
            List<DesenMark> matches = findMatches(segment.text);
            // Detectors may return null, and the reserved ones always do, so null is treated like
            // no matches.
            if (matches == null || matches.size() == 0) {
                continue;
            }
            for (DesenMark match : matches) {
                if (match == null) {
                    continue;
                }
                //将各种DesenMark加入对应的MarkedText中
                maskedText.addMark(segment.start + match.start, segment.start + match.end,
                        match.replacement);
            }
        }

    }
}
