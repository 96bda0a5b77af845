/*
 * Reads the "msg" string in doParser, and in doExcute passes it to the callback's showWebErrorMsg.
 * If msg is absent, the value JsonUtil returns for the null default is passed along as it is.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.util.JsonUtil;

import org.json.JSONObject;

/**
 * <P> 把web发来的错误信息交给回调显示
 */

public class WebFunCommand extends BaseReportCommand {

    /** JSON的一些KEY常量 **/
    private static final String         MSG_KEY     = "msg";

    private String errorMsg;
    
    private WebFunCommand(Context context, OnCommandExcuteCallback onCommandExcuteCallback) {
        super(context , onCommandExcuteCallback);
    }
    

	@Override
	public void doExcute() {
		
		if(mOnCommandExcuteCallback != null){
			mOnCommandExcuteCallback.showWebErrorMsg(errorMsg);
		}
		
	}


	@Override
	public void doParser(JSONObject json) {
		errorMsg = JsonUtil.getString(MSG_KEY, json,null);
		
	}


}
