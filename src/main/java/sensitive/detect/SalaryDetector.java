package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Finance] Sensitive info detector, implements salaries: the amount after "工资", "薪资", "薪水",
 * "月薪", "年薪", "收入" or "salary", with an optional colon or equals sign, currency sign and unit
 * (元, 万, k). Only the amount with its sign and unit is masked.
 */
public class SalaryDetector extends SensitiveInfoDetector {
    private static final Pattern SALARY_PATTERN = Pattern.compile(
            "(工资|薪资|薪水|月薪|年薪|收入|(?i:salary))\\s*[:：=]?\\s*([¥￥$]?\\d+(\\.\\d+)?\\s*(元|万元|万|[kK])?)");

    public SalaryDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 300;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        Matcher matcher = SALARY_PATTERN.matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        while (matcher.find()) {
            marks.add(new DesenMark(matcher.start(2), matcher.end(2),
                    processor.mask(matcher.group(2))));
        }
        return marks;
    }
}
