package com.zennono.hula.core;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.db.DBHelper;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.receiver.BluetoothReceiver;
import com.zennono.hula.core.receiver.ConnectivityReceiver;
import com.zennono.hula.core.receiver.HeadsetReceiver;
import com.zennono.hula.core.socket2.ISocketBinder;
import com.zennono.hula.core.socket2.ISocketService;
import com.zennono.hula.core.socket2.SocketService2;
import com.zennono.hula.core.tools.ExceptionHandler;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.IFloatingWindow;
import com.zennono.hula.core.utils.ApolloUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application singleton. It holds the open activities, the socket service binding and a shared
 * thread pool.
 */
public class App extends MultiDexApplication implements IChannelHandler {

    private static final String TAG = "App";

    private static App sInstance;

    private IFloatingWindow mFloatingWindow;

    private static ExecutorService mExecutor;
    /**
     * Ordered by when each activity was added, so the last element is the topmost activity.
     */
    private static LinkedList<BaseActivity> sActivityList = new LinkedList<>();

    private static Handler mHandler;

    private static ISocketService sSocketService;
    private static AtomicInteger sSocketID;

    private static boolean sInBackground;
    private static boolean sIsOnline;

    @SuppressWarnings("ALL")
    @Deprecated
    public static App getApp() {
        return sInstance;
    }

    public static App getApp(Context context) {
        // Throws ClassCastException if the application context is not an App.
        return (App) context.getApplicationContext();
    }

    @SuppressWarnings("ALL")
    @Deprecated
    public static Context getContext() {
        return getApp().getApplicationContext();
    }

    @SuppressWarnings("ALL")
    @Deprecated
    public static Resources getAppResources() {
        return getContext().getResources();
    }

    public static void registerContentObserver(Context context, Uri uri, ContentObserver observer) {
        App app = (App) context.getApplicationContext();
        app.getContentResolver().registerContentObserver(uri, true, observer);
    }

    public static void unregisterContentObserver(Context context, ContentObserver observer) {
        App app = (App) context.getApplicationContext();
        app.getContentResolver().unregisterContentObserver(observer);
    }

    public static IFloatingWindow addFloatingWindow(Activity context, IFloatingWindow window) {
        if (window != null) {
            App app = (App) context.getApplicationContext();
            app.setAppFloatingWindow(window);
            window.updateView(context);
        }
        return window;
    }

    public static IFloatingWindow getFloatingWindow(Context context) {
        App app = (App) context.getApplicationContext();
        return app.getAppFloatingWindow();
    }

    public static void removeFloatingWindow(Context context) {
        App app = (App) context.getApplicationContext();
        IFloatingWindow window = app.getAppFloatingWindow();
        if (window != null) {
            window.closeWindow();
            app.setAppFloatingWindow(null);
        }
    }

    public static void attachFloatingWindow(Activity context) {
        IFloatingWindow window = getFloatingWindow(context);
        if (window != null) {
            window.attachWindow(context);
        }
    }

    public static void detachFloatingWindow(Activity context) {
        IFloatingWindow window = getFloatingWindow(context);
        if (window != null) {
            window.detachWindow(context);
        }
    }

    public void setAppFloatingWindow(IFloatingWindow floatingWindow) {
        mFloatingWindow = floatingWindow;
    }

    public IFloatingWindow getAppFloatingWindow() {
        return mFloatingWindow;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext() works for the initialisers that run after it.
        sInstance = this;

        mHandler = new Handler();
        sSocketID = new AtomicInteger();
        mExecutor = Executors.newCachedThreadPool();
        ExceptionHandler.init(this);
        initDiskCache();
        initHttpCache();

        DBHelper.getInstance().init(this);

        // Main process only
        if (ApolloUtils.isMainProcess(this)) {
            Sounder.getInstance().init();
            startSocketService();
            registerReceivers();
        }
    }

