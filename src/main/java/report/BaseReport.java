/*
 * Base for reports that build their own post body. It holds a status and a reason to stamp onto
 * events, and runs doRequest through Dispatcher.
 */
package report;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcode.visualization.VisualizationReport;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import http2.Dispatcher;

public abstract class BaseReport extends VisualizationReport {
    public int status;
    public String reason;

    public void scheduleRequest() {
        // The request runs through Dispatcher, and redirects are ignored by the empty listener.
        Dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                doRequest();
            }
        }, new Dispatcher.RedirectListener() {
            @Override
            public void onRedirect() {

            }
        });
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * A null event is skipped. Status is written as its decimal string, so 404 becomes "404",
     * while reason is set as is.
     */
    public void applyStatusAndReason(PostEventDataDto.PostEvent event) {
        if (event == null) {
            return;
        }
        event.setStatus(String.valueOf(status));
        event.setReason(reason);
    }

    @Override
    public boolean isLogSensitiveTestMode() {
        return TestUtil.isLogSensitiveTestMode();
    }

    @Override
    public void closeQuietly(AutoCloseable closeable) {
        IoUtil.closeQuietly(closeable);
    }
}
