/*
 * Holds a place result read from a response: position, radius, coordinate system, enter and leave
 * times, and Wi-Fi BSSID values. parseData fills every field with opt calls, so absent keys fall
 * back to defaults instead of throwing. The getters only read these fields; getLat and
 * getLatitude, and getLng and getLongitude, return the same values.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.TimePair;

import org.json.JSONObject;

/**
 * 地点信息返回
 */
public class PlaceInfo extends ISceneResult {
    /**
     * Values coorType takes from the "coordinate" key; its default 0 equals COOR_TYPE_WGS84.
     */
    public static final int COOR_TYPE_WGS84 = 0;
    public static final int COOR_TYPE_BD09 = 1;
    private double lat;
    private double lng;
    private double radius;
    private int coorType;
    private TimePair enterTime;
    private TimePair leaveTime;
    private String wifiBSSID;
    private String wifiBSSIDList;

    public PlaceInfo(ApiResponse response) {
        super(response);
    }

    public double getLat() {
        return lat;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLongitude() {
        return lng;
    }

    public double getRadius() {
        return radius;
    }

    public int getCoorType() {
        return coorType;
    }

    public TimePair getEnterTime() {
        return enterTime;
    }

    public TimePair getLeaveTime() {
        return leaveTime;
    }

    public String getWifiBSSID() {
        return wifiBSSID;
    }

    public String getWifiBSSIDList() {
        return wifiBSSIDList;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        // Defaults -100 and -200 lie outside the latitude range of ±90 and the longitude range of
        // ±180, so a missing position never looks like a real one.
        lat = dataJson.optDouble("lat", -100);
        lng = dataJson.optDouble("lng", -200);
        radius = dataJson.optDouble("radius", 100);
        coorType = dataJson.optInt("coordinate", 0);
        // A missing time reaches SceneHelper.timePairFromMillis as 0 milliseconds.
        enterTime = SceneHelper.timePairFromMillis(dataJson.optLong("enterTime", 0));
        leaveTime = SceneHelper.timePairFromMillis(dataJson.optLong("leaveTime", 0));
        // The null fallback keeps an absent BSSID null rather than turning it into text.
        wifiBSSID = dataJson.optString("wifiBSSID", null);
        wifiBSSIDList = dataJson.optString("wifiBSSIDList", null);
    }

    @Override
    public String toString() {
        return "PlaceInfo{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", radius=" + radius +
                ", coorType=" + coorType +
                ", enterTime=" + enterTime +
                ", leaveTime=" + leaveTime +
                ", wifiBSSID='" + wifiBSSID + '\'' +
                ", wifiBSSIDList='" + wifiBSSIDList + '\'' +
                '}';
    }
}
