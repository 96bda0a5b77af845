/*
 * Carries a redirect string, a primitive retcode that reads 0 when absent, and a list of FileInfo
 * entries whose md5, length, url, extension, tag and version are all kept as strings.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RedirectResponse implements Serializable {

    @SerializedName("redirect")
    public String mRedirect;

    @SerializedName("retcode")
    public int mRetCode;

    @SerializedName("data")
    public List<FileInfo> mData;

    public List<FileInfo> getData() {
        return mData;
    }

    public void setData(List<FileInfo> data) {
        mData = data;
    }

    public static class FileInfo implements Serializable {

        @SerializedName("md5")
        public String md5;

        /**
         * len is a string, so the caller must parse any numeric size, and a missing key leaves it
         * null.
         */
        @SerializedName("len")
        public String len;

        @SerializedName("url")
        public String url;

        @SerializedName("ext")
        public String ext;

        @SerializedName("tag")
        public String tag;

        @SerializedName("ver")
        public String ver;
    }

    public static class PlayInfo implements Serializable {

        @SerializedName("show")
        public int show;

        @SerializedName("url")
        public String url;
    }
}
