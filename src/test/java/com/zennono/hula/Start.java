package com.zennono.hula;

import android.app.Notification;

import backend.BackendServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): starts the stand-in server, then the app
 * from its manifest and its launcher screen, runs the steps given in -Dsteps, prints what the
 * screen shows and writes it to the PNG file given in -Dpng (target/screen.png).
 * Steps are separated by ';': "click ID [N]" (the N-th such view, 0 the first), "long ID" (a long
 * press), "hold ID SECONDS" (a finger on it that long, then lifted), "link ID" (the first link in
 * its text), "type ID TEXT" (in TEXT, {sms:MOBILE} is the last
 * code the server sent to MOBILE), "enter ID" (the keyboard's action key on that text box, e.g. its
 * search), "scroll ID" (a list moves up by its height), "back", "allow" (the
 * permissions the screen asks for) and "photo" (the camera saves a photo where the app asked),
 * "store NAME" (the camera app saves a picture, or a 5-second video for a NAME ending in .mp4, or
 * a 5-second song for one ending in .mp3, into the phone's media store), "row ID POSITION" (a tap
 * on a list's row), "contact NAME NUMBER" (a contact saved in the phone's address book), "location
 * on" (the phone's location service turned on), "wait SECONDS" (the user waits: what the app put
 * off until then runs),
 * "relaunch [PARAMS]" (every screen closes and the app starts again, with a notification's launch
 * params if given), "elsewhere MOBILE" (that number's account logs in on another phone), "push
 * DATA" (Firebase hands the app a push message with the data of the JSON object DATA), "tap"
 * (every screen closes and the user taps the last notification), "lua METHOD ARGS" (the running
 * game calls GameActivity's static method as its Lua would, whole numbers as ints; its answer is
 * printed) and "peer ..." (what a second user does, see Peer.step); after a push, the
 * notifications showing are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server starts first so the launched app finds it on its default port from its first
        // request.
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            Screens screens = Screens.launch();
            // With no -Dsteps the list is one empty step, which matches no word and is not echoed,
            // so the run only launches, describes and screenshots.
            for (String step : System.getProperty("steps", "").split(";")) {
                // A limit of 3 keeps everything after the ID in words[2], so a TEXT with spaces
                // stays whole; "click ID" without N has only two words.
                String[] words = step.trim().split(" ", 3);
                if (words[0].equals("click")) {
                    if (words.length > 2) {
                        screens.click(words[1], Integer.parseInt(words[2]));
                    } else {
                        screens.click(words[1]);
                    }
                } else if (words[0].equals("long")) {
                    screens.longClick(words[1]);
                } else if (words[0].equals("hold")) {
                    screens.hold(words[1], Integer.parseInt(words[2]));
                } else if (words[0].equals("link")) {
                    screens.clickLink(words[1]);
                } else if (words[0].equals("type")) {
                    String text = words.length > 2 ? words[2] : "";
                    // Only a TEXT that starts with "{sms:" is replaced, and it is replaced whole
                    // by the code; the last character is dropped as the closing brace, so
                    // "{sms:5550101}" asks for the code sent to 5550101.
                    if (text.startsWith("{sms:")) {
                        text = server.sentCode(text.substring(5, text.length() - 1));
                    }
                    screens.type(words[1], text);
                } else if (words[0].equals("enter")) {
                    screens.enter(words[1]);
                } else if (words[0].equals("scroll")) {
                    screens.scroll(words[1]);
                } else if (words[0].equals("lua")) {
                    // Split again without a limit because a Lua call takes any number of
                    // arguments: "lua foo 3 \"\" bar" calls foo with 3, "" and "bar".
                    String[] args = step.trim().split(" ");
                    Object[] values = new Object[args.length - 2];
                    for (int i = 2; i < args.length; i++) {
                        // Only whole numbers become ints; a digit run beyond int range makes
                        // Integer.valueOf throw, and the run stops there.
                        boolean number = args[i].matches("-?\\d+");
                        values[i - 2] = number ? (Object) Integer.valueOf(args[i])
                                : args[i].equals("\"\"") ? "" : args[i];
                    }
                    for (String answer : screens.lua(args[1], values)) {
                        System.out.println("lua answers " + answer);
                    }
                } else if (words[0].equals("back")) {
                    screens.back();
                } else if (words[0].equals("allow")) {
                    screens.allow();
                } else if (words[0].equals("photo")) {
                    screens.takePhoto();
                } else if (words[0].equals("store")) {
                    // 5000 ms gives the 5-second video or song; the settle lets the app react to
                    // the new media before the next step.
                    screens.storeMedia(words[1], 5000);
                    screens.settle();
                } else if (words[0].equals("location")) {
                    // Static, like saveContact: it changes the phone, not a screen.
                    Screens.locationOn();
                } else if (words[0].equals("contact")) {
                    Screens.saveContact(words[1], words[2]);
                } else if (words[0].equals("row")) {
                    screens.clickRow(words[1], Integer.parseInt(words[2]));
                } else if (words[0].equals("wait")) {
                    screens.pass(Integer.parseInt(words[1]));
                } else if (words[0].equals("relaunch")) {
                    // The rest of the step, trimmed; a bare "relaunch" passes null, a plain start
                    // with no notification params.
                    String params = step.trim().substring(words[0].length()).trim();
                    screens.relaunch(params.isEmpty() ? null : params);
                } else if (words[0].equals("elsewhere")) {
                    server.logInElsewhere(words[1]);
                    screens.settle();
                } else if (words[0].equals("peer")) {
                    // Peer.step receives the text after "peer" with its leading space; whatever it
                    // returns is printed.
                    System.out.println(Peer.step(server, step.trim().substring(words[0].length())));
                    screens.settle();
                } else if (words[0].equals("push")) {
                    // The rest of the step must be one JSON object; its values go into a String
                    // map, the shape of a Firebase data message.
                    JSONObject data = new JSONObject(step.trim().substring(words[0].length()).trim());
                    Map<String, String> message = new HashMap<>();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        message.put(key, data.getString(key));
                    }
                    Screens.push(message);
                    screens.settle();
                    // Printed after the settle so the notifications the push raised are already
                    // showing.
                    for (Notification notification : Screens.notifications()) {
                        System.out.println("notification " + notification.getChannelId() + " \""
                                + notification.extras.getString(Notification.EXTRA_TITLE) + "\" \""
                                + notification.extras.getString(Notification.EXTRA_TEXT) + "\"");
                    }
                } else if (words[0].equals("tap")) {
                    // The last entry of the list; with no notifications showing, get(-1) throws.
                    List<Notification> shown = Screens.notifications();
                    screens.tap(shown.get(shown.size() - 1));
                }
                // Blank steps, as from a trailing ';', are not echoed; a step with an unknown word
                // does nothing but is still echoed.
                if (!words[0].isEmpty()) {
                    System.out.println("> " + step.trim());
                }
            }
            System.out.print(screens.describe());
            String png = System.getProperty("png", "target/screen.png");
            screens.screenshot(png);
            System.out.println("png " + png);
        } finally {
            // Runs even when a step throws, so neither the peers nor the server outlive the run.
            Peer.closeAll();
            server.stop();
        }
    }
}
