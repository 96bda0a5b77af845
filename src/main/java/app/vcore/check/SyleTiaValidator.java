/*
 * Decides whether a SyleTiaVTO is usable; isFiltered passes anything else straight through as
 * filtered. The checks run in a fixed order, and the first failure logs which field failed and
 * returns false. Every entity needs action 0 or 1, a non-empty entry id and a non-empty business
 * key. Action 0 also needs a priority from 1 to 6, a positive timeout and locations count, a click
 * intent, a content template, a template type of 1 to 3, and the fields that template type
 * requires.
 */
package app.vcore.check;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.vcorentsdk.entity.SyleTiaVTO;
import com.vivo.assistant.vcorentsdk.template.ContentTemp;
import com.vivo.assistant.vcorentsdk.template.ContentTemp01;
import com.vivo.assistant.vcorentsdk.template.ContentTemp02;
import com.vivo.assistant.vcorentsdk.template.ContentTemp03;

import app.filter.Filter;
import log3.Logger;

/**
 * Filter that rejects any data which is not a SyleTiaVTO or does not pass isValid.
 */
public class SyleTiaValidator implements Filter {

    public static boolean isValid(SyleTiaVTO entity) {
        Logger.debug("SyleTiaChecker", "isVaid entity=" + entity);

        if (entity == null) {
            Logger.debug("SyleTiaChecker", "entity is null.");
            return false;
        }

        int action = entity.getAction();
        if (action != 0 && action != 1) {
            Logger.debug("SyleTiaChecker", "entity action error.");
            return false;
        }

        if (TextUtils.isEmpty(entity.getEntryId())) {
            Logger.debug("SyleTiaChecker", "entity id is empty.");
            return false;
        }

        if (TextUtils.isEmpty(entity.getBusinessKey())) {
            Logger.debug("SyleTiaChecker", "entity businessKey is empty.");
            return false;
        }

        if (action == 1) {
            //动作为1时只需要判断前面三项
            return true;
        }

        int priority = entity.getPriority();
        // Both ends are allowed, so 1 and 6 pass while 0 and 7 fail.
        if (priority < 1 || priority > 6) {
            Logger.debug("SyleTiaChecker", "entity priority error.");
            return false;
        }

        long timeout = entity.getTimeout();
        if (timeout <= 0) {
            Logger.debug("SyleTiaChecker", "entity timeout error.");
            return false;
        }

        int locations = entity.getLocations();
        if (locations <= 0) {
            Logger.debug("SyleTiaChecker", "entity locations error.");
            return false;
        }

        if (entity.getClickIntent() == null) {
            Logger.debug("SyleTiaChecker", "entity clickResp is null.");
            return false;
        }


        ContentTemp contentTemp = entity.getContentTemp();
        if (contentTemp == null) {
            Logger.debug("SyleTiaChecker", "entity contentTemp is null.");
            return false;
        }

        int tempType = entity.getTempType();
        // Only types 1 to 3 get past this check, so the switch's default branch is never reached
        // with a valid entity.
        if (tempType != 1 && tempType != 2
                && tempType != 3) {

            Logger.debug("SyleTiaChecker", "entity tempType error.");
            return false;
        }

        switch (entity.getTempType()) {
            case 1:
                // The field checks apply only when the template really is a ContentTemp01; a
                // template of another class passes this case without them. Cases 2 and 3 follow
                // the same rule for their own template classes.
                if (contentTemp instanceof ContentTemp01) {
                    ContentTemp01 contentTemp01 = (ContentTemp01) contentTemp;
                    if (TextUtils.isEmpty(contentTemp01.getSubtitle())) {
                        Logger.debug("SyleTiaChecker", "temp01 content is empty.");
                        return false;
                    }
                    if (contentTemp01.getBadgeIcon() == null) {
                        Logger.debug("SyleTiaChecker", "temp01 rightIcon is null.");
                        return false;
                    }
                }
                break;
            case 2:
                if (contentTemp instanceof ContentTemp02) {
                    ContentTemp02 contentTemp02 = (ContentTemp02) contentTemp;
                    if (TextUtils.isEmpty(contentTemp02.getContent())) {
                        Logger.debug("SyleTiaChecker", "temp02 content is empty.");
                        return false;
                    }
                }
                break;
            case 3:
                if (contentTemp instanceof ContentTemp03) {
                    ContentTemp03 contentTemp03 = (ContentTemp03) contentTemp;
                    if (contentTemp03.getIcon() == null) {
                        Logger.debug("SyleTiaChecker", "temp03 icon is null.");
                        return false;
                    }
                    if (TextUtils.isEmpty(contentTemp03.getContent())) {
                        Logger.debug("SyleTiaChecker", "temp03 content is empty.");
                        return false;
                    }
                    // Type 3 is the strictest type and needs an icon, content text and a
                    // right-bottom message.
                    if (TextUtils.isEmpty(contentTemp03.getRightBottomMsg())) {
                        Logger.debug("SyleTiaChecker", "temp03 rightBottomMsg is empty.");
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean isFiltered(Context context, BaseDTO baseDTO) {
        // Returning true here means the data is dropped; anything that is not a SyleTiaVTO is
        // always filtered out.
        if (!(baseDTO instanceof SyleTiaVTO)) {
            Logger.debug("SyleTiaChecker", "data isn't match SyleTiaVTO");
            return true;
        }
        return !isValid((SyleTiaVTO) baseDTO);
    }
}
