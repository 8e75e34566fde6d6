/*
 * Stand-in for the phone (test scope). It is the start: stubs/device/run starts it.
 * It starts the server stand-in, launches the launcher activity under Robolectric with the
 * Application class of the manifest, and reads commands one a line (from the file named by the
 * system property device.commands, else standard input):
 *   tap ID|"text"   type ID TEXT   back   wait [SECONDS]   engine EVENT [ARGS...]   screen   quit
 *   scroll ID [ROW]   home   network off|on   launch [URI]   link URL   push JSON   alarm   update
 *   press ID|"text"   notification [N]
 * (tap also takes PARENT/ID, the view ID inside PARENT (- for one without id), and ID#N, the N-th view with that id)
 * (a TEXT ending in \n is typed and then sent with the keyboard's done key; type on a SeekBar drags it to TEXT)
 * After each command it prints the screen and new notifications. It follows startActivity,
 * startActivityForResult, results, finish and started services as the phone does. In a device
 * run the phone has a camera (its crop app and share chooser answer as a phone's do), makes shown
 * surface views' surfaces, and an exception the app does not catch goes to its uncaught-exception
 * handler; the app then stops. The tests' base class uses its static helpers.
 */
package stubdevice;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = { PhoneMediaPlayer.class, PhoneCamera.class, PhoneWebView.class })
public class Device {
    static final String LAUNCHER = "jp.elbeza.minime.activity.CoverActivity";
    static final String ENGINE = "jp.elbeza.pocketcolony.jni.JNIInterface";
    static final double DEFAULT_WAIT = 5;

