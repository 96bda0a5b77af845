/*
 * Marks each email address found by regular expression in a segment's text with its start, end and
 * masked replacement; priority 200.
 */
package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Contact] Sensitive info detector, implements Email.
 */
public class EmailDetector extends SensitiveInfoDetector {
    // Email regular expression
    // 这里的返回的marks是一个将所有email[start,end)都掩蔽的mark
    private static final String EMAIL_PATTERN = "([a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)";

    public EmailDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 200;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        // Offsets are relative to the segment text.
        Matcher matcher = Pattern.compile(EMAIL_PATTERN).matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        while (matcher.find()) {
            // add mark ，这里用processor.mask
            marks.add(new DesenMark(matcher.start(), matcher.end(),
                    processor.mask(matcher.group())));
        }
        return marks;
    }
}
