package jp.elbeza.minime;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubdevice.Device;
import stubserver.StubServer;

/**
 * Base of the tests: starts the server stand-in once and drives the app as the phone stand-in
 * (stubs/device) does: launch an activity, run commands, wait for the app, read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        Device.startServer();
    }

    /** The server stand-in, to check what it holds. */
    protected static StubServer server() throws Exception {
        return Device.startServer();
    }

    /** Starts the app afresh at this activity and returns it once the main looper is idle. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Device.launch(cls, intent);
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Device.launch(cls, new Intent());
    }

    /** Runs the main looper and waits up to the given seconds for the app's background threads. */
    protected static void waitForApp(double seconds) {
        Device.waitForApp(seconds);
    }

    /** A device command (tap ID|"text", type ID TEXT, back, wait [S], engine EVENT ARGS, screen); returns the screen. */
    protected static String command(String line) {
        return Device.command(line);
    }

    protected static String screen() {
        return Device.screen();
    }

    /** The activity on top of the phone's stack. */
    protected static Activity top() {
        return Device.top();
    }
}
