/*
 * Wraps an AMap location client in a lazily created singleton that serves one-shot listeners and,
 * while running, pushes each successful fix to the server. Every client callback arrives in
 * onLocationChanged, which notifies and then drops all queued listeners. If start() has been
 * called, it also stores the fix and posts a message to a main-looper handler that calls
 * sendLocation. stop() destroys the client and clears pending messages, and a later start or
 * startLocation rebuilds the client from the same option object.
 */
package com.zennono.hula.area;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocationService implements AMapLocationListener {

    private static LocationService mInstance;

    private static final int SYNC_LOCATION = 1;

    /**
     * Uploads are handled on the main thread, and a delivered SYNC_LOCATION message triggers
     * sendLocation only while mRunning is true.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mRunning && msg.what == SYNC_LOCATION) {
                sendLocation();
            }
        }
    };

    private AMapLocationClient mLocationClient;

    private AMapLocationClientOption mLocationOption;

    private AMapLocation mLocation;

    private boolean mRunning;

    /**
     * Listeners are one-shot: the list is cleared after every callback, so each added listener
     * hears at most one result, success or failure.
     */
    private List<AMapLocationListener> mListeners = new ArrayList<>();

    /**
     * Creates the instance on first call, and later calls return that same instance.
     */
    public static LocationService getInstance() {
        if(mInstance == null) {
            mInstance = new LocationService();
        }
        return mInstance;
    }

    private LocationService() {
        mLocationClient = new AMapLocationClient(App.getContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setInterval(AppConfig.UPDATE_LOCATION_TIME);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationClient.setLocationListener(this);
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void setOnceListener(AMapLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Stopping before starting restarts the location request, so the added listener is served by
     * the next callback.
     */
    public void startLocation(AMapLocationListener listener) {
        mListeners.add(listener);
        ensureClient();
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * Repeated calls are no-ops; mRunning is what enables the server sync in onLocationChanged.
     */
    public void start() {
        if(mRunning) {
            return;
        }
        mRunning = true;
        ensureClient();
        mLocationClient.startLocation();
    }

    /**
     * Needed because stop() nulls the client; reusing mLocationOption keeps the interval, address
     * and battery-saving settings.
     */
    private void ensureClient() {
        if(mLocationClient == null) {
            mLocationClient = new AMapLocationClient(App.getContext());
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(mLocationOption);
        }
    }

    @Override
    public void onLocationChanged(final AMapLocation amapLocation) {
        for(AMapLocationListener listener : mListeners) {
            listener.onLocationChanged(amapLocation);
        }
        // Clearing here applies to listeners from both setOnceListener and startLocation.
        mListeners.clear();
        // Only successful fixes replace mLocation and trigger a sync, while failed or null results
        // still reached the listeners above.
        if(mRunning && amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            mLocation = amapLocation;
            mHandler.sendEmptyMessage(SYNC_LOCATION);
            Logger.error(
                    "LocationService",
                    "onLocationChanged");
        }
    }

    public void sendLocation() {
        // Without a stored fix, latitude and longitude fall back to 0 and the address to null, and
        // those values are both saved locally and sent.
        double lat = mLocation == null ? 0 : mLocation.getLatitude();
        double lng = mLocation == null ? 0 : mLocation.getLongitude();
        String address = mLocation == null ? null : mLocation.getAddress();
        AppData.saveLocation(lat, lng, address);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lat", lat);
        data.put("lon", lng);
        data.put("name", address);
        data.put("coo", AppConfig.COORDINATE);
        data.put("sex", AppData.getGender());
        data.put("language", Language.getLanguage());
        API.locationApi(null, (byte) 97, data);
        Logger.error(
                "LocationService",
                "sync location",
                "Latitude", lat,
                "Longitude", lng);
    }

    public void stop() {
        if(mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mRunning = false;
        // Removing queued SYNC_LOCATION messages stops an already posted upload from running after
        // the service is stopped.
        mHandler.removeMessages(SYNC_LOCATION);
    }
}
