/*
 * Drives the app from its launcher activity through engine callbacks, typed device commands and a
 * stub server, and checks start-up, maintenance, forced update, going offline, sign-up, the three
 * log-in routes, password reissue, the resource download, session errors, bans and invite links.
 * Each test reaches its state by the same calls a user makes, then asserts on the top activity,
 * the screen text that command returns, the director's stored data and the stub server's user
 * records. The tests share static state: the server's maintenance map and the StartUpModules
 * switches, which resetServer puts back after every test, and the seq counter behind unique names.
 * Scenes that start at the colonian picker go through toColonianPicker, whose engine events must
 * come in its order.
 */
package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.LoadingActivity;
import jp.elbeza.minime.activity.MaintenanceActivity;
import jp.elbeza.minime.activity.SelectStarsignActivity;
import jp.elbeza.minime.activity.SigninupActivity;
import jp.elbeza.minime.activity.avatar.IntroUIHandler;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.activity.avatar.SelectColonianUIHandler;
import jp.elbeza.minime.activity.avatar.TutorialUIHandler;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.activity.sub.LogoutActivity;
import jp.elbeza.minime.activity.sub.LostPasswordActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.security.CryptUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import stubserver.StartUpModules;
import stubserver.StubServer;
import stubserver.UserModules;

/** The start, sign-up, log-in and session jobs, from the launcher. */
public class StartJobsTest extends AppTestBase {

    /** ALSL_ACTION_ID numbers the engine sends */
    static final int ENTER_DONE = 35, INTRO_CLOSE = 45, SC_OK_SELECT = 134;
    /**
     * Shared by all tests and never reset, so names stay unique across the whole run even though
     * server users persist between tests.
     */
    static int seq;

    /**
     * Undoes every switch a test may flip, so the next test meets a server with no maintenance,
     * version code 1, no update, no invite link and no bans; start() runs again because the 9100
     * test stops the server mid-test.
     */
    @After
    public void resetServer() throws Exception {
        server().maintenance.put("success", false);
        StartUpModules.minVersionCode = 1;
        StartUpModules.forceUpdate = false;
        StartUpModules.afflink = false;
        StartUpModules.banned.clear();
        server().start();
    }

    /**
     * The counter keeps names apart within a run and the nanoTime remainder (0 to 999) apart
     * across runs: with seq at 4 and a remainder of 123, unique("Ann") gives "Ann4123".
     */
    static String unique(String name) {
        return name + (++seq) + (System.nanoTime() % 1000);
    }

    static void engineEvent(int action, String data) {
        // An empty data string is sent as a quoted "" so it stays one token; without it the
        // command would carry one argument fewer and match no callback of three parameters. Data
        // must hold no blanks, as the line is split at blanks: engineEvent(45, "") sends engine
        // onLayerActionFromJNI "" 45 0.
        command("engine onLayerActionFromJNI " + (data.isEmpty() ? "\"\"" : data) + " " + action + " 0");
    }

    /** launcher of a fresh install → intro scene → its end → colonian picker */
    static AvatarActivity toColonianPicker() {
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForApp(5);
        // The intro's ENTER_DONE and INTRO_CLOSE go back to back; the wait after them lets the app
        // bring up the picker scene, which then needs its own ENTER_DONE before the picker handler
        // is in place.
        engineEvent(ENTER_DONE, "");
        engineEvent(INTRO_CLOSE, "");
        waitForApp(4);
        engineEvent(ENTER_DONE, "");
        waitForApp(4);
        return (AvatarActivity) top();
    }

    /** the screen once it shows this text, or after the given seconds */
    static String waitUntil(String text, int seconds) {
        // Polls once a second and stops as soon as the text shows, so waitUntil(x, 8) waits at
        // most eight seconds; the screen is returned either way, so a failing assert prints what
        // was shown instead.
        for (int i = 0; i < seconds && !screen().contains(text); i++) {
            waitForApp(1);
        }
        return screen();
    }

    static StubServer.User mailUser(String mail, String pw) throws Exception {
        // Starts from an ordinary new user and turns it into a mail account with source "PC"; the
        // password is kept as its MD5 hash, the form the log-in is checked against.
        StubServer.User u = UserModules.newUser(server(), unique("Mai"), null, null, 2, 3, "1990/05/05");
        u.idsrc = "PC";
        u.loginid = mail;
        u.password = CryptUtil.MD5(pw);
        // The log-in tests wait for the planet screen, which follows a finished tutorial.
        u.tutorialFinished = true;
        return u;
    }

