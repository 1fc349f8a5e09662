package com.zennono.hula;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennono.hula.app.HulaApp;
import com.zennono.hula.core.App;
import com.zennono.hula.core.api2.APIBase;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.DBHelper;
import com.zennono.hula.fcm.FirebaseService;
import com.zennono.hula.game.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app under Robolectric as a user would: the launcher screen first, then each screen
 * the app starts through its intents, with results handed back to the screen that asked for them.
 * Replies from the server arrive on the main looper, so each step runs it until nothing has
 * happened for a while.
 */
public class Screens {

    /**
     * Settle returns after this much real time with nothing happening, or after LIMIT_MS at most,
     * even if something keeps running.
     */
    private static final long QUIET_MS = 300;
    private static final long LIMIT_MS = 20000;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** The open screens, the top one last. */
    private final List<Opened> mStack = new ArrayList<>();
    /** When the last file joined the media store, in seconds. */
    private long mLastAdded;
    /** The last intent that no screen of the app answers (a camera, a browser, an SDK's screen). */
    private ShadowActivity.IntentForResult mOutside;

    /**
     * The app as a new install starts: its database empty, then its launcher screen. The phone's
     * clock shows the time (Robolectric's starts at 1970), so "today" is the server's today.
     */
    public static Screens launch() {
        // Without this, code reading the phone's clock would see dates near 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The caches are cleared before any screen opens, so the first screen already sees a fresh
        // state.
        clearFileProviderCache();
        clearDatabase();
        // a new process holds no users or groups in memory; the JVM's may hold another server's of these ids
        Cache.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        PhoneAudio.installSpeaker();
        // Null: a plain launch, with no notification's params.
        return new Screens().relaunch(null);
    }

    /**
     * DBHelper keeps the database it opened first for the whole JVM, in an earlier test's folder,
     * where a new process would open an empty one: its tables are emptied.
     */
    private static void clearDatabase() {
        SQLiteDatabase database = DBHelper.getInstance().getWritableDatabase("");
        List<String> tables = new ArrayList<>();
        // SQLite's own tables and android_metadata are left alone. Only rows are deleted, so the
        // schema stays as a new install would create it.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // The names are collected first, so the cursor is closed before any table is written.
        for (String table : tables) {
            database.execSQL("DELETE FROM " + table);
        }
    }

    /**
     * The user starts the app again: every screen closes, then the launcher screen opens, with the
     * "params" a tapped notification's launch intent carries (null for none). The app's database
     * and the server's state stay, as on a phone.
     */
    public Screens relaunch(String params) {
        closeAll();
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        if (params != null) {
            intent.putExtra("params", params);
        }
        // -1 means no result is expected back.
        open(intent, -1);
        return settle();
    }

    /**
     * FileProvider keeps the folders of its roots in a static cache, which would outlive the
     * temporary folders of an earlier test in the JVM; a new process starts with it empty.
     */
    private static void clearFileProviderCache() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From the entry screen, a registered user logs in by phone and the code the server sent
     * (codeOf gives the last code sent to a number, as the phone shows it).
     */
    public Screens logIn(String mobile, Function<String, String> codeOf) {
        // Each step settles before the next, so the code page is shown before the code is typed.
        click("entry_with_phone_button").type("entry_phone_input_et", mobile).click("entry_next_step_button");
        return type("entry_captcha_input_et", codeOf.apply(mobile)).click("entry_next_step_button");
    }

