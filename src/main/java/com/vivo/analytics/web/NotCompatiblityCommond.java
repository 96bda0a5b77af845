/*
 * Handles the command sent when a page is not compatible, and chooses whether the error is handled
 * by a web-side function or by local code. doParser must run first: it reads the localErrorCatch
 * flag and the webErrorCatch function name from the JSON, and doExcute then calls exactly one
 * callback method. The field defaults, false and "", mean that a JSON with neither key leads to
 * local handling.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.util.JsonUtil;
import com.vivo.analytics.util.LogUtil;

import org.json.JSONObject;

/**
 * 页面不兼容时发来的命令：若未要求本地捕获且提供了web端异常函数，则交给web端处理异常，否则由本地处理。
 */

public class NotCompatiblityCommond extends BaseReportCommand {
    /** 标识该commond 日志头 */
    private static final String                  TAG                  = "NotCompatiblityCommond";

    /** 是否本地捕获异常 */
    private static final String                  LOCAL_ERROR_CATCH_KEY= "localErrorCatch";

    /** Web端异常通知函数 */
    private static final String                  WEB_ERROR_CATCH_KEY  = "webErrorCatch";

    /** 是否本地捕获异常 */
    private boolean                              catchErrorByLocal    = false;

    /** Web端异常通知函数 */
    private String                               webCatchErrorFunc    = "";
    
    
    public NotCompatiblityCommond(Context context, OnCommandExcuteCallback onCommandExcuteCallback) {
        super(context, onCommandExcuteCallback , true);
    }
    
    
    @Override
    public void doExcute() {
        if(mOnCommandExcuteCallback != null){
            // The web side gets the error only when local catching was not requested and the
            // function name is non-blank; for example, {"webErrorCatch":"  "} trims to length 0
            // and falls through to catchErrorByLocal.
            if(catchErrorByLocal == false && webCatchErrorFunc != null && webCatchErrorFunc.trim().length() > 0){
                mOnCommandExcuteCallback.catchErrorByWeb(webCatchErrorFunc);
            }else{
                mOnCommandExcuteCallback.catchErrorByLocal();
            }
        }
        
    }

    @Override
    public void doParser(JSONObject json) {
        
        // Each key is checked with has() first, so an absent key keeps the field default instead
        // of being overwritten with what JsonUtil yields for a missing value.
        if(json.has(LOCAL_ERROR_CATCH_KEY)){
            catchErrorByLocal = JsonUtil.getBoolean(LOCAL_ERROR_CATCH_KEY, json, null);
        }
        if(json.has(WEB_ERROR_CATCH_KEY)){
            webCatchErrorFunc = JsonUtil.getString(WEB_ERROR_CATCH_KEY,json, null);
        }
        
        LogUtil.i(TAG, "doParser() ,mCatchErrorByLocal: "+catchErrorByLocal+" mWebCatchErrorFunc: "+webCatchErrorFunc);
        
        
    }

}
