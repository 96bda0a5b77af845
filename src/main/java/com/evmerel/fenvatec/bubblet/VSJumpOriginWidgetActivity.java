/*
 * Resolves the launching intent through JumpOriginManager. On success it starts this package's
 * home activity and, after 500 ms, consumes the result and finishes with RESULT_OK; otherwise it
 * finishes at once with RESULT_CANCELED and error extras.
 */
package com.evmerel.fenvatec.bubblet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evmerel.fenvatec.util.log.LogUtils2;

public class VSJumpOriginWidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.log("JumpOriginWidgetActivity", "JumpOriginWidgetActivity onCreate");
        JumpOriginManager.JumpResult jumpResult = JumpOriginManager.getInstance().resolve(getIntent());
        if (jumpResult != null && jumpResult.success) {
            // 启动桌面
            Intent startOriginAppIntent = new Intent();
            startOriginAppIntent.setAction(Intent.ACTION_MAIN);
            startOriginAppIntent.addCategory(Intent.CATEGORY_HOME);
            startOriginAppIntent.setPackage(getPackageName());
            startActivity(startOriginAppIntent);
            // The Handler is bound to the looper of the thread running onCreate, so consume and
            // finish run there 500 ms after the home intent is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JumpOriginManager.getInstance().consume(jumpResult);
                    setResult(RESULT_OK);
                    finish();
                }
            }, 500L);
        } else {
            Intent resultIntent = new Intent();
            // A null result reports code -1 and message "unknown"; otherwise the result's own code
            // and message are returned.
            resultIntent.putExtra("error_code", jumpResult == null ? -1 : jumpResult.errorCode);
            resultIntent.putExtra("error_msg", jumpResult == null ? "unknown" : jumpResult.errorMessage);
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    }
}