    /** a stored account, as sign-up or log-in leaves it */
    static void storeAccount(StubServer.User u, String token) {
        // Both the director and the service locator are bound, so the next launch starts with a
        // logged-in session and the server checks the given token.
        PocketColonyDirector.getInstance().bindLoginInfo(token, u.mid, u.loginid);
        CommonServiceLocator.getInstance().bindElbezaAccount(u.loginid, token, true);
    }

    @Test
    public void launchOfNewInstallLoadsEngineAndShowsIntro() {
        Activity cover = launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(cover.getApplication() instanceof PocketColonyApplication);
        waitForApp(5);
        // The start-up data fetched without a login must be present once the cover has settled.
        assertNotNull(PocketColonyDirector.getInstance().getStartUpNoAuth());
        assertTrue(handler() instanceof IntroUIHandler);
        assertEquals(1, JNIInterface.checkIntroStart()); // the engine library answers
    }

    @Test
    public void maintenanceNoticeUntilItIsOver() throws Exception {
        // Turning maintenance on with a message: the cover must hand over to the maintenance
        // notice and show that text.
        server().maintenance.put("success", true);
        server().maintenance.put("message", "Back at five.");
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForApp(4);
        assertTrue(top() instanceof MaintenanceActivity);
        assertTrue(screen().contains("Back at five."));
        ReflectionHelpers.callInstanceMethod(top(), "onRestart"); // back to the app, still on
        waitForApp(4);
        assertTrue(top() instanceof MaintenanceActivity);
        // Only after maintenance is switched off does the next restart leave the notice.
        server().maintenance.put("success", false);
        ReflectionHelpers.callInstanceMethod(top(), "onRestart");
        waitForApp(5);
        assertFalse(top() instanceof MaintenanceActivity);
    }

    @Test
    public void forcedUpdateOpensStoreAndCloses() {
        // A minimum version code of 2 makes the start-up answer demand an update.
        StartUpModules.minVersionCode = 2;
        Activity cover = launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForApp(5);
        String s = screen();
        assertTrue(s, s.contains("-- dialog") && top() == cover);
        assertFalse(s, s.contains("i_btn_negative")); // a forced update has no cancel
        // Back neither closes the dialog nor finishes the cover, so the update cannot be skipped.
        command("back");
        assertTrue(top() == cover && !cover.isFinishing());
        // The positive button must start a VIEW intent, the store page, and finish the cover.
        command("tap i_btn_positive");
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void noNetworkThenReconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be put back later; setting null makes the phone
        // look offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        command("wait 5");
        command("back"); // not closable
        command("tap i_btn_reconnect"); // still offline
        Activity notice = top();
        assertTrue(notice instanceof ConnectCheckActivity && !notice.isFinishing());
        // Once the network is back, a reconnect tap finishes the notice.
        shadowOf(cm).setActiveNetworkInfo(online);
        command("tap i_btn_reconnect");
        assertTrue(notice.isFinishing());
    }

    @Test
    public void returningAfterHomeChecksMaintenance() throws Exception {
        enterGameAsNewUser(unique("Ret"));
        server().maintenance.put("success", true);
        // A user-leave hint then a restart is the same order the phone uses for going home and
        // coming back, and the return must check maintenance again.
        ReflectionHelpers.callInstanceMethod(top(), "onUserLeaveHint");
        ReflectionHelpers.callInstanceMethod(top(), "onRestart");
        waitForApp(5);
        assertTrue(top() instanceof MaintenanceActivity);
    }

    @Test
    public void introEndsAtColonianPickerWhichOpensSignUp() {
        toColonianPicker();
        // The picker is reached only after the intro counts as seen, stored as 1.
        assertEquals(1, ResourcesUtil.loadIntPreference("pk_intro_seen"));
        assertTrue(handler() instanceof SelectColonianUIHandler);
        // The set number chosen in the picker travels in the event's JSON and is kept in the
        // director's sign-up data.
        engineEvent(SC_OK_SELECT, "{\"data\":{\"setno\":3}}");
        assertTrue(top() instanceof SigninupActivity);
        assertEquals(3, PocketColonyDirector.getInstance().registInfo.setno);
    }