    private void initDiskCache() {
        try {
            // A failure to set up the cache is only logged, and the app keeps running without it.
            DiskManager.init(PathManager.getDiskCacheDir(), (int) AppConfig.DISK_CACHE_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHttpCache() {
        try {
            HttpResponseCache.install(PathManager.getHttpCacheDir(), AppConfig.HTTP_CACHE_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void execute(Runnable runnable) {
        try {
            // Tasks are silently dropped before onCreate runs. After shutdown the executor rejects
            // them, and that exception is only printed.
            if (mExecutor != null) {
                mExecutor.execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shutdown() {
        try {
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearMemory(this);

        // memory recycling
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ImageLoader.clearMemory(this);
        }
        ImageLoader.trimMemory(this, level);
    }

    private void registerReceivers() {
        // Network failure and recovery listening
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new ConnectivityReceiver(), homeFilter);

        // Headset Interconnect Monitor
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(new HeadsetReceiver(), headsetFilter);

        // Bluetooth Listener
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(new BluetoothReceiver(), bluetoothFilter);
    }

    private void startSocketService() {
        Logger.error(TAG, "startSocketService");
        ServiceConnection conn = new SocketConnection();
        // BIND_AUTO_CREATE creates the service on demand. sSocketService stays null until
        // onServiceConnected, so every caller checks it for null.
        bindService(new Intent(this, SocketService2.class), conn, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        DBHelper.getInstance().release();
        Sounder.getInstance().release();
        System.exit(0);
        super.onTerminate();
    }

    private class SocketConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sSocketService = ((ISocketBinder) service).getService();
            sSocketService.bind(App.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sSocketService = null;
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    public static boolean isSessionEffective() {
        return !Prefs.isSessionExpired();
    }

    public static void setSessionEffective(boolean flag) {
        Prefs.setSessionExpired(!flag);
    }

    public static void setOnline(boolean flag) {
        sIsOnline = flag;
    }

    public static boolean isOnline() {
        return sIsOnline;
    }

    public static void addActivity(BaseActivity activity) {
        sActivityList.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
        sActivityList.remove(activity);
    }

    /**
     * Finishes and removes every tracked activity except the one passed in.
     */
    public static void finish(BaseActivity activity) {
        Iterator<BaseActivity> it = sActivityList.iterator();
        while (it.hasNext()) {
            BaseActivity activity1 = it.next();
            if (activity1 != activity) {
                activity1.finish();
                it.remove();
            }
        }
    }

    public static void showSessionExpired(String reason) {
        // Posted through mHandler, which was created on the main thread in onCreate, so the
        // dialogs are shown on the UI thread.
        mHandler.post(() -> {
            for (BaseActivity activity : sActivityList) {
                if (activity != null && !activity.isFinish() && !activity.isFinishing()) {
                    activity.showSessionExpiredDialog(reason);
                }
            }
        });
    }

    public static void dismissAllDialog() {
        mHandler.post(() -> {
            for (BaseActivity activity : sActivityList) {
                if (activity != null && !activity.isFinish() && !activity.isFinishing()) {
                    activity.dismissTipDialog();
                }
            }
        });
    }

    /**
     * A top of 0 returns the topmost activity and 1 the one below it. An index past the bottom
     * returns null.
     */
    public static BaseActivity getTopActivity(int top) {
        if (sActivityList.size() - 1 - top >= 0) {
            return sActivityList.get(sActivityList.size() - 1 - top);
        } else {
            return null;
        }
    }

    public static BaseActivity getTopActivity() {
        if (sActivityList != null && !sActivityList.isEmpty()) {
            return sActivityList.getLast();
        } else {
            return null;
        }
    }

    public static void connectService() {
        Logger.error(TAG, "startService");
        if (sSocketService != null) {
            sSocketService.connect();
        }
    }

    public static boolean isConnected() {
        return sSocketService != null && sSocketService.connected();
    }

    public static int getRequestId() {
        // Returns 0 before onCreate. After that, ids start at 1 and go up by one.
        int requestId = 0;
        if (sSocketID != null) {
            requestId = sSocketID.incrementAndGet();
        }
        return requestId;
    }

    @SuppressWarnings("ALL")
    public static void sendMessage(int requestId, String message) {
        if (sSocketService != null) {
            sSocketService.sendMessage(requestId, message);
        }
    }

    public static void setBackground(boolean flag) {
        sInBackground = flag;
        if (sSocketService != null) {
            sSocketService.background(flag);
        }
    }

    public static void stopService() {
        Logger.error(TAG, "stopService");
        if (sSocketService != null) {
            sSocketService.disconnect();
        }
    }

    public void onUserLogin() {
        // A new pool replaces the one that onUserLogout shut down, because a shut-down executor
        // cannot be reused.
        mExecutor = Executors.newCachedThreadPool();
        setSessionEffective(true);
        setOnline(true);
        connectService();
    }

    public void onUserLogout() {
        setOnline(false);
        stopService();
        API.cancel();
        // Shuts the pool down, so execute() will reject tasks until the next login.
        shutdown();
    }

    @Override
    public void onChannelMessage(boolean delay, IMMessage message) {

    }

    @Override
    public void onChannelMessages(boolean delay, List<IMMessage> messages) {

    }

    @Override
    public void onChannelResponse(int requestId, int code) {

    }

    @Override
    public void onChannelDisable() {

    }

    @Override
    public void onChannelActive() {

    }

    @Override
    public void onChannelInactive() {

    }

    @Override
    public void onChannelKickOut() {

    }
}
