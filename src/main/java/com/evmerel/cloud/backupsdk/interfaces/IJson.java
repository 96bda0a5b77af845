/*
 * Contract for beans that convert themselves to and from org.json objects.
 */
package com.evmerel.cloud.backupsdk.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJson<E> {
    JSONObject toJsonObj() throws JSONException;

    E toData(JSONObject json) throws JSONException;
}