    @Test
    public void signUpWithNicknameAndBirthdayThenTutorial() throws Exception {
        // Registering a user first makes its nickname one the server will refuse.
        String taken = UserModules.newUser(server(), unique("Tak"), null, null, 1, 1, "").nickname;
        toColonianPicker();
        engineEvent(SC_OK_SELECT, "{\"data\":{\"setno\":2}}");
        command("type i_edt_top \"   \"");      // only blanks: refused on the spot
        String s = command("tap i_btn_ok");
        // The blank check refuses before any request: the dialog shows while the sign-up screen
        // stays on top.
        assertTrue(s, s.contains("-- dialog") && top() instanceof SigninupActivity);
        // Back closes that dialog so the field can be typed again.
        command("back");
        command("type i_edt_top " + taken);      // the server refuses a taken nickname
        command("tap i_btn_ok");
        s = waitUntil("This nickname is already in use.", 8);
        assertTrue(s, s.contains("This nickname is already in use.") && top() instanceof SigninupActivity);
        // The negative button closes the server's refusal dialog.
        command("tap i_btn_negative");
        String nick = unique("Ann");
        command("type i_edt_top " + nick);
        command("tap i_btn_ok");
        command("wait 4");
        assertTrue(top() instanceof SelectStarsignActivity);
        // Confirming the star sign shows a summary that repeats the chosen nickname.
        s = command("tap i_btn_signok");
        assertTrue(s, s.contains("Nickname: " + nick));
        command("tap i_btn_positive");
        waitForScreen(TutorialUIHandler.class, 10);
        // The new account is looked up by the login id the app now holds, so its nickname, set
        // number 2 and star sign prove what the server stored.
        StubServer.User u = server().userByLoginid(PocketColonyDirector.getInstance().getLoginid());
        assertEquals(nick, u.nickname);
        assertEquals(2, u.setno);
        assertTrue(u.starsignid > 0);
        // Skipping the tutorial asks for confirmation; after it the server marks the tutorial
        // finished and the planet opens.
        command("tap i_btn_tutorial_skip");
        command("tap i_btn_positive");
        waitForScreen(PlanetUIHandler.class, 10);
        assertTrue(u.tutorialFinished);
    }