    /**
     * Firebase hands a push message to the app's messaging service as the push server sent it:
     * its data as the extras of the intent that starts the service.
     */
    public static void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // Flags 0, start id 1: a first start of the service.
        Robolectric.buildService(FirebaseService.class, intent).create().startCommand(0, 1);
    }

    /** The notifications showing. */
    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The user taps a notification with the app's screens closed: its intent starts the app (the
     * launcher screen, with the notification's extras).
     */
    public Screens tap(Notification notification) {
        closeAll();
        // The PendingIntent's saved intent opens as the only screen, so nothing lies under it.
        open(shadowOf(notification.contentIntent).getSavedIntent(), -1);
        return settle();
    }

    /**
     * Time passes on the phone (the user waits): the main looper's clock moves on a second at a
     * time, the app doing what comes due and what its servers answer in between.
     */
    public Screens pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One second at a time, with a settle after each, so work due at second 1 and its
            // server reply both happen before second 2 is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        return this;
    }

    /** The user allows what the top screen last asked permission for. */
    public Screens allow() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        // the request is answered, as Activity.dispatchRequestPermissionsResult marks it: the
        // screen's next one goes to the user too, where Android answers one made meanwhile with nothing
        try {
            Field asking = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            asking.setAccessible(true);
            // Without this, the screen's next permission request would be answered with nothing,
            // not shown to the user.
            asking.setBoolean(top(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission counts as granted.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        return settle();
    }

    /** The camera app takes a photo and saves it where the last outside intent asked. */
    public Screens takePhoto() throws IOException {
        // This requires an outside intent still unanswered that carries EXTRA_OUTPUT.
        Uri uri = outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // file_paths.xml names the shared root as its folder, so the uri's path is the file's
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(64, 160, 96));
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent: the photo is already at the uri the app gave.
        return answer(Activity.RESULT_OK, null);
    }

    /**
     * The camera app saves a picture, or a video (a name ending in .mp4) of the given length, into
     * the phone's media store (Robolectric's), a second after the last; gives the file's path.
     */
    public String storeMedia(String name, long durationMs) throws IOException {
        // A .mp3 name goes to the audio store instead; everything else gets a picture.
        if (name.endsWith(".mp3")) {
            return storeSong(name, durationMs);
        }
        Bitmap picture = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        // The red part depends on the name's length, so differently long names look different.
        // "a.jpg" (5) gives 200, "clip01.mp4" (10) gives 144.
        picture.eraseColor(Color.rgb(name.length() * 40 % 256, 96, 160));
        return store(name, durationMs, picture);
    }

    /** Another app saves that picture (a .png) into the phone's media store; gives its path. */
    public String storePicture(String name, Bitmap picture) throws IOException {
        return store(name, 0, picture);
    }

    private String store(String name, long durationMs, Bitmap picture) throws IOException {
        boolean video = name.endsWith(".mp4");
        ContentResolver resolver = mApp.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.MediaColumns.WIDTH, picture.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, picture.getHeight());
        if (video) {
            // Only a video carries a duration; for a picture durationMs is not used.
            values.put(MediaStore.MediaColumns.DURATION, durationMs);
        }
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the store dates it now, in seconds; the next file comes a second later
        mLastAdded = Math.max(System.currentTimeMillis() / 1000, mLastAdded + 1);
        ContentValues added = new ContentValues();
        added.put(MediaStore.MediaColumns.DATE_ADDED, mLastAdded);
        // DATE_ADDED is set by an update after the insert, overriding the date the store gave it.
        resolver.update(uri, added, null, null);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A .mp4 file holds the picture's JPEG bytes. Only .png names get PNG.
            picture.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The DATA column is the path of the file on the phone's storage.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** A music app saves a song (NAME.mp3) of that length, silent, into the phone's media store. */
    private String storeSong(String name, long durationMs) throws IOException {
        ContentResolver resolver = mApp.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // 1,024 zero bytes. A song does not move mLastAdded, so the next picture or video is
            // dated as if it had not been stored.
            out.write(new byte[1024]);
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** The user turns the phone's location service on. */
    public static void locationOn() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
    }

    /** The user saves a contact with that phone number in the phone's contacts app. */
    public static void saveContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Opens a screen by its intent, as the app's Navigation does. */
    public Screens start(Intent intent) {
        open(intent, -1);
        return settle();
    }

    public Activity top() {
        // The last one opened. This throws when no screen is open.
        return mStack.get(mStack.size() - 1).controller.get();
    }

    public String topName() {
        return top().getClass().getSimpleName();
    }

    public View view(String idName) {
        int id = id(idName);
        Dialog dialog = dialog();
        // A showing dialog is searched first, then popups (the latest shown first), then the top
        // screen.
        View view = dialog != null ? dialog.findViewById(id) : null;
        for (View popup : popups()) {
            // The first match wins, so a newer popup hides an older one's view of the same id.
            view = view != null ? view : popup.findViewById(id);
        }
        // The top screen's own findViewById result is passed as the fallback when no view of that
        // id is on screen. The result is null when the id is found nowhere.
        return view != null ? view : shown(top().getWindow().getDecorView(), id, top().findViewById(id));
    }

    /**
     * The view of that id the user sees (a pager's page beside the shown one holds views of the
     * same ids, out of sight), else the first one.
     */
    private static View shown(View view, int id, View first) {
        // getGlobalVisibleRect is false for a view laid out off screen, such as a pager's next
        // page.
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Null here, so only the outermost call falls back to the first match.
                View found = shown(group.getChildAt(i), id, null);
                if (found != null) {
                    return found;
                }
            }
        }
        return first;
    }

    /** The windows that PopupWindows of the top screen show over it, the last shown first. */
    public List<View> popups() {
        List<View> popups = new ArrayList<>();
        try {
            Object windows = WindowManagerGlobal.getInstance();
            // mViews holds the root view of every window the app has added, in the order they were
            // added.
            for (Object root : (List<?>) field(WindowManagerGlobal.class, windows, "mViews")) {
                View view = (View) root;
                // PopupDecorView is the root class of a PopupWindow's window. Popups of other
                // screens are left out.
                if (view.getClass().getSimpleName().equals("PopupDecorView")
                        && activity(view.getContext()) == top()) {
                    // Adding at the front reverses the order, so the latest popup comes first.
                    popups.add(0, view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return popups;
    }

    private static Context activity(Context context) {
        // Wrappers such as a theme wrapper are unwrapped down to the Activity. If there is none,
        // the innermost context is returned.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * A tap: a disabled view takes none; one with no click listener passes it to the nearest view
     * around it that has one (a menu item's text to its row), else (a view that reads its touches,
     * as a cover flow does) gets the touch of a tap at its centre.
     */
    public Screens click(String idName) {
        return click(view(idName));
    }

    /** A tap on the index-th (0 the first) shown view of that id: a menu's second item, a grid's cell. */
    public Screens click(String idName, int index) {
        // Index into the shown views only. It throws when fewer are shown.
        return click(views(idName).get(index));
    }

    /** The shown views of that id, of a showing dialog if there is one, else of the top screen. */
    public List<View> views(String idName) {
        List<View> views = new ArrayList<>();
        Dialog dialog = dialog();
        // Only the dialog or the screen is searched; popups are not.
        find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(),
                id(idName), views);
        return views;
    }

    private Screens click(View view) {
        View tapped = view;
        // The walk stops at the root when nothing around the view has a click listener.
        while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        // With no listener anywhere, the view itself keeps the tap.
        view = tapped.hasOnClickListeners() ? tapped : view;
        if (view.isEnabled() && view.hasOnClickListeners()) {
            view.performClick();
        } else if (view.isEnabled()) {
            // Down then up at the centre, as a tap reaches a view that handles its own touches.
            touch(view, MotionEvent.ACTION_DOWN);
            touch(view, MotionEvent.ACTION_UP);
        }
        return settle();
    }

    /**
     * A finger held on the view for that many seconds (the phone's clock and the real one both move
     * on: the app's recorder times itself by the real one), then lifted.
     */
    public Screens hold(String idName, int seconds) throws InterruptedException {
        View view = view(idName);
        touch(view, MotionEvent.ACTION_DOWN);
        settle();
        for (int i = 0; i < seconds; i++) {
            // Each second, the phone's clock moves on one second. Then the rest of a real second
            // is slept: if settle took 300 ms, the sleep is 700 ms; if it took longer than a
            // second, there is no sleep.
            long second = System.currentTimeMillis() + 1000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            Thread.sleep(Math.max(0, second - System.currentTimeMillis()));
        }
        touch(view, MotionEvent.ACTION_UP);
        return settle();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no modifier keys.
        MotionEvent touch = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(touch);
        // The event goes back to MotionEvent's pool once handled.
        touch.recycle();
    }

    /** A long press on the view, or the nearest one around it that takes long presses (a list's row). */
    public Screens longClick(String idName) {
        View view = view(idName);
        // If nothing around the view takes long presses, the walk ends at the root and that view
        // gets the press.
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        return settle();
    }

    /** A tap on the first link in the view's text. */
    public Screens clickLink(String idName) {
        TextView view = (TextView) view(idName);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The text must hold at least one ClickableSpan.
        links[0].onClick(view);
        return settle();
    }

    private static void find(View view, int id, List<View> found) {
        // A view that is not VISIBLE is skipped, together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), id, found);
            }
        }
    }

    /**
     * The game's script calls GameActivity's static method as its Lua would, on the game's thread,
     * with these arguments and, where the method takes one more, a Lua function for its answer:
     * the answers come into the queue.
     */
    public BlockingQueue<String> lua(String method, Object... args) {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        Object[] all = args;
        // Only an overload taking exactly one argument more gets the Lua function. If none does,
        // the arguments go as given and no answer comes.
        for (Method m : GameActivity.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length + 1) {
                all = Arrays.copyOf(args, args.length + 1);
                // The function puts each answer into the queue, on whatever thread calls it.
                all[args.length] = (Cocos2dxLuaJavaBridge.LuaFunction) answers::add;
            }
        }
        // A final copy, for use in the lambda.
        Object[] call = all;
        ((GameActivity) top()).runOnGLThread(
                () -> Cocos2dxLuaJavaBridge.callStaticMethod(GameActivity.class.getName(), method, call));
        settle();
        return answers;
    }

    /** A swipe up over a list or scroll view: its content moves up by the view's height. */
    public Screens scroll(String idName) {
        View view = view(idName);
        // Scrolls by exactly one view height; a view at its end moves by less, or not at all.
        view.scrollBy(0, view.getHeight());
        return settle();
    }

    /**
     * A tap on the row at that position of a list (a RecyclerView, scrolled into sight, a ListView
     * or GridView) or of a layout's children.
     */
    public Screens clickRow(String listId, int position) {
        View view = view(listId);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Scrolling alone creates no row. The measure and layout below do that, so the holder
            // at that position exists and is not null.
            list.scrollToPosition(position);
            // A MeasureSpec of 0 is UNSPECIFIED with size 0. The layout then keeps the list's
            // present bounds.
            list.measure(0, 0);
            list.layout(0, 0, list.getWidth(), list.getHeight());
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Only rows in sight are children: position 12 with the first visible at 10 is child
            // 2.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (list.getOnItemClickListener() == null && row.hasOnClickListeners()) {
                // a row that takes its own taps (a calendar's day) gets the tap
                row.performClick();
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            ((ViewGroup) view).getChildAt(position).performClick();
        }
        return settle();
    }

    /** Text typed into the box (in place of what it held), the cursor after it as a keyboard leaves it. */
    public Screens type(String idName, String text) {
        EditText box = (EditText) view(idName);
        box.setText(text);
        // The cursor is at the end, as after typing.
        box.setSelection(box.length());
        return settle();
    }

    /** The keyboard's action key (search, send, done) pressed on that text box. */
    public Screens enter(String idName) {
        EditText box = (EditText) view(idName);
        // Only the action part of imeOptions: SEARCH combined with flags is passed as
        // IME_ACTION_SEARCH.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        return settle();
    }

    /** The back key, pressed and let go on the top screen, as the phone hands it on. */
    public Screens back() {
        // Both down and up are sent: Activity acts on back only once it has seen the press begin
        // and end.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    public Intent outside() {
        // Null once answered, or if nothing outside was started.
        return mOutside != null ? mOutside.intent : null;
    }

    /** Answers the last outside intent as that app would, to the screen that started it. */
    public Screens answer(int resultCode, Intent data) {
        // Needs an unanswered outside intent. The result goes to the screen on top now, and the
        // intent is cleared, so it is answered once only.
        shadowOf(top()).callOnActivityResult(mOutside.requestCode, resultCode, data);
        mOutside = null;
        return settle();
    }

    /**
     * Runs the main looper, opens the screens the app starts and closes the finished ones, until
     * nothing has happened for a while, no HTTP request, image load or task of the app is under way
     * and the top screen shows no loading dialog (a request of its own is under way).
     */
    public Screens settle() {
        long end = System.currentTimeMillis() + LIMIT_MS;
        // The quiet period starts now, so even with nothing to do the call lasts QUIET_MS.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Plain startActivity calls arrive here too, with request code -1. One screen opens
            // per pass; the next pass idles the looper before taking another.
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
                changed = true;
            }
            // From the top down, so removing index i shifts none of the entries still to be
            // checked.
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).controller.get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
            // Any change or pending work restarts the quiet period. Otherwise a short sleep lets
            // background threads move on.
            if (changed || loading() || underWay() > 0) {
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return this;
    }

    private boolean loading() {
        Dialog dialog = dialog();
        // Only the top screen's dialog counts, and only if it holds loading_text_tv.
        return dialog != null && dialog.findViewById(id("loading_text_tv")) != null;
    }

    /**
     * The app's HTTP requests and tasks queued or running and the images its Glide is loading: their
     * results are still to come to the screen.
     */
    private int underWay() {
        try {
            // A static field, so there is no owner instance.
            Object http = field(APIBase.class, null, "sHttpManager");
            OkHttpClient client = (OkHttpClient) field(http.getClass(), http, "mHttpClient");
            Dispatcher dispatcher = client.dispatcher();
            Object engine = field(Glide.class, Glide.get(mApp), "engine");
            Object jobs = field(engine.getClass(), engine, "jobs");
            // The sum of calls running, calls queued, app tasks, and Glide's loading jobs and
            // cache-only jobs. Any nonzero total keeps settle waiting.
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() + appTasks()
                    + ((Map<?, ?>) field(jobs.getClass(), jobs, "jobs")).size()
                    + ((Map<?, ?>) field(jobs.getClass(), jobs, "onlyCacheJobs")).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's own background tasks queued or running: FileUploader's uploads, App's pool (which
     * stores what the server sent) and HulaApp's thread for pushed messages; a library's that
     * waits for good (Facebook's wait for an ad service no one binds) is not counted.
     */
    private int appTasks() throws ReflectiveOperationException {
        int running = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // An AsyncTask thread counts only while the app's own code is on its stack, so a
            // library's idle or blocked task does not hold settle up.
            if (thread.getKey().getName().startsWith("AsyncTask")) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.zennono.hula.")) {
                        running++;
                        // One count per thread, however many app frames it holds.
                        break;
                    }
                }
            }
        }
        running += pending(field(App.class, null, "mExecutor"));
        // Only under HulaApp. Under a plain Application, as in ResourcesTest, there is no message
        // executor to read.
        if (mApp instanceof HulaApp) {
            running += pending(field(HulaApp.class, mApp, "mMessageExecutor"));
        }
        // Queued AsyncTasks count whoever posted them, since no stack shows their owner yet.
        return running + ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().size();
    }

    private static int pending(Object executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        // A pool not yet created counts as nothing pending.
        return pool == null ? 0 : pool.getActiveCount() + pool.getQueue().size();
    }

    private static Object field(Class<?> type, Object owner, String name)
            throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private int id(String idName) {
        // 0 for a name the app does not define, which then matches no view.
        return mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
    }

    private void open(Intent intent, int requestCode) {
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        // An intent goes outside when it resolves to nothing, to another package, or to one of
        // Facebook's activities inside the app. It replaces any earlier unanswered one.
        if (info == null || !info.activityInfo.packageName.equals(mApp.getPackageName())
                || info.activityInfo.name.startsWith("com.facebook.")) {
            mOutside = new ShadowActivity.IntentForResult(intent, requestCode);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!mStack.isEmpty()) {
            // The same order as Android: the old screen pauses, the new one is created and
            // resumed, then the old one stops.
            mStack.get(mStack.size() - 1).controller.pause();
        }
        // setup() takes the new screen through create, start and resume until it is visible.
        mStack.add(new Opened(Robolectric.buildActivity(type, intent).setup(), requestCode));
        if (mStack.size() > 1) {
            mStack.get(mStack.size() - 2).controller.stop();
        }
    }

    /**
     * Destroys a finishing screen. When it was the top one, the screen below comes back, with the
     * result if it asked for one, unless that screen is finishing too.
     */
    private void close(int index) {
        // Only the top screen was resumed, so only it needs pausing; those below were already
        // stopped.
        boolean wasTop = index == mStack.size() - 1;
        Opened opened = mStack.remove(index);
        ActivityController<? extends Activity> closed = opened.controller;
        if (wasTop) {
            closed.pause();
        }
        closed.stop().destroy();
        // A screen below that is finishing too is not resumed and gets no result; settle closes it
        // next.
        if (wasTop && !mStack.isEmpty() && !top().isFinishing()) {
            ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1).controller;
            // Request code -1 means the screen was opened without asking for a result.
            if (opened.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(closed.get());
                shadowOf(below.get()).callOnActivityResult(opened.requestCode, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            // The screen below goes from stopped through restart and start back to resumed.
            below.restart().resume();
        }
    }

    /** Closes every open screen, as the end of the app's process does. */
    public void closeAll() {
        // Every screen is marked finishing first, so closing the top one does not bring back the
        // one below.
        for (Opened opened : mStack) {
            opened.controller.get().finish();
        }
        while (!mStack.isEmpty()) {
            close(mStack.size() - 1);
        }
    }

    /** An open screen and the request code it was started with (-1 for none). */
    private record Opened(ActivityController<? extends Activity> controller, int requestCode) {
    }

    /** The last dialog shown, if it is still showing over the top screen. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered; an earlier one still showing is not.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // A dialog of a screen further down the stack counts as none.
        return activity(dialog.getContext()) == top() ? dialog : null;
    }

    /**
     * The visible views of the top screen, of a showing dialog and of popups, with their texts, and
     * the last toast.
     */
    public String describe() {
        StringBuilder out = new StringBuilder("screen ").append(topName()).append('\n');
        describe(top().getWindow().getDecorView(), 1, out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog\n");
            describe(dialog.getWindow().getDecorView(), 1, out);
        }
        for (View popup : popups()) {
            out.append("popup\n");
            describe(popup, 1, out);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast \"").append(toast).append("\"\n");
        }
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // the app's ids, and the framework's on buttons (a dialog's: android:button1, 2, 3)
        boolean named = view.getId() != View.NO_ID
                && (view.getId() > 0x01ffffff || view instanceof Button);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (named || (text != null && text.length() > 0)) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (named) {
                out.append(' ').append(view.getId() > 0x01ffffff ? "" : "android:")
                        .append(mApp.getResources().getResourceEntryName(view.getId()));
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
                out.append(" hint \"").append(((TextView) view).getHint()).append('"');
            }
            if (view.isSelected()) {
                out.append(" selected");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the top screen into a PNG file. */
    public void screenshot(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        // At least 1×1: a screen not laid out has 0 width or height, and createBitmap rejects 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
