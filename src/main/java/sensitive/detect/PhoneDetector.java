package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Contact] Sensitive info detector, implements Phone.
 */
public class PhoneDetector extends SensitiveInfoDetector {
    // Phone Number regular expression，注意把区号也识别掩蔽了
    private static final String PHONE_PATTERN =
            "\\+{0,}(86){0,}(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}|"
                + "((0\\d{2}-?\\d{8})|(0\\d{3}-?\\d{7}))";

    public PhoneDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 400;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        // Offsets refer to the original text; the area-code branch matches landline forms such as a
        // 3-digit code plus 8 digits.
        Matcher matcher = Pattern.compile(PHONE_PATTERN).matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        // The leading plus signs and repeated 86 prefixes are part of the match, so they are
        // masked along with the number.
        while (matcher.find()) {
            // add mark，这里用processor.mask
            marks.add(new DesenMark(matcher.start(), matcher.end(),
                    processor.mask(matcher.group())));
        }
        return marks;
    }

}