    @Test
    public void starSignFollowsTheBirthday() {
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN)); // saves the screen's metrics
        waitForApp(5);
        launch(SelectStarsignActivity.class, new Intent().putExtra("ba_loading_type", 20000));
        // Pairs on each side of three sign borders: 3/20 Pisces and 3/21 Aries, 12/21 Sagittarius
        // and 12/22 Capricorn, and across the year's end 1/19 Capricorn and 1/20 Aquarius.
        String[][] cases = { { "3", "20", "Pisces" }, { "3", "21", "Aries" }, { "12", "21", "Sagittarius" },
                { "12", "22", "Capricorn" }, { "1", "19", "Capricorn" }, { "1", "20", "Aquarius" } };
        for (String[] c : cases) {
            // The month is set first; the screen returned after the day is typed is the one
            // checked, since the sign name updates from the pair.
            command("type i_img_picker_mid_month " + c[0]);
            String s = command("type i_img_picker_mid_day " + c[1]);
            assertTrue(c[0] + "/" + c[1] + "\n" + s, s.contains("i_txt_starsign_name TextView \"" + c[2] + "\""));
        }
    }

    @Test
    public void logInByMailRefusesWrongPassword() throws Exception {
        StubServer.User u = mailUser(unique("amy") + "@example.com", "secret1");
        toColonianPicker();
        // The title bar's left button on the picker opens the log-in screen.
        command("tap i_btn_titlebar_l");
        assertTrue(top() instanceof SigninupActivity);
        command("type i_edt_top " + u.loginid);
        command("type i_edt_btm wrong99");
        command("tap i_btn_ok");
        String s = waitUntil("The login ID or password is wrong.", 8);
        assertTrue(s, s.contains("The login ID or password is wrong.") && top() instanceof SigninupActivity);
        // Back closes the error dialog; the login id stays typed, so only the password is entered
        // again.
        command("back");
        command("type i_edt_btm secret1");
        command("tap i_btn_ok");
        waitForScreen(PlanetUIHandler.class, 15);
        assertEquals(u.mid, PocketColonyDirector.getInstance().getMyMid());
    }

    @Test
    public void logInWithFacebookOnlyForAKnownAccount() throws Exception {
        toColonianPicker();
        command("tap i_btn_titlebar_l");
        command("tap i_btn_fblogin"); // no account uses this Facebook id yet
        String s = waitUntil("No account is linked to this Facebook account.", 8);
        assertTrue(s, s.contains("No account is linked to this Facebook account.") && top() instanceof SigninupActivity);
        // The Facebook id and server token from the refused try are reused for a new account, so
        // the second try finds a match.
        String fbid = PocketColonyDirector.getInstance().registInfo.lid;
        String token = ReflectionHelpers.getField(top(), "FBSvrToken");
        StubServer.User u = UserModules.newUser(server(), unique("Fay"), fbid, token, 1, 2, "");
        u.tutorialFinished = true;
        command("tap i_btn_negative");
        command("tap i_btn_fblogin");
        waitForScreen(PlanetUIHandler.class, 15);
        assertEquals(u.mid, PocketColonyDirector.getInstance().getMyMid());
        // A successful Facebook log-in also keeps the Facebook id in preferences.
        assertEquals(fbid, ResourcesUtil.loadStringPreference("fb_id"));
    }

    @Test
    public void logInWithAGoogleAccount() throws Exception {
        String mail = unique("gus") + "@gmail.example";
        StubServer.User u = UserModules.newUser(server(), unique("Gus"), null, null, 3, 4, "");
        u.idsrc = "GL";
        u.loginid = mail;
        // The stored password is the token the auth library returns for this mail and scope, so
        // the server accepts what the app sends for the same account.
        u.password = com.google.android.gms.auth.GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(), mail,
                "oauth2:https://www.googleapis.com/auth/userinfo.profile");
        u.tutorialFinished = true;
        toColonianPicker();
        command("tap i_btn_titlebar_l");
        command("tap i_btn_google_account");
        // The account chooser dialog takes the mail in its edit field and is confirmed with
        // button1.
        command("type edit " + mail);
        command("tap button1");
        waitForScreen(PlanetUIHandler.class, 15);
        assertEquals(u.mid, PocketColonyDirector.getInstance().getMyMid());
    }

    @Test
    public void lostPasswordMailsANewOne() throws Exception {
        StubServer.User u = mailUser(unique("bob") + "@example.com", "secret1");
        launch(LostPasswordActivity.class);
        // An address no account uses gets a refusal naming that.
        command("type i_edt_top nobody@example.com");
        command("tap i_btn_reissue_password");
        String s = waitUntil("No account uses", 8);
        assertTrue(s, s.contains("No account uses this mail address."));
        command("back");
        command("type i_edt_top " + u.loginid);
        command("tap i_btn_reissue_password");
        s = waitUntil("A new password", 8);
        assertTrue(s, s.contains("A new password has been sent to " + u.loginid));
        // A reissue stores a new password, so the hash of the old one no longer matches.
        assertFalse(CryptUtil.MD5("secret1").equals(u.password));
    }

    @Test
    public void storedAccountLoadsIntoItsPlanet() throws Exception {
        AvatarActivity game = enterGameAsNewUser(unique("Liz"));
        PocketColonyDirector dir = PocketColonyDirector.getInstance();
        // A stored account opens its own planet, and the shown balance is the sum of the server's
        // free and paid dona.
        assertEquals(dir.getMyMid(), dir.getPlanetInfo().targetMid);
        StubServer.User u = server().users.get(dir.getMyMid());
        assertEquals(u.donafree + u.donapay, dir.getTotalDona());
        assertTrue(CommonServiceLocator.getInstance().isLogined());
        assertNotNull(game);
    }

    /** a first start downloads and unpacks the resource pack on the loading screen, with its progress; the next start skips it */
    @Test
    public void loadingDownloadsTheResourcesOnce() throws Exception {
        enterGameAsNewUser(unique("Rsc"));
        File images = new File(FileUtil.getDownloadRscDir(), "images");
        CommonServiceLocator.getInstance().setRscId(0); // as before a first start: no resources yet
        // The downloaded images are removed so the next load finds none and must download the
        // pack.
        for (File f : images.listFiles()) f.delete();
        Intent init = new Intent().putExtra("ba_loading_type", LoadingActivity.LOADING_TYPE_INIT)
                .putExtra("ba_load_destination", LoadingActivity.LOAD_DESTINATION.TO_PLANET_MINE)
                .putExtra("ba_exit_type", LoadingActivity.EXIT_TYPE.NEW_START)
                .putExtra("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
        LoadingActivity first = launch(LoadingActivity.class, init);
        waitForScreen(PlanetUIHandler.class, 10);
        // The download's progress layout was shown and ended at 100 percent, followed by the
        // finish notice in a dialog.
        assertEquals(View.VISIBLE, first.findViewById(R.id.i_lay_rscdownload).getVisibility()); // the progress
        assertEquals(first.getString(R.string.f_loading_progress, 100f), first.i_txt_loading_progress.getText().toString()); // in percent
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.i_txt_noti_desc);
        assertEquals(first.getString(R.string.m_rsc_download_finish), done.getText().toString());
        // The pack unpacks three images and the resource id moves from 0 to 1.
        assertEquals(3, images.list().length);
        assertEquals(1, CommonServiceLocator.getInstance().getRscId());
        // With the id already 1, a second start must skip the download: the emptied folder stays
        // empty and the progress layout stays hidden.
        for (File f : images.listFiles()) f.delete();
        LoadingActivity second = launch(LoadingActivity.class, init);
        waitForScreen(PlanetUIHandler.class, 10);
        assertFalse(second.findViewById(R.id.i_lay_rscdownload).getVisibility() == View.VISIBLE);
        assertEquals(0, images.list().length);
    }

    @Test
    public void sessionErrors6001To6099LogOut() throws Exception {
        StubServer.User u = UserModules.newUser(server(), unique("Old"), null, null, 1, 1, "");
        storeAccount(u, "stale-token"); // the server answers 6002
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForApp(5);
        assertTrue(top() instanceof LogoutActivity);
        command("back"); // back is disabled
        assertTrue(top() instanceof LogoutActivity);
        // Logging out needs the logout button and then the confirmation.
        command("tap i_btn_logout");
        command("tap i_btn_positive");
        waitForApp(5);
        // The stored login is cleared and the app returns to the picker, as for a fresh install.
        assertNull(PocketColonyDirector.getInstance().getLoginid());
        assertTrue(handler() instanceof SelectColonianUIHandler);
    }

    @Test
    public void sessionError9100RetriesThreeTimesThenNetworkScreen() throws Exception {
        StubServer.User u = UserModules.newUser(server(), unique("Net"), null, null, 1, 1, "");
        storeAccount(u, u.token);
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        // Half a second lets the start-up request begin with a valid token before the server stops
        // answering.
        waitForApp(0.5);
        server().stop(); // no answer: ecode 9100
        waitForApp(2.5); // the first two failures are retried a second later
        // After two retried failures the cover is still on top; the third failure opens the
        // network check screen.
        assertTrue(top() instanceof CoverActivity);
        waitForApp(5);
        assertTrue(top() instanceof ConnectCheckActivity);
    }

    @Test
    public void bannedAccountIsLoggedOut() throws Exception {
        StubServer.User u = UserModules.newUser(server(), unique("Ban"), null, null, 1, 1, "");
        // A banned member id makes the start-up answer refuse this account.
        StartUpModules.banned.add(u.mid);
        storeAccount(u, u.token);
        Activity cover = launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        String s = waitUntil("-- dialog", 10);
        // The ban shows as a dialog over the cover; its negative button clears the login and
        // finishes the cover.
        assertTrue(s, top() == cover && s.contains("-- dialog"));
        command("tap i_btn_negative");
        assertNull(PocketColonyDirector.getInstance().getLoginid());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void bannedLogInByMailEndsOnTheNoticeWhoseOkClosesTheApp() throws Exception {
        StubServer.User u = mailUser(unique("bob") + "@example.com", "secret1");
        StartUpModules.banned.add(u.mid);
        toColonianPicker();
        command("tap i_btn_titlebar_l");
        command("type i_edt_top " + u.loginid);
        command("type i_edt_btm secret1");
        command("tap i_btn_ok");
        // The notice text comes from the app's own resources, so the test follows its wording.
        String notice = top().getString(R.string.m_notice_block_user);
        String s = waitUntil(notice, 10);
        assertTrue(s, top() instanceof SigninupActivity && s.contains(notice));
        command("tap i_btn_negative");
        // No activity is left: the notice's button closed the whole app.
        assertNull(screen(), top());
    }

    @Test
    public void inviteLinkIsKeptForTheSignUp() throws Exception {
        // With invite links enabled, a VIEW intent on the link stores its p value as the affiliate
        // code.
        StartUpModules.afflink = true;
        launch(CoverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pocketcolony://func/aff?p=AF7&e=spring")));
        waitForApp(1);
        assertEquals("AF7", PocketColonyDirector.getInstance().loadInviteInfo().get("affcode"));
        Activity cover = launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN)); // not a link: invite page
        waitForApp(1);
        // A plain launch afterwards leaves the cover, which finishes.
        assertTrue(cover.isFinishing());
    }

    @Test
    public void oldAccountWithoutStarSignIsAskedForIt() throws Exception {
        // A false pk_set_starsign preference makes the game ask for the star sign after entering.
        ResourcesUtil.saveBoolPreference("pk_set_starsign", false);
        enterGameAsNewUser(unique("Sun"));
        waitForApp(5);
        assertTrue(top() instanceof SelectStarsignActivity);
        command("tap i_btn_signok");
        command("tap i_btn_positive"); // nothing is saved in this mode
        assertTrue(top() instanceof SelectStarsignActivity);
    }
}
