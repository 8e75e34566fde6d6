package jp.elbeza.minime;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import stubdevice.Device;
import stubserver.StubServer;
import stubserver.UserModules;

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

    /**
     * Each test is a new start of the app, as a new process on a phone: Robolectric keeps a test
     * class's statics, so the app's cached resource folders (an earlier test's data dir) and the
     * Facebook session go.
     */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(jp.elbeza.minime.utility.FileUtil.class, "downloadDir", null);
        ReflectionHelpers.setStaticField(jp.elbeza.minime.utility.FileUtil.class, "downloadTmpDir", null);
        com.facebook.Session.setActiveSession(null);
    }

    /** The server stand-in, to check what it holds. */
    protected static StubServer server() throws Exception {
        return Device.startServer();
    }

    /** The server stand-in's module for this path, to put back after a test changes it. */
    protected static StubServer.Module module(String path) throws Exception {
        java.util.Map<String, StubServer.Module> m = ReflectionHelpers.getField(server(), "modules");
        return m.get(path);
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

    /**
     * Gets a test into the game as a fresh player: the server stand-in signs up a player with this
     * (unused) nickname, colonian set 1 and the tutorial done; the app stores the account as its
     * sign-up does; then the app starts from its launcher and its own auto-login leads through
     * LoadingActivity to the player's planet. Returns the AvatarActivity showing PlanetUIHandler.
     */
    protected static AvatarActivity enterGameAsNewUser(String nickname) throws Exception {
        StubServer.User u = UserModules.newUser(server(), nickname, null, null, 1, 1, "2000/01/01");
        u.tutorialFinished = true;
        PocketColonyDirector.getInstance().bindLoginInfo(u.token, u.mid, u.loginid);
        CommonServiceLocator.getInstance().bindElbezaAccount(u.loginid, u.token, true);
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        return waitForScreen(PlanetUIHandler.class, 30);
    }

    /** Waits up to the given seconds until AvatarActivity is on top showing that screen handler. */
    protected static AvatarActivity waitForScreen(Class<? extends AbstractBaseUIHandler> handler, int seconds) {
        for (int i = 0; i < seconds; i++) {
            if (handler.isInstance(handler())) {
                return (AvatarActivity) top();
            }
            waitForApp(1);
        }
        throw new AssertionError("no " + handler.getSimpleName() + " after " + seconds + " s:\n" + screen());
    }

    /** The screen handler AvatarActivity shows now, or null when another activity is on top. */
    protected static AbstractBaseUIHandler handler() {
        return top() instanceof AvatarActivity ? ReflectionHelpers.getField(top(), "curHandler") : null;
    }

    /** The activity on top of the phone's stack. */
    protected static Activity top() {
        return Device.top();
    }
}
