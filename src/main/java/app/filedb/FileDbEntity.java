/*
 * Holds one file record for the shared database layer. On top of the inherited id, module, event
 * and time fields, it carries a retry count, a URL, a file id and a string parameter map, and it
 * reports its type as "file".
 */
package app.filedb;

import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

import java.util.Map;

public class FileDbEntity extends BaseDbEntity {

    public int retryTimes;
    public String url;
    public String fileId;
    public Map<String, String> params;


    /**
     * Sets only the inherited rid. Every other field keeps its Java default (0 or null) until a
     * setter assigns it.
     */
    public FileDbEntity(String rid) {
        this.rid = rid;
    }

    public FileDbEntity() {

    }

    public String getFileId() {
        return fileId;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getType() {
        // This is a fixed type string, the same for every instance of this class.
        return "file";
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Builds the debug text from inherited and own fields. Note that eventTime is printed
        // under the label startTime, and params is printed as the map itself.
        return StringUtil.concat("FileDbEntity{",

                "id=",
                id,

                ", moduleId='",
                moduleId,

                ", eventId='",
                eventId,

                ", startTime='",
                eventTime,

                ", fileId=",
                fileId,

                ", retryTimes=",
                retryTimes,

                ", url=",
                url,

                ", mParams =",
                params,

                '}');
    }
}
