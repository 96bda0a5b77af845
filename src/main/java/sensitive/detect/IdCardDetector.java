/*
 * Marks each 18-character identity-number pattern match in a segment's text with its start, end
 * and masked replacement; priority 2000.
 */
package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Identity] Sensitive info detector, implements ID Card.
 */
public class IdCardDetector extends SensitiveInfoDetector {
    // 18-digit ID card number
    private static final String ID_CARD_PATTERN = "([1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))"
                            + "(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X))";

    public IdCardDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 2000;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        //对身份证进行处理
        Matcher matcher = Pattern.compile(ID_CARD_PATTERN).matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        // Checks shape only: a nonzero digit plus five digits, a year not starting with 0, month
        // 00 to 12, a day, three digits, and a final digit or uppercase X. Lacking boundaries, the
        // pattern can match inside a longer digit run.
        while (matcher.find()) {
            // add mark，这里用processor.mask
            marks.add(new DesenMark(matcher.start(), matcher.end(),
                    processor.mask(matcher.group())));
        }
        return marks;
    }
}
