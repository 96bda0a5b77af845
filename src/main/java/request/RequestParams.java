package request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of the widget plugin update request (WidgetsModel.buildRequestJson): the apps with
 * their plugins, the Android release and SDK level, the device identifier (IMEI, or VAID when
 * there is none), the model and whether it supports NFC.
 */
public class RequestParams {
    @SerializedName("appParams")
    public List<AppParams> mAppParams;

    @SerializedName("an")
    public String mAn;

    @SerializedName("av")
    public String mAv;

    /**
     * Per the class comment, imei carries the IMEI, and vaid is used when the device has none.
     */
    @SerializedName("imei")
    public String mImei;

    @SerializedName("vaid")
    public String mVaid;

    @SerializedName("model")
    public String mModel;

    @SerializedName("supNfc")
    public int mSupNfc;
}
