package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Finance] Sensitive info detector, implements Bank Account.
 */
public class BankCardDetector extends SensitiveInfoDetector {
    // Digit regular expression
    // 返回的marks是一个将所有16/19位银行卡的位置[start,end)都掩蔽的mark
    private static final String ACCOUNT_PATTERN = "((\\d{19}|\\d{16}))";

    public BankCardDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        // The text is matched as given, so offsets refer to the untrimmed segment.
        Matcher matcher = Pattern.compile(ACCOUNT_PATTERN).matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        // The regex has no digit boundaries, so a longer digit run still yields 16- or 19-digit
        // matches from its start, with the 19-digit alternative tried first.
        while (matcher.find()) {
            // add mark 这里用processor.mask
            marks.add(new DesenMark(matcher.start(), matcher.end(),
                    processor.mask(matcher.group())));
        }
        return marks;
    }

}
