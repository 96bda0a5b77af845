/*
 * Turns coordinates into Android Geocoder addresses and place names, turns a place name into an
 * address, and measures the distance between two points. The coordinate lookups all go through
 * queryAddress. It checks the ranges, then a bounded in-memory cache keyed by language and
 * coordinates, and only on a miss asks the platform Geocoder, built from the SDK's global context
 * and the default locale. Only the first result is kept and cached, held through soft references
 * so the garbage collector may drop it. Failed lookups return null and are not cached, so a later
 * call retries.
 */
package com.vivo.aisdk.locate;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoUtils {
    private static final String TAG = "GeoUtils";
    private static final int MAX_CACHE_SIZE = 200;
    // Drops the oldest entry once the cache holds more than MAX_CACHE_SIZE addresses
    private static final HashMap<String, SoftReference<Address>> addressCache =
            new LinkedHashMap<String, SoftReference<Address>>(MAX_CACHE_SIZE) {
                // Called by LinkedHashMap after each put; since this map keeps insertion order,
                // the 201st distinct key pushes out the first key added.
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Address>> eldest) {
                    return size() > MAX_CACHE_SIZE;
                }
            };

    /**
     * Returns the distance in meters computed by Location.distanceBetween. Any coordinate outside
     * its range gives positive infinity, so a caller comparing against a threshold treats bad
     * input as infinitely far. Parameters are longitude-first, and the call below passes them
     * latitude-first.
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2){
        LogUtils.d(TAG, "getDistance");
        if (lat1 < -90.0 || lat1 > 90.0) {
            LogUtils.e(TAG, "getDistance error Lat illegal");
            return Double.POSITIVE_INFINITY;
        }
        if (lat2 < -90.0 || lat2 > 90.0) {
            LogUtils.e(TAG, "getDistance error Lat illegal");
            return Double.POSITIVE_INFINITY;
        }
        if (lon1 < -180.0 || lon1 > 180.0) {
            LogUtils.e(TAG, "getDistance error Lon illegal");
            return Double.POSITIVE_INFINITY;
        }
        if (lon2 < -180.0 || lon2 > 180.0) {
            LogUtils.e(TAG, "getDistance error Lon illegal");
            return Double.POSITIVE_INFINITY;
        }

        // Identical points return 0 at once without calling into Location.
        if (lon1 == lon2 && lat1 == lat2){
            return 0;
        }

        // distanceBetween writes the distance into the first slot of the array; the float is
        // widened to double on return.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * Same as getLocality but resolved through toAddrByBD09; returns null when no address is found
     * or its locality is null or empty.
     */
    public static String getLocalityByBD09(double lat, double lon) {
        Address address = toAddrByBD09(lat, lon);
        if (address != null) {
            String city = address.getLocality();
            if (!TextUtils.isEmpty(city)) {
                return city;
            }
        }

        return null;
    }

    /**
     * Asks for a single Geocoder result; it shares cache entries with toAddrByBD09 because the
     * cache key does not include maxResults.
     */
    public static Address toAddr(double lat, double lon) {
        LogUtils.d(TAG, "toAddr");
        return queryAddress(lat, lon, 1);
    }

    public static Address toAddrByBD09(double lat, double lon) {
        LogUtils.d(TAG, "toAddrByBD09");
        // Asks the Geocoder for up to 14 candidates, though queryAddress returns only the first.
        return queryAddress(lat, lon, 14);
    }

    /**
     * Returns the first address line of the top match, or null when the lookup fails or finds
     * nothing.
     */
    public static String loc2Name(double lat, double lon){
        LogUtils.d(TAG, "loc2Name");

        Address address = toAddr(lat, lon);
        if (address != null) {
            return address.getAddressLine(0);
        }

        return null;
    }

    /**
     * Empty localities are mapped to null, so callers need only one null check.
     */
    public static String getLocality(double lat, double lon) {
        Address address = toAddr(lat, lon);
        if (address != null) {
            String city = address.getLocality();
            if (!TextUtils.isEmpty(city)) {
                return city;
            }
        }

        return null;
    }

    /**
     * Returns the first Geocoder match for the point or null, caching any match it gets.
     */
    private static Address queryAddress(double lat, double lon, int maxResults) {
        List<Address> locations = null;
        LogUtils.d(TAG, "toAddr maxResult = " + maxResults);
        // Out-of-range values are rejected before the cache or the Geocoder is touched.
        if (lat < -90.0 || lat > 90.0) {
            LogUtils.e(TAG, "toAddr error Lat == " + lat);
            return null;
        }
        if (lon < -180.0 || lon > 180.0) {
            LogUtils.e(TAG, "toAddr error Lon == " + lon);
            return null;
        }

        // The language prefix keeps results for different UI languages apart. For example,
        // language "en", lat 39.9 and lon 116.4 give the key "enLat39.9Lon116.4". Coordinates
        // match only by their exact double text, so nearby points do not share an entry.
        String cacheKey = Locale.getDefault().getLanguage() + "Lat" + lat + "Lon" + lon;
        SoftReference<Address> addressSoftReference = addressCache.get(cacheKey);
        if (addressSoftReference != null) {
            // The soft reference may have been cleared by the garbage collector, in which case the
            // lookup falls through to the Geocoder.
            Address address = addressSoftReference.get();
            if (address != null) {
                return address;
            }
        }

        // Uses the same default locale as the cache key, so the cached address is in the language
        // the key names.
        Geocoder geocoder = new Geocoder(SdkGlobalHolder.getInstance().getContext(), Locale.getDefault());

        // Network or service failures (IOException) and rejected arguments are logged and leave
        // locations null, which makes the method return null below.
        try {
            locations = geocoder.getFromLocation(lat, lon, maxResults);
        } catch (IOException e) {
            LogUtils.e(TAG, "toAddr error!!" + e);
        } catch (IllegalArgumentException e2) {
            LogUtils.e(TAG, "toAddr error!!" + e2);
        }
        if (locations == null || locations.isEmpty()) {
            return null;
        } else {
            // Only successful lookups reach the cache; this put may evict the oldest entry.
            addressCache.put(cacheKey, new SoftReference<Address>(locations.get(0)));
            return locations.get(0);
        }
    }

    /**
     * Asks for up to five candidates for the name and returns the first, logging its details; a
     * null or empty name returns null at once.
     */
    public static Address getAddressByName(String addressName){
        List<Address> locations  = null;

        LogUtils.d(TAG, "name2Loc: " + addressName);

        if(TextUtils.isEmpty(addressName)) {
            return null;
        }
        Geocoder geocoder = new Geocoder(SdkGlobalHolder.getInstance().getContext(), Locale.getDefault());

        // Only IOException is caught here; any other exception from the Geocoder reaches the
        // caller.
        try {
            locations  = geocoder.getFromLocationName(addressName, 5);
        } catch (IOException e) {
            LogUtils.e(TAG, "name2LocError" + e);
        }

        if (locations == null || locations.isEmpty() || locations.size() <= 0) {
            LogUtils.i(TAG, "name2Loc: null");
            return null;
        } else {
            Address address = locations.get(0);
            logAddress(address);

            return address;
        }
    }

    /**
     * Writes the address to the info log in three steps. First comes a summary of feature,
     * locality, admin area and country, then the finer fields with locale and coordinates, then
     * each address line. A null address logs one debug line and returns.
     */
    public static void logAddress(Address addr) {
        String cut = ", ";
        String prew = "";
        if (addr == null) {
            LogUtils.d(TAG, "addr is null.");
            return;
        }
        String log = prew + addr.getFeatureName() + cut + addr.getLocality() + cut + addr.getAdminArea()
                + cut + addr.getCountryName();
        LogUtils.i(TAG, log);
        log = "locale:" + addr.getLocale().getDisplayName() + cut + "Premises:" + addr.getPremises() + cut
                + "Thoroughfare:" + addr.getThoroughfare() + cut + "SubThoroughfare:" + addr.getSubThoroughfare()
                + cut + "SubLocality:" + addr.getSubLocality() + cut + "SubAdminArea:" + addr.getSubAdminArea() + cut
                + "Url:" + addr.getUrl() + cut + "Longitude:" + addr.getLongitude() + cut + "Latitude:"
                + addr.getLatitude();
        LogUtils.i(TAG, log);
        // Logs lines from index 0 up to, but not including, getMaxAddressLineIndex(); when the
        // address has no lines that index is -1 and the loop does not run.
        for (int i = 0; i < addr.getMaxAddressLineIndex(); i++) {
            log = "addrLine " + i + ":" + addr.getAddressLine(i);
            LogUtils.i(TAG, log);
        }

    }
}
