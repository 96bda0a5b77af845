/*
 * Gson-mapped push message holding area, scene and command strings, an ext object and a list of
 * package entries. Each field is bound to the JSON key in its SerializedName, and absent keys
 * leave fields null.
 */
package app.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PushData implements Serializable {

    @SerializedName("area")
    public String mArea;

    @SerializedName("scene")
    public String mScene;

    @SerializedName("cmd")
    public String mCmd;

    @SerializedName("ext")
    public PushExt mExt;

    @SerializedName("data")
    public List<PushItem> mData;

    @Override
    public String toString() {
        return "PushData{" +
                "area='" + mArea + '\'' +
                ", scene='" + mScene + '\'' +
                ", cmd='" + mCmd + '\'' +
                ", ext=" + mExt +
                ", data=" + mData +
                '}';
    }

    /**
     * Declares no fields, so whatever the ext object holds is dropped on parsing.
     */
    public static class PushExt implements Serializable {

    }

    public static class PushItem implements Serializable {

        @SerializedName("plupkg")
        public String mPlupkg;

        @SerializedName("pkg")
        public String mPkg;

    }

}