    /** An activity on the stack, with what started it. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Activity starter;
        Intent intent;
        int requestCode;
        boolean stopped;
    }

    static final List<Entry> stack = new ArrayList<>();
    static Set<Thread> before = new HashSet<>();
    static Activity last;
    static Toast lastToast;
    static StubServer server;
    static NetworkInfo network;
    static final Set<Notification> notified = new java.util.LinkedHashSet<>();
    static final Set<View> surfaced = new HashSet<>();

    static {
        // as on the phone, each activity gets its own base context whose outer context is the activity
        // (views inflated from getBaseContext() then find the activity's android:onClick methods)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    public static void main(String[] args) {
        System.setProperty("device.commands", args.length > 0 ? args[0] : "");
        // the phone's own handler, which the app's crash reporter hands the crash on to: the app stops
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.out.println("(the app stopped: " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : "")
                    + " in thread " + t.getName() + ")");
            System.setProperty("device.stopped", "true");
        });
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        startServer();
        // the phone has a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        open(null);
        System.out.print(screen());
        String file = System.getProperty("device.commands", "");
        BufferedReader in = new BufferedReader(file.isEmpty() || file.equals("-")
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8) : new FileReader(file, StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                System.out.print(command(line));
            }
        } finally {
            in.close();
            stopServer();
        }
    }

    /** The app opened afresh from its launcher icon, or with a URI as a link's VIEW intent; its stored data stays. */
    static void open(String uri) throws ClassNotFoundException {
        Intent i = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
        if (ri == null || ri.activityInfo == null) {
            throw new IllegalArgumentException("no screen of the app opens " + i);
        }
        launch(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), i);
    }

    /** Starts the server stand-in once and returns it. */
    public static synchronized StubServer startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        return server;
    }

    static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the app afresh at this activity (the phone's launcher), returns it once settled. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        closeAll();
        lastToast = ShadowToast.getLatestToast();
        // the phone plays any sound it is given (each source lasts a second), and a player used
        // in the wrong state reports an error instead of failing
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
        }
        Entry e = new Entry();
        e.intent = intent;
        e.requestCode = -1;
        stack.add(e);
        e.controller = Robolectric.buildActivity(cls, intent);
        e.activity = e.controller.get();
        last = e.activity;
        e.controller.setup();
        settle();
        return cls.cast(e.activity);
    }

    /** Closes every screen of the app (as the phone does when the app is ended), stopping their timers. */
    public static void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.remove(i);
            if (e.activity.getApplication() == RuntimeEnvironment.getApplication()) {
                e.controller.close();
            }
        }
        // what the closed screens left queued (a timer's last tick) runs now, not in a new start
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one command line, lets the app settle and returns the screen. */
    public static String command(String line) {
        String error = "";
        try {
            run(tokens(line), line);
            settle();
        } catch (Exception | Error e) {
            Throwable c = e instanceof InvocationTargetException ? e.getCause() : e;
            error = crash(c) ? "" : "error: " + c + "\n";
            try {
                settle();
            } catch (RuntimeException | Error e2) {
                error += crash(e2) ? "" : "error: " + e2 + "\n";
            }
        }
        if (System.getProperty("device.stopped") != null) {
            // the phone's handler ended the app: its screens are gone (a killed process runs no callbacks)
            System.clearProperty("device.stopped");
            stack.clear();
            last = null;
        }
        return error + screen();
    }

    /** In a device run, an exception from the app's code that it does not catch goes to the thread's uncaught-exception handler. */
    private static boolean crash(Throwable e) {
        if (!inDeviceRun()
                || java.util.Arrays.stream(e.getStackTrace()).noneMatch(f -> f.getClassName().startsWith("jp.elbeza."))) {
            return false;
        }
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        return true;
    }

    static void run(List<String> t, String line) throws Exception {
        String cmd = t.get(0);
        switch (cmd) {
            case "tap":
                tap(need(t, 1));
                break;
            case "press":
                press(need(t, 1));
                break;
            case "notification": {
                // a tap on the N-th notification printed (default the last): its PendingIntent is sent
                List<Notification> shown = new ArrayList<>(notified);
                Notification n = shown.get(t.size() > 1 ? Integer.parseInt(t.get(1)) - 1 : shown.size() - 1);
                n.contentIntent.send();
                break;
            }
            case "type": {
                View v = find(need(t, 1), false);
                String text = line.substring(line.indexOf(t.get(1), line.indexOf("type") + 4) + t.get(1).length()).trim();
                if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                    text = text.substring(1, text.length() - 1);
                }
                if (v instanceof SeekBar) {
                    // a drag: the finger takes the thumb, moves it to N (a change from the user) and lets go
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(v, "onStartTrackingTouch");
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, v, "setProgressInternal",
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(text)),
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false));
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(v, "onStopTrackingTouch");
                    break;
                }
                boolean enter = text.endsWith("\\n");
                ((TextView) v).setText(enter ? text.substring(0, text.length() - 2) : text);
                if (enter) ((TextView) v).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            }
            case "wait":
                waitForApp(t.size() > 1 ? Double.parseDouble(t.get(1)) : DEFAULT_WAIT);
                break;
            case "engine":
                engine(need(t, 1), t.subList(2, t.size()));
                break;
            case "scroll":
                scroll(find(need(t, 1), false), t.size() > 2 ? Integer.parseInt(t.get(2)) : -1);
                break;
            case "home": {
                Entry e = stack.get(stack.size() - 1);
                if (!e.stopped) {
                    e.controller.userLeaving().pause().stop();
                    e.stopped = true;
                }
                settle(); // on the home screen; settle brings the app back: restart, resume
                break;
            }
            case "network": {
                ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                network = network == null ? cm.getActiveNetworkInfo() : network;
                if (!need(t, 1).equals("off") && !t.get(1).equals("on")) {
                    throw new IllegalArgumentException("network off|on");
                }
                shadowOf(cm).setActiveNetworkInfo(t.get(1).equals("off") ? null : network);
                break;
            }
            case "launch":
                open(t.size() > 1 ? unquote(t.get(1)) : null);
                break;
            case "push": {
                // a push message as the push service delivers it: to the app's GCM service, the JSON's fields as extras
                org.json.JSONObject json = new org.json.JSONObject(line.substring(line.indexOf("push") + 4).trim());
                Application app = RuntimeEnvironment.getApplication();
                Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app, app.getPackageName() + ".GCMIntentService");
                for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
                    String key = k.next();
                    i.putExtra(key, json.getString(key));
                }
                app.startService(i);
                break;
            }
            case "alarm": {
                // time passes to the next alarm the app has set (each screen's context holds its own), and it fires
                List<android.content.Context> contexts = new ArrayList<>();
                contexts.add(RuntimeEnvironment.getApplication());
                stack.forEach(e -> contexts.add(e.activity));
                ShadowAlarmManager owner = null;
                ShadowAlarmManager.ScheduledAlarm next = null;
                long delay = Long.MAX_VALUE;
                for (android.content.Context c : contexts) {
                    ShadowAlarmManager am = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
                    ShadowAlarmManager.ScheduledAlarm a = am.peekNextScheduledAlarm();
                    long d = a == null ? Long.MAX_VALUE : a.triggerAtTime - (a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP
                            ? org.robolectric.shadows.ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime());
                    if (a != null && d < delay) {
                        owner = am;
                        next = a;
                        delay = d;
                    }
                }
                if (next == null) {
                    throw new IllegalArgumentException("no alarm set");
                }
                // the phone sleeps till then: its clock moves on at once, and what fell due meanwhile runs as it wakes
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, delay)));
                owner.fireAlarm(next);
                break;
            }
            case "update": {
                Application app = RuntimeEnvironment.getApplication();
                app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
                break;
            }
            case "link": {
                // a tap on a link in the shown web page: its WebViewClient takes it, else the page loads it
                List<View> views = new ArrayList<>();
                if (dialog() != null) {
                    collect(dialog().getWindow().getDecorView(), views);
                }
                if (top() != null) {
                    collect(top().getWindow().getDecorView(), views);
                }
                WebView page = (WebView) views.stream().filter(x -> x instanceof WebView).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no shown web page"));
                android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(page, need(t, 1))) {
                    page.loadUrl(t.get(1));
                }
                break;
            }
            case "screen":
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + cmd);
        }
    }

    private static String need(List<String> t, int i) {
        if (t.size() <= i) {
            throw new IllegalArgumentException("missing argument");
        }
        return t.get(i);
    }

    /** Splits a line at blanks; "quoted text" is one token (kept with its quotes). */
    static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ' || line.charAt(i) == '\t') {
                i++;
            } else if (line.charAt(i) == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end + 1;
                out.add(line.substring(i, end));
                i = end;
            } else {
                int end = i;
                while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
                    end++;
                }
                out.add(line.substring(i, end));
                i = end;
            }
        }
        return out;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /** Taps a view by id name, PARENT/ID, ID#N or "text": the view, else its nearest clickable parent or list row. */
    public static void tap(String what) {
        View v = find(what, true);
        // a finger on a plain frame lands on the clickable view inside it that carries the same id
        if (v instanceof ViewGroup && !v.isClickable() && !v.hasOnClickListeners() && v.getId() != View.NO_ID) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View inner = ((ViewGroup) v).getChildAt(i).findViewById(v.getId());
                if (inner != null && shown(inner) && (inner.isClickable() || inner.hasOnClickListeners())) {
                    inner.performClick();
                    return;
                }
            }
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.hasOnClickListeners()) {
                if (c.isEnabled()) c.performClick(); // a disabled view takes the touch and does nothing
                return;
            }
            if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemClickListener() == null) {
                // a list that reads its own touches (a gallery of cells): a finger down and up on the cell's centre
                View list = (View) c.getParent();
                int[] at = new int[2], cell = new int[2];
                list.getLocationInWindow(at);
                v.getLocationInWindow(cell);
                float x = cell[0] - at[0] + v.getWidth() / 2f, y = cell[1] - at[1] + v.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
                    MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
                    list.dispatchTouchEvent(ev);
                    ev.recycle();
                }
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        v.performClick();
    }

    /** A long press on a view found as tap finds it: the view or its nearest long-clickable parent, else its list's item long-click. */
    static void press(String what) {
        for (View c = find(what, true); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                if (c.isEnabled()) c.performLongClick();
                return;
            }
            if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
    }

    /** A swipe on the list, grid, gallery or scroll view that holds ID (else the one inside it): one screen on, or until row ROW is on screen. */
    static void scroll(View v, int row) {
        View list = v;
        while (!scrolls(list) && list.getParent() instanceof View) {
            list = (View) list.getParent();
        }
        if (!scrolls(list)) {
            List<View> inner = new ArrayList<>();
            collect(v, inner);
            list = inner.stream().filter(Device::scrolls).findFirst().orElseThrow(() -> new IllegalArgumentException("nothing scrolls"));
        }
        for (int i = 0; i < 100; i++) {
            int[] on = rows(list), at = offset(list);
            if (row >= on[0] && row <= on[1]) {
                return;
            }
            swipe(list, row >= 0 && row < on[0]);
            if (row < 0) {
                return;
            }
            if (java.util.Arrays.equals(on, rows(list)) && java.util.Arrays.equals(at, offset(list))) {
                throw new IllegalArgumentException("row " + row + " not reached; rows on screen " + on[0] + "-" + on[1]);
            }
        }
    }

    /** the first and last row on screen: list positions, else the scroll view's children */
    private static int[] rows(View list) {
        if (list instanceof AdapterView) {
            return new int[] { ((AdapterView<?>) list).getFirstVisiblePosition(), ((AdapterView<?>) list).getLastVisiblePosition() };
        }
        ViewGroup content = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        int first = -1, last = -1;
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            if (shown(content.getChildAt(i))) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        return new int[] { first, last };
    }

    /** where the content sits in the view: a swipe within a row taller than the view moves it while the same rows stay on screen */
    private static int[] offset(View list) {
        View first = ((ViewGroup) list).getChildCount() > 0 ? ((ViewGroup) list).getChildAt(0) : list;
        return new int[] { first.getLeft() - list.getScrollX(), first.getTop() - list.getScrollY() };
    }

    /** A finger drags across 8/10 of the view (back: the other way), rests and lifts; the app's clock runs meanwhile. A gallery turns a page. */
    private static void swipe(View v, boolean back) {
        if (v instanceof Gallery) {
            // the page the swipe ends on: the gallery's own scroll animation reposts itself at once and
            // would never end on a clock that stands while the looper runs
            Gallery g = (Gallery) v;
            g.setSelection(Math.max(0, Math.min(g.getCount() - 1, g.getSelectedItemPosition() + (back ? -1 : 1))));
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            return;
        }
        boolean across = v instanceof HorizontalScrollView;
        float size = across ? v.getWidth() : v.getHeight(), other = (across ? v.getHeight() : v.getWidth()) / 2f;
        float from = size * (back ? 0.1f : 0.9f), step = size * (back ? 0.08f : -0.08f);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float at = from + step * Math.min(i, 10);
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, across ? at : other, across ? other : at, 0);
            v.dispatchTouchEvent(ev);
            ev.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(i == 10 ? 300 : 16, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    /** The first shown view by id name (or number) or "text", in the open dialog first. */
    static View find(String what, boolean byText) {
        int slash = what.startsWith("\"") ? -1 : what.indexOf('/');
        if (slash > 0) {
            // PARENT/ID: the view ID inside the view PARENT (ids that repeat, as in menus)
            List<View> inner = new ArrayList<>();
            collect(find(what.substring(0, slash), false), inner);
            for (View v : inner.subList(1, inner.size())) {
                if (what.substring(slash + 1).equals(idName(v) == null ? "-" : idName(v)) || what.substring(slash + 1).equals(String.valueOf(v.getId()))) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no shown view " + what);
        }
        boolean text = byText && what.startsWith("\"");
        int hash = text ? -1 : what.lastIndexOf('#');
        // ID#N: the N-th shown view (from 1) with that id (cells of a list)
        int nth = hash > 0 ? Integer.parseInt(what.substring(hash + 1)) : 1;
        String key = unquote(hash > 0 ? what.substring(0, hash) : what);
        List<View> views = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            collect(d.getWindow().getDecorView(), views);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), views);
        }
        for (View v : views) {
            if (text ? v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))
                    : key.equals(idName(v)) || key.equals(String.valueOf(v.getId()))) {
                if (--nth <= 0) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no shown view " + what);
    }

    private static void collect(View v, List<View> out) {
        if (!shown(v)) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Shown as a phone's touch finds it, not from an overridden isShown(): attached, visible with
     * its parents, and not scrolled out of a scroll view that holds it (a list, grid or gallery
     * holds only its rows on screen). A scroll view that the placeholder art leaves without size
     * shows all.
     */
    static boolean shown(View v) {
        if (!v.isAttachedToWindow()) {
            return false;
        }
        int[] at = new int[2], p = new int[2];
        v.getLocationInWindow(at);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (c != v && (c instanceof ScrollView || c instanceof HorizontalScrollView) && c.getWidth() > 0 && c.getHeight() > 0) {
                c.getLocationInWindow(p);
                if (at[0] >= p[0] + c.getWidth() || at[0] + v.getWidth() <= p[0]
                        || at[1] >= p[1] + c.getHeight() || at[1] + v.getHeight() <= p[1]) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean scrolls(View v) {
        return v instanceof AdapterView || v instanceof ScrollView || v instanceof HorizontalScrollView;
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        } else if (v.getId() >>> 24 == 0) {
            return String.valueOf(v.getId()); // an id the code set, no resource
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    /** What the native engine would send: calls the engine's static Java callback of that name. */
    static void engine(String event, List<String> args) throws Exception {
        for (Method m : Class.forName(ENGINE).getMethods()) {
            if (m.getName().equals(event) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == args.size()) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = value(types[i], unquote(args.get(i)));
                }
                Object r = m.invoke(null, values);
                if (r != null) {
                    System.out.println("engine: " + (r instanceof byte[] ? new String((byte[]) r, StandardCharsets.UTF_8) : r));
                }
                return;
            }
        }
        throw new IllegalArgumentException("no engine callback " + event + " with " + args.size() + " arguments");
    }

    private static Object value(Class<?> type, String s) {
        if (type == int.class) {
            return Integer.parseInt(s);
        } else if (type == long.class) {
            return Long.parseLong(s);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(s);
        } else if (type == float.class) {
            return Float.parseFloat(s);
        } else if (type == double.class) {
            return Double.parseDouble(s);
        } else if (type == byte[].class) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
        return s;
    }

    /**
     * Runs the main looper and waits for the app's background threads, up to the given seconds.
     * While the app's own requests (its *Thread classes, AsyncTasks) run, the wait's time and the
     * app's clock stand still (a slow machine is no slow phone), up to a minute more.
     */
    public static void waitForApp(double seconds) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long realEnd = System.currentTimeMillis() + (long) (seconds * 1000), cap = realEnd + 60_000;
        long fakeEnd = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (true) {
            settle();
            boolean requests = requesting();
            if (!requests && !busy()) {
                Duration next = main.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > fakeEnd) {
                    // the time waited passes on the app's clock too
                    main.idleFor(Math.max(0, fakeEnd - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                    break;
                }
                main.idleFor(Math.max(0, next.toMillis() - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
            } else if (System.currentTimeMillis() >= (requests ? cap : realEnd)) {
                break;
            } else {
                long slept = System.currentTimeMillis();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
                if (requests) {
                    realEnd += System.currentTimeMillis() - slept;
                } else if (SystemClock.uptimeMillis() + 20 <= fakeEnd) {
                    main.idleFor(20, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /** Whether one of the app's request threads (a *Thread class of its own), an AsyncTask or a list loader's task is at work. */
    static boolean requesting() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().matches("(Modern)?AsyncTask #.*") && !idleWorker(t)) {
                return true;
            }
            for (Class<?> c = t.getClass(); c != Thread.class && t.isAlive(); c = c.getSuperclass()) {
                if (c.getName().startsWith("jp.elbeza.") && c.getName().endsWith("Thread")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a thread that the app started after launch is still at work. */
    static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && (!t.isDaemon() || timerDue(t)) && (!before.contains(t) || t.getName().startsWith("AsyncTask #"))
                    && !t.getName().contains("Robolectric")
                    && !idleWorker(t)) {
                return true;
            }
        }
        return false;
    }

    /** A timer thread (daemon too) that holds a task to run: the app waits for it as on a phone. */
    private static boolean timerDue(Thread t) {
        return t.getState() == Thread.State.TIMED_WAITING && onStack(t, "java.util.TimerThread.mainLoop");
    }

    private static boolean onStack(Thread t, String where) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (where.equals(e.getClassName() + "." + e.getMethodName())) return true;
        }
        return false;
    }

    /** A pool worker, timer or looper thread that waits for work (a timer with a task due does not). */
    private static boolean idleWorker(Thread t) {
        if (t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING) {
            return false;
        }
        for (StackTraceElement e : t.getStackTrace()) {
            String where = e.getClassName() + "." + e.getMethodName();
            if (where.endsWith("ThreadPoolExecutor.getTask") || where.equals("java.util.TimerThread.mainLoop") && !timerDue(t)
                    || where.equals("android.os.MessageQueue.next")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the device runs commands (stubs/device/run), not a test. */
    private static boolean inDeviceRun() {
        return System.getProperty("device.commands") != null;
    }

    /** Runs the main looper and follows activity starts and finishes until nothing changes. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        idle(main);
        while (follow()) {
            idle(main);
        }
        // in a device run, the phone makes the surface of each shown surface view once
        if (inDeviceRun() && top() != null) {
            List<View> views = new ArrayList<>();
            collect(top().getWindow().getDecorView(), views);
            for (View v : views) {
                if (v instanceof android.view.SurfaceView && surfaced.add(v)) {
                    for (android.view.SurfaceHolder.Callback cb : shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                        cb.surfaceCreated(((android.view.SurfaceView) v).getHolder());
                    }
                }
            }
        }
        // as on a phone, a newly shown dialog's window gets the focus
        Dialog d = dialog();
        if (d != null && d != focused) {
            focused = d;
            d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
            idle(main);
        }
    }

    /** Runs the looper's due tasks; in a device run, while they keep coming (an animation or fling that reposts itself), a frame's time passes every 100, as on a phone. */
    private static void idle(ShadowLooper main) {
        for (int n = 1; inDeviceRun() && !main.isIdle(); n++) {
            main.runOneTask();
            if (n % 100 == 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        main.idle();
    }

    private static Dialog focused;

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    private static boolean follow() {
        Activity top = top();
        ShadowActivity.IntentForResult next = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode, top);
            return true;
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            serve(service);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.isFinishing()) {
                finish(i);
                return true;
            }
        }
        if (top != null && stack.get(stack.size() - 1).stopped) {
            Entry e = stack.get(stack.size() - 1);
            e.stopped = false;
            e.controller.restart().resume();
            return true;
        }
        return false;
    }

    /** A service of the app that was started gets created and handles the intent, as on the phone. */
    private static void serve(Intent intent) {
        ComponentName c = intent.getComponent();
        try {
            Class<? extends Service> cls = Class.forName(c == null ? "" : c.getClassName()).asSubclass(Service.class);
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            if (s instanceof android.app.IntentService) {
                // it handles the intent on its own thread; what that starts is followed as on the phone
                shadowOf((Looper) org.robolectric.util.ReflectionHelpers.getField(s, "mServiceLooper")).idle();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("(leaves the app: " + intent + ")");
        }
    }

    private static void start(Intent intent, int requestCode, Activity starter) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null) {
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("(leaves the app: " + intent + ")");
            // in a device run, the phone's crop app writes the picture to the output it is given; it and the share chooser come back OK
            boolean crop = "com.android.camera.action.CROP".equals(intent.getAction());
            if (inDeviceRun() && requestCode >= 0 && (crop || Intent.ACTION_CHOOSER.equals(intent.getAction()))) {
                try {
                    if (crop) java.nio.file.Files.copy(java.nio.file.Paths.get(intent.getData().getPath()),
                            java.nio.file.Paths.get(((Uri) intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                shadowOf(starter).receiveResult(intent, Activity.RESULT_OK, crop ? new Intent() : null);
            }
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + c.getClassName());
        }
        int flags = intent.getFlags();
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).activity.getClass() == cls) {
                at = i;
            }
        }
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (at >= 0 && (clearTop || (singleTop && at == stack.size() - 1))) {
            while (stack.size() > at + 1) {
                stack.remove(stack.size() - 1).controller.close();
            }
            Entry e = stack.get(at);
            if (singleTop) {
                if (e.stopped) {
                    e.controller.newIntent(intent);
                } else {
                    e.controller.pause().newIntent(intent).resume();
                }
                return;
            }
            stack.remove(at).controller.close();
        } else if (at >= 0 && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            // the open copy comes to the front instead of a second one
            Entry e = stack.remove(at);
            if (at < stack.size() && !stack.get(stack.size() - 1).stopped) {
                Entry prev = stack.get(stack.size() - 1);
                prev.controller.pause().stop();
                prev.stopped = true;
            }
            if (e.stopped) {
                e.controller.newIntent(intent);
            } else {
                e.controller.pause().newIntent(intent).resume();
            }
            stack.add(e);
            return;
        }
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).stopped) {
            Entry prev = stack.get(stack.size() - 1);
            prev.controller.pause();
            prev.stopped = true;
        }
        Entry e = new Entry();
        e.intent = intent;
        e.requestCode = requestCode;
        e.starter = starter;
        e.controller = Robolectric.buildActivity(cls, new Intent(intent)); // the result finds the caller by the intent as sent
        e.activity = e.controller.get();
        last = e.activity;
        stack.add(e);
        e.controller.setup();
        if (stack.size() > 1) {
            Entry prev = stack.get(stack.size() - 2);
            if (!prev.activity.isFinishing() && !prev.activity.isDestroyed()) {
                prev.controller.stop();
            }
        }
    }

    private static void finish(int i) {
        Entry e = stack.remove(i);
        ShadowActivity s = shadowOf(e.activity);
        boolean top = i == stack.size();
        if (!e.stopped) {
            e.controller.pause();
        }
        if (e.requestCode >= 0 && e.starter != null && stack.stream().anyMatch(x -> x.activity == e.starter)) {
            shadowOf(e.starter).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
        }
        if (top && !stack.isEmpty()) {
            Entry prev = stack.get(stack.size() - 1);
            if (prev.stopped) {
                prev.stopped = false;
                prev.controller.restart().resume();
            }
        }
        e.controller.close();
    }

    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && ownerOf(shown.get(i)) == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** the activity a dialog was opened on (a dialog of a screen below the top one is hidden) */
    private static Activity ownerOf(Dialog d) {
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : top();
    }

    /** The screen: top activity, its shown views, the open dialog's views and a new toast. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getName()).append('\n');
        if (top != null) {
            View content = top.getWindow().getDecorView().findViewById(android.R.id.content);
            describe(content != null ? content : top.getWindow().getDecorView(), sb);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog ").append(d.getClass().getName()).append('\n');
            describe(d.getWindow().getDecorView(), sb);
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(n)) {
                sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                        .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private static void describe(View root, StringBuilder sb) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String id = idName(v);
            boolean plainGroup = v instanceof ViewGroup && !(v instanceof AdapterView) && !(v instanceof WebView) && id == null;
            if (plainGroup || v == root && id != null && id.equals("content")) {
                continue;
            }
            sb.append("  ").append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                sb.append(" \"").append(String.valueOf(((TextView) v).getText()).replace("\n", "\\n")).append('"');
            }
            if (v instanceof WebView && org.robolectric.shadow.api.Shadow.extract(v) instanceof PhoneWebView) {
                sb.append(" \"").append(PhoneWebView.text((WebView) v).replace("\n", "\\n")).append('"'); // the page's words
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
            }
            if (v instanceof SeekBar) {
                sb.append(" at ").append(((SeekBar) v).getProgress());
            }
            if (!v.isEnabled()) {
                sb.append(" disabled");
            }
            sb.append('\n');
        }
    }
}
