/*
 * Collects an error payload under the caller's key together with device, app, user and account
 * sections, turns it into a string and submits it through API.errorApi. Each section builder
 * returns its own JSONObject. putOpt skips null values, so absent fields are simply left out.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.ErrorFeedbackReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.utils.ApolloUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {

    public void postErrorData(Context context, String key, JSONObject value) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(key, value);
            obj.putOpt("deviceInfo", getDeviceInfo(context));
            obj.putOpt("appInfo", getAppInfo(context));
            obj.putOpt("userInfo", getUserInfo());
            obj.putOpt("accountInfo", getAccountInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ErrorFeedbackReqData reqData = new ErrorFeedbackReqData();
        // The whole payload goes as one JSON string in the request data.
        reqData.setData(obj.toString());
        API.errorApi(null, (byte) 0, reqData);
    }

    private JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("model", Build.MODEL);
        obj.putOpt("system", Build.VERSION.RELEASE);
        obj.putOpt("sdk", Build.VERSION.SDK_INT);
        obj.putOpt("brand", Build.BRAND);
        obj.putOpt("cpu", ApolloUtils.getCpuName());
        // The uuid field carries the IMEI value read by ApolloUtils.
        obj.putOpt("uuid", ApolloUtils.getIMEI(context));
        return obj;
    }

    private JSONObject getAppInfo(Context context) throws JSONException {
        JSONObject obj = new JSONObject();
        PackageInfo pi = ApolloUtils.getPackageInfo(context);
        // Without package info, only the fixed appVersion, dbVersion and channel fields are sent.
        if (pi != null) {
            obj.putOpt("versionCode", pi.versionCode);
            obj.putOpt("versionName", pi.versionName);
        }
        obj.putOpt("appVersion", 36);
        obj.putOpt("dbVersion", 17);
        obj.putOpt("channel", AppConfig.getChannel());
        return obj;
    }

    private JSONObject getUserInfo() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("uid", AppData.getUid());
        obj.putOpt("sid", AppData.getSid());
        obj.putOpt("unionId", AppData.getUnionId());
        // deviceId holds the push token.
        obj.putOpt("deviceId", AppData.getPushToken());
        return obj;
    }

    private JSONObject getAccountInfo() throws JSONException {
        JSONObject obj = new JSONObject();
        Account account = AppData.getAccountModel();
        // With no account model, this section is an empty object.
        if (null != account) {
            obj.putOpt("uid", account.getUid());
            obj.putOpt("account", account.getAccount());
            obj.putOpt("type", account.getAccount());
        }
        return obj;
    }
}
