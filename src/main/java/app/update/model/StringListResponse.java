/*
 * Same retcode and message envelope as the upgrade responses, with data decoded as a plain list of
 * strings.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StringListResponse implements Serializable {
    @SerializedName("retcode")
    public Integer mRetCode;

    @SerializedName("message")
    public String mMessage;

    @SerializedName("data")
    public List<String> mData;
}
