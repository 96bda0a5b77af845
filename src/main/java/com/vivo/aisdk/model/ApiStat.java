/*
 * Records wall-clock timings in milliseconds for one API call and exports them as JSON for
 * statistics. The caller brackets the whole call with setStart and setEnd, and any image
 * compression with setImageCompressStart and setImageCompressEnd. A local phase is timed through
 * setLocalStart, setLocalIpcStart/End, setLocalEnd and setLocalApiName, which forward timestamps
 * to a LocalApiStat, while a CloudApiStat for the network phase is attached from outside. setEnd
 * also closes any phase whose total is still zero. Durations are stored as int differences of
 * System.currentTimeMillis values.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import org.json.JSONObject;

public class ApiStat {
    int apiType;
    int total;
    int imageCompress;
    CloudApiStat cloudStat;
    LocalApiStat localStat;

    /**
     * Raw timestamps serve only to derive durations and are not written to JSON or toString.
     */
    long startTime;

    long endTime;
    long imageCompressStart;
    long imageCompressEnd;

    public int getApiType() {
        return apiType;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public CloudApiStat getCloudStat() {
        return cloudStat;
    }

    public void setCloudStat(CloudApiStat cloudStat) {
        this.cloudStat = cloudStat;
    }

    public LocalApiStat getLocalStat() {
        return localStat;
    }

    /**
     * Nested stats are added only when present; a failure while filling is logged and the partly
     * filled object is still returned.
     */
    public JSONObject convert2JSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiType", apiType);
            jsonObject.put("total", total);
            jsonObject.put("imageCompress", imageCompress);
            if(cloudStat != null) {
                JSONObject stat = cloudStat.convert2JSON();
                jsonObject.put("cloudStat", stat);
            }
            if(localStat != null) {
                JSONObject stat = localStat.convert2JSON();
                jsonObject.put("localStat", stat);
            }
        } catch (Exception e) {
            LogUtils.e("ApiStat convert2JSON exception:" + e.toString());
        }
        return jsonObject;
    }

    public String toJsonString() {
        JSONObject jsonObject = convert2JSON();
        return jsonObject.toString();
    }

    public void setLocalStat(LocalApiStat localStat) {
        this.localStat = localStat;
    }

    public void setStart() {
        startTime = System.currentTimeMillis();
    }

    /**
     * The local IPC and end setters do nothing until setLocalStart has created localStat, so
     * setLocalStart must be called first.
     */
    public void setLocalIpcStart() {
        if(localStat!= null) {
            localStat.setIpcStart(System.currentTimeMillis());
        }
    }

    public void setLocalIpcEnd() {
        if(localStat!= null) {
            localStat.setIpcEnd(System.currentTimeMillis());
        }
    }

    /**
     * Creates localStat on first use, so this call is what turns on local timing.
     */
    public void setLocalStart() {
        if(localStat==null) {
            localStat = new LocalApiStat();
        }
        localStat.setTotalStart(System.currentTimeMillis());
    }

    public void setLocalEnd() {
        if(localStat!= null) {
            localStat.setTotalEnd(System.currentTimeMillis());
        }
    }

    public void setLocalApiName(String name) {
        if(localStat!= null) {
            if(TextUtils.isEmpty(name)) {
                // A null or empty name is stored as the literal "unknow", so the exported name is
                // never empty.
                name = "unknow";
            }
            localStat.setApiName(name);
        }
    }

    /**
     * Closes the call; for example, startTime 1000 and endTime 1350 give total 350. A cloud phase
     * whose total is still 0 but whose callStart was set gets endTime minus callStart. A local
     * phase whose total is still 0 is ended now, so phases left open are measured up to the end of
     * the call.
     */
    public void setEnd() {
        endTime = System.currentTimeMillis();
        if(cloudStat != null && cloudStat.getTotal() == 0 && cloudStat.getCallStart() > 0) {
            cloudStat.setTotal((int) (endTime - cloudStat.getCallStart()));
        }
        if(localStat!=null && localStat.getTotal() == 0) {
            setLocalEnd();
        }
        total = (int) (endTime - startTime);
    }

    public void setImageCompressStart() {
        imageCompressStart = System.currentTimeMillis();
    }

    public void setImageCompressEnd() {
        imageCompressEnd = System.currentTimeMillis();
        // The duration is measured from the last setImageCompressStart, so that call must come
        // first.
        imageCompress = (int) (imageCompressEnd - imageCompressStart);

    }

    public int getImageCompress() {
        return imageCompress;
    }

    /**
     * Lets a caller store a compression time measured elsewhere, replacing any computed value.
     */
    public void setImageCompress(int imageCompress) {
        this.imageCompress = imageCompress;
    }

    public long getImageCompressStart() {
        return imageCompressStart;
    }

    public long getImageCompressEnd() {
        return imageCompressEnd;
    }

    @Override
    public String toString() {
        return "{" +
                "apiType=" + apiType +
                ", total=" + total +
                ", imageCompress=" + imageCompress +
                ", cloudStat=" + (cloudStat==null?null:cloudStat.toString()) +
                ", localStat=" + (localStat==null?null:localStat.toString()) +
                '}';
    }
}
