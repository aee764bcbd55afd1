/*
 * Reads the device's last known position from the Android LocationManager as a
 * "longitude_latitude" string. If neither fine nor coarse location permission is granted, or no
 * fix is known, the result is an empty string. With GPS enabled it uses the last GPS fix and falls
 * back to the network provider; otherwise it uses the network provider. Fresh fixes asked for
 * along the way go to the listener given at construction, not to the returned string.
 */
package com.alvanix.cheyouxuan.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * 位置相关工具类
 */
public class LocationUtils {


    private Context context;
    /**
     * Receives the single network updates requested below; this class never reads them itself.
     */
    private LocationListener locationListener;


    public LocationUtils(Context context, LocationListener locationListener) {
        this.context = context;
        this.locationListener = locationListener;
    }

    /**
     * 获取经纬度
     *
     * @return 经纬度信息
     * @note 经度 纬度 ，以下划线分隔，如：116_28
     */
    public String getLngAndLat() {
        String result = "";
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either permission is enough; the empty result is returned only when both are missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return result;
        } else {
            // With GPS on, the last GPS fix is used without requesting a new one.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Longitude comes first, e.g. longitude 116.3 and latitude 39.9 give
                    // "116.3_39.9".
                    result = longitude + "_" + latitude;
                } else {
                    // GPS is on but has no stored fix, so the network provider is tried.
                    result = getLngAndLatWithNetwork();
                }
            } else {
                // With GPS off, this asks the network for a single fix, which ends the
                // registration, and returns only the current last fix.
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    result = longitude + "_" + latitude;
                }
            }
        }
        return result;
    }


    /**
     * Network-provider lookup, used only when GPS is enabled but has no last fix.
     */
    private String getLngAndLatWithNetwork() {
        String result = "";
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The permission check is repeated, so this method gives the same empty result on its own.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return result;
        } else {
            // Same single-fix registration as the GPS-off branch.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            // Still empty if the network provider has no fix yet; the fix requested above arrives
            // later at the listener.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                result = longitude + "_" + latitude;
            }
        }
        return result;
    }

}
