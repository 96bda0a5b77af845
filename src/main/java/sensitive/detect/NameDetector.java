package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Identity] Sensitive info detector, implements person names. A name has no fixed form, so only
 * labelled names are found: the value after "姓名", "名字", "联系人", "收件人" or "name" and a
 * colon or equals sign. Only the value is masked, not the label.
 */
public class NameDetector extends SensitiveInfoDetector {
    private static final Pattern NAME_PATTERN = Pattern.compile(
            "(姓名|名字|联系人|收件人|(?i:name))\\s*[:：=]\\s*([\\u4e00-\\u9fa5·]{2,10}|[A-Za-z][A-Za-z .'-]{0,38}[A-Za-z])");

    public NameDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        Matcher matcher = NAME_PATTERN.matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        while (matcher.find()) {
            marks.add(new DesenMark(matcher.start(2), matcher.end(2),
                    processor.mask(matcher.group(2))));
        }
        return marks;
    }
}
