package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Network] Sensitive info detector, implements URL: web addresses with a scheme (http, https,
 * ftp) or starting with "www.", up to the next blank.
 */
public class UrlDetector extends SensitiveInfoDetector {
    private static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp)://|www\\.)[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    public UrlDetector(MaskStrategy processor) {
        super(processor);
    }

    /** Above the card, phone and email detectors, so numbers and addresses inside a url are masked with it. */
    @Override
    public int getPriority() {
        return 600;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        Matcher matcher = URL_PATTERN.matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        while (matcher.find()) {
            marks.add(new DesenMark(matcher.start(), matcher.end(),
                    processor.mask(matcher.group())));
        }
        return marks;
    }
}
