package sensitive.detect;

import com.vivo.vcodeimpl.desen.MaskedText.DesenMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.MaskStrategy;

/**
 * [Location] Sensitive info detector, implements postal addresses: a run of Chinese characters
 * and digits that names an administrative area (省, 市, 区, 县, 镇, 乡) and then a street-level
 * part (路, 街, 巷, 道, 村, 弄, 号), for example "广东省深圳市南山区科技园路1号".
 */
public class AddressDetector extends SensitiveInfoDetector {
    private static final Pattern ADDRESS_PATTERN = Pattern.compile(
            "[\\u4e00-\\u9fa5]{2,}?(省|市|自治区|区|县|镇|乡)[\\u4e00-\\u9fa5\\d\\-]*?(路|街|巷|道|村|弄)"
                    + "([\\d\\-]+(号|弄|栋|幢|楼|室|单元))*");

    public AddressDetector(MaskStrategy processor) {
        super(processor);
    }

    @Override
    public int getPriority() {
        return 150;
    }

    @Override
    public List<DesenMark> findMatches(String text) {
        Matcher matcher = ADDRESS_PATTERN.matcher(text);
        List<DesenMark> marks = new ArrayList<>();
        while (matcher.find()) {
            marks.add(new DesenMark(matcher.start(), matcher.end(),
                    processor.mask(matcher.group())));
        }
        return marks;
    }
}
