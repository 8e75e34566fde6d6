/*
 * Stand-in for the phone (test scope). It is the start: stubs/device/run starts it.
 * It starts the server stand-in, launches the launcher activity under Robolectric with the
 * Application class of the manifest, and reads commands one a line (from the file named by the
 * system property device.commands, else standard input):
 *   tap ID|"text"   type ID TEXT   back   wait [SECONDS]   engine EVENT [ARGS...]   screen   quit
 * (tap also takes PARENT/ID, the view ID inside PARENT, and ID#N, the N-th view with that id)
 * (a TEXT ending in \n is typed and then sent with the keyboard's done key)
 * After each command it prints the screen. It follows startActivity, startActivityForResult,
 * results and finish as the phone does. The tests' base class uses its static helpers.
 */
package stubdevice;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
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

    static {
        // as on the phone, each activity gets its own base context whose outer context is the activity
        // (views inflated from getBaseContext() then find the activity's android:onClick methods)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("device.commands", args[0]);
        }
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        startServer();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launch(Class.forName(LAUNCHER).asSubclass(Activity.class), intent);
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
        try {
            run(tokens(line), line);
        } catch (InvocationTargetException e) {
            return "error: " + e.getCause() + "\n" + screenAfterError();
        } catch (Exception | Error e) {
            return "error: " + e + "\n" + screenAfterError();
        }
        settle();
        return screen();
    }

    private static String screenAfterError() {
        try {
            settle();
        } catch (RuntimeException | Error e) {
            return "error: " + e + "\n" + screen();
        }
        return screen();
    }

    static void run(List<String> t, String line) throws Exception {
        String cmd = t.get(0);
        switch (cmd) {
            case "tap":
                tap(need(t, 1));
                break;
            case "type": {
                View v = find(need(t, 1), false);
                String text = line.substring(line.indexOf(t.get(1), line.indexOf("type") + 4) + t.get(1).length()).trim();
                if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                    text = text.substring(1, text.length() - 1);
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
                if (inner != null && inner.isShown() && (inner.isClickable() || inner.hasOnClickListeners())) {
                    inner.performClick();
                    return;
                }
            }
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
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

    /** The first shown view by id name (or number) or "text", in the open dialog first. */
    static View find(String what, boolean byText) {
        int slash = what.startsWith("\"") ? -1 : what.indexOf('/');
        if (slash > 0) {
            // PARENT/ID: the view ID inside the view PARENT (ids that repeat, as in menus)
            List<View> inner = new ArrayList<>();
            collect(find(what.substring(0, slash), false), inner);
            for (View v : inner.subList(1, inner.size())) {
                if (what.substring(slash + 1).equals(idName(v)) || what.substring(slash + 1).equals(String.valueOf(v.getId()))) {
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
        if (!v.isShown()) {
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

    static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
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

    /** Runs the main looper and waits for the app's background threads, up to the given seconds. */
    public static void waitForApp(double seconds) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long realEnd = System.currentTimeMillis() + (long) (seconds * 1000);
        long fakeEnd = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (true) {
            settle();
            if (!busy()) {
                Duration next = main.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > fakeEnd) {
                    // the time waited passes on the app's clock too
                    main.idleFor(Math.max(0, fakeEnd - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                    break;
                }
                main.idleFor(Math.max(0, next.toMillis() - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
            } else if (System.currentTimeMillis() >= realEnd) {
                break;
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
                if (SystemClock.uptimeMillis() + 20 <= fakeEnd) {
                    main.idleFor(20, TimeUnit.MILLISECONDS);
                }
            }
        }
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

    /** Runs the main looper and follows activity starts and finishes until nothing changes. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        while (follow()) {
            main.idle();
        }
        // as on a phone, a newly shown dialog's window gets the focus
        Dialog d = dialog();
        if (d != null && d != focused) {
            focused = d;
            d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
            main.idle();
        }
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
            boolean plainGroup = v instanceof ViewGroup && !(v instanceof AdapterView) && id == null;
            if (plainGroup || v == root && id != null && id.equals("content")) {
                continue;
            }
            sb.append("  ").append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                sb.append(" \"").append(String.valueOf(((TextView) v).getText()).replace("\n", "\\n")).append('"');
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
            }
            if (!v.isEnabled()) {
                sb.append(" disabled");
            }
            sb.append('\n');
        }
    }
}
