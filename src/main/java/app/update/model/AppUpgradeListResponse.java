/*
 * Wraps a list of AppUpgradeInfo2 records with retcode and message; the boxed retcode and the data
 * list stay null when their keys are missing.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppUpgradeListResponse implements Serializable {
    @SerializedName("retcode")
    public Integer mRetCode;

    @SerializedName("message")
    public String mMessage;

    @SerializedName("data")
    public List<AppUpgradeInfo2> mData;
}
