package com.zennono.hula.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and process facts, vibration and the ringtone.
 */
public class ApolloUtils {

    /**
     * These hold what the last start call began so the stop methods can end it. Each start
     * replaces the reference.
     */
    private static Vibrator sVibrator;
    private static Ringtone sRingtone;

    /**
     * True when this process is the one named after the package (not a ":remote" one).
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null. Without an entry for this pid the result is false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // A secondary process is named with a suffix such as ":remote", so only the
                    // main process matches the package name.
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    public static boolean isRtl() {
        // Uses the default locale, not a view's or the configuration's layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the basic package fields are filled in.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAndroidId(Context context) {
        // On Android 8 and later the value differs between apps signed with different keys.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id; null without the phone permission.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getSerialId() {
        return Build.SERIAL;
    }

    /**
     * A UUID made from the build fields, the same for each install on one device model.
     */
    public static String getUniqueId() {
        // Reads no permission-guarded field, so it works without the phone permission. Every
        // device of one model and build gives the same id.
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes gives a name-based (version 3) UUID, so the same fields always give
        // the same id.
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }

    public static String getCpuName() {
        return Build.HARDWARE;
    }

    /**
     * The SIM's country (ISO code, upper case), else the locale's.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimCountryIso();
        // A null or empty SIM code falls back to the locale, whose country may itself be empty.
        if (StringUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing fixed; in a Turkish locale "i" would become a dotted
        // capital.
        return code.toUpperCase(Locale.US);
    }

    /**
     * True while wired or Bluetooth headphones are in use.
     */
    @SuppressWarnings("deprecation")
    public static boolean isHeadsetOn(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any one of wired, Bluetooth media (A2DP) or Bluetooth call (SCO) audio counts.
        return manager.isWiredHeadsetOn() || manager.isBluetoothA2dpOn() || manager.isBluetoothScoOn();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Plays the pattern (off, on, off, on ... in ms), repeating from index repeat; -1 plays it
     * once.
     */
    public static void startVibrate(Context context, int repeat, long... pattern) {
        // The first pattern value is a delay before the first vibration. The VIBRATE permission is
        // needed.
        sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (sVibrator != null) {
            sVibrator.vibrate(pattern, repeat);
        }
    }

    public static void vibrateOnce(Context context, long... pattern) {
        startVibrate(context, -1, pattern);
    }

    /**
     * Vibrates for the given milliseconds at once.
     */
    public static void vibrateOnceNow(Context context, long time) {
        // Pattern {0, time}: no delay, then on for time milliseconds.
        startVibrate(context, -1, 0, time);
    }

    public static void stopVibrate() {
        if (sVibrator != null) {
            // Turns the vibrator off and drops the reference, so a second call does nothing.
            sVibrator.cancel();
            sVibrator = null;
        }
    }

    /**
     * Plays the default notification sound.
     */
    public static void playRingtone(Context context) {
        // getRingtone gives null when no ringtone can be made for the URI, so play is guarded.
        sRingtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (sRingtone != null) {
            sRingtone.play();
        }
    }

    public static void stopRingtone() {
        if (sRingtone != null) {
            // A second call does nothing once the reference is cleared.
            sRingtone.stop();
            sRingtone = null;
        }
    }
}
