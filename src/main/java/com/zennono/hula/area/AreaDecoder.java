/*
 * Finds an area short name for a latitude/longitude pair through the Google Geocoding reverse
 * lookup service. start builds the request URL from the stored coordinates and runs a DecodeTask
 * on the AsyncTask thread pool. The task downloads the JSON body in the background, extracts a
 * name with getAreaCode, and hands it to the listener on the main thread. The listener is read
 * only when the task ends, and it receives null when the request throws, the status is not 200, or
 * the body lacks the expected fields.
 */
package com.zennono.hula.area;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反查
 * Google反向地址搜索
 */
public class AreaDecoder {

    /**
     * The only reference this object keeps to the task it starts.
     */
    private WeakReference<AsyncTask<String, Integer, String>> mReference;
    private static final String URL = "https://maps.googleapis.com/maps/api/geocode/json?";
    private static final String KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    /**
     * 30,000 ms, applied only to the connect step; no read timeout is set.
     */
    private static final int TIMEOUT = 30 * 1000;
    private DecoderListener mListener;
    private double mLatitude;
    private double mLongitude;
    private String mAddress;

    public AreaDecoder(double latitude, double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    /**
     * Returns this so calls can chain: new AreaDecoder(lat, lng).setListener(l).start().
     */
    public AreaDecoder setListener(DecoderListener listener) {
        this.mListener = listener;
        return this;
    }

    public void start() {
        // The coordinates are appended through Double.toString, so 22.5 and 114.0 become
        // "latlng=22.5,114.0".
        mAddress = URL + "latlng=" + mLatitude + "," + mLongitude + "&key=" + KEY;
        mReference = new WeakReference<>(new DecodeTask());
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        mReference.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class DecodeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            StringBuilder content = new StringBuilder();
            String result = null;
            try {
                URL url = new URL(mAddress);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("KeepAlive", "false");
                conn.connect();
                // Only a 200 response is read; any other status leaves the result null.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line breaks, but the JSON parses the same without them.
                        content.append(line);
                    }
                    conn.disconnect();
                    String res = content.toString();
                    result = getAreaCode(res);
                }
            } catch (Exception e) {
                // Any exception, such as a bad URL or an I/O failure, ends with a null result.
                e.printStackTrace();
            } finally {
                // Each close is guarded on its own, so a failure on one stream does not skip
                // closing the others.
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != isr) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String country) {
            super.onPostExecute(country);
            // onPostExecute runs on the main thread, so the listener can update views directly.
            if (mListener != null) {
                mListener.onResponse(country);
            }
        }
    }

    /**
     * Takes the last element of "results", which the geocoding service orders from most to least
     * specific, then the first of its "address_components", and returns that element's
     * "short_name". Any missing level returns null. A component without "short_name" returns "",
     * because optString defaults to an empty string.
     */
    private String getAreaCode(String json) {
        JSONObject jsonObj = JsonUtils.toJsonObj(json);
        if (jsonObj != null) {
            JSONArray jsonArr = jsonObj.optJSONArray("results");
            if (null != jsonArr) {
                int len = jsonArr.length();
                if (len > 0) {
                    JSONObject country = jsonArr.optJSONObject(len - 1);
                    if (null != country) {
                        JSONArray outer = country.optJSONArray("address_components");
                        if (null != outer && outer.length() > 0) {
                            JSONObject object = outer.optJSONObject(0);
                            if (null != object) {
                                return object.optString("short_name");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public interface DecoderListener {

        void onResponse(String name);
    }
}
