package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import stubserver.StubServer.User;

/** Settings and background work, from the planet a new player reaches. */
public class SettingJobsTest extends AppTestBase {

    private static User me() throws Exception {
        return server().users.get(PocketColonyDirector.getInstance().getMyMid());
    }

    /** taps the button inside a view (a menu icon's button) */
    private static boolean click(View v) {
        if (v instanceof android.widget.Button) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** the option menu (main 4), entry 2: settings */
    private static void openSettings(String nickname) throws Exception {
        enterGameAsNewUser(nickname);
        ViewGroup option = top().findViewById(R.id.i_oth_option_sub_menu);
        click(((ViewGroup) option.findViewById(R.id.i_sub_layout)).getChildAt(2));
        waitForApp(3);
    }

    private static String str(int id) {
        return top().getString(id);
    }

    /** the settings list shows its rows; a hidden row (no Facebook) stays in place */
    @Test
    public void settingsListShowsItsRows() throws Exception {
        openSettings("setA");
        String scr = screen();
        assertTrue(scr, top() instanceof CommonListActivity);
        assertTrue(scr, scr.contains("\"Event code\"") && scr.contains("\"Profile\"") && scr.contains("\"Welcome message\""));
    }

    /** nickname and profile text saved; an empty nickname is refused before any request, a taken one by the server */
    @Test
    public void editProfile() throws Exception {
        openSettings("setP");
        command("tap \"Profile\"");
        waitForApp(2);
        command("type i_edit_name   ");
        String scr = command("tap i_btn_save");
        assertTrue(scr, scr.contains(str(R.string.m_invalid_nickname)));
        command("tap i_btn_positive");
        assertEquals("setP", me().nickname);
        command("type i_edit_name setP2");
        command("type i_edit_info I grow carrots.");
        command("tap i_btn_save");
        waitForApp(2);
        scr = screen();
        assertEquals("setP2", me().nickname);
        assertEquals("I grow carrots.", me().profile);
        assertTrue(scr, scr.contains(str(R.string.l_saving_setting_data_done)));
        command("tap i_btn_positive");
        command("type i_edit_name setA");
        command("tap i_btn_save");
        waitForApp(2);
        assertEquals("setP2", me().nickname);
        assertTrue(screen().contains("already in use"));
    }

    /** the welcome message is saved and the next read shows it */
    @Test
    public void welcomeMessage() throws Exception {
        openSettings("setW");
        command("tap \"Welcome message\"");
        waitForApp(2);
        command("type i_edit_hello Welcome to my colony!");
        command("tap i_btn_save");
        waitForApp(2);
        command("tap i_btn_positive");
        command("back");
        command("tap \"Welcome message\"");
        waitForApp(2);
        assertTrue(screen(), screen().contains("i_edit_hello EditText \"Welcome to my colony!\""));
    }

    /** a welcome message that could not be read can still be written, and the screen left */
    @Test
    public void welcomeMessageAfterFailedRead() throws Exception {
        openSettings("setX");
        stubserver.StubServer s = server();
        stubserver.StubServer.Module read = module("/rpc/setting/visitmessage");
        s.on("/rpc/setting/visitmessage", c -> { throw new stubserver.StubServer.Fail(1, "Busy"); });
        try {
            command("tap \"Welcome message\"");
            waitForApp(2);
        } finally {
            s.on("/rpc/setting/visitmessage", read);
        }
        command("tap i_btn_negative");
        command("type i_edit_hello Hello!");
        command("tap i_btn_save");
        waitForApp(2);
        assertEquals("Hello!", stubserver.SettingModules.state(s, me()).visitMessage);
        command("tap i_btn_negative");
        command("back");
        assertTrue(screen(), screen().contains("\"Welcome message\""));
    }

    /** mail and password registered; a bad mail and mismatched passwords are refused first */
    @Test
    public void mailAndPassword() throws Exception {
        openSettings("setM");
        command("tap \"Account\"");
        waitForApp(2);
        command("tap i_connect_email");
        waitForApp(2);
        // save stays off while the passwords differ or the mail is not one
        command("type et_mail setm@example.com");
        command("type et_pass01 secret1");
        String scr = command("type et_pass02 secret2");
        assertTrue(scr, scr.contains("i_btn_save Button \"save\" disabled"));
        command("type et_mail not-a-mail");
        scr = command("type et_pass02 secret1");
        assertTrue(scr, scr.contains("i_btn_save Button \"save\" disabled"));
        command("type et_mail setm@example.com");
        command("tap i_btn_save");
        waitForApp(2);
        assertEquals("PC", me().idsrc);
        assertEquals("setm@example.com", me().loginid);
    }

    /** taps a settings row by its position (rows below the screen's height are not laid out) */
    private static String row(int position) {
        android.widget.ListView lv = find(top().getWindow().getDecorView(), android.widget.ListView.class);
        lv.performItemClick(null, position, position);
        waitForApp(2);
        return screen();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** an account with no login must register first; a mail account logs out to the cover */
    @Test
    public void logOut() throws Exception {
        openSettings("setL");
        jp.elbeza.minime.utility.ResourcesUtil.saveStringPreference("pk_id_source", "NR");
        String scr = row(19);
        assertTrue(scr, scr.contains("et_mail EditText") && top() instanceof CommonListActivity);
        command("type et_mail setl@example.com");
        command("type et_pass01 pass1234");
        command("type et_pass02 pass1234");
        command("tap i_btn_save");
        waitForApp(2);
        command("tap i_btn_negative");
        command("back");
        waitForApp(1);
        row(19);
        waitForApp(3);
        assertTrue(screen(), handler() instanceof jp.elbeza.minime.activity.avatar.IntroUIHandler);
        assertEquals(0, PocketColonyDirector.getInstance().getMyMid());
    }

    /** withdraw needs a reason and two confirmations; then the server no longer has the user */
    @Test
    public void withdraw() throws Exception {
        openSettings("setD");
        int mid = me().mid;
        row(17);
        command("tap l_next");
        waitForApp(2);
        String scr = command("tap l_drop");
        assertTrue(scr, scr.contains(str(R.string.l_setting_drop_no_reason)));
        command("tap i_btn_negative");
        command("type l_reason Too busy");
        command("tap l_drop");
        command("tap i_btn_positive");
        waitForApp(2);
        command("tap i_btn_positive");
        waitForApp(2);
        assertNull(server().users.get(mid));
        command("tap i_btn_negative");
        waitForApp(3);
        assertTrue(screen(), handler() instanceof jp.elbeza.minime.activity.avatar.IntroUIHandler);
    }

    /** a wrong code is refused; a right one gives its reward once */
    @Test
    public void promoCode() throws Exception {
        openSettings("setE");
        PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.eventcode = true;
        row(1);
        String[] code = { "WELC", "OMED", "ONA2", "026A" };
        for (int i = 0; i < 4; i++) command("type l_code_" + (i + 1) + " XXXX");
        command("tap i_btn_save");
        waitForApp(2);
        assertTrue(screen(), screen().contains("This code is not valid."));
        command("tap i_btn_negative");
        int dona = me().donafree;
        for (int i = 0; i < 4; i++) command("type l_code_" + (i + 1) + " " + code[i]);
        command("tap i_btn_save");
        waitForApp(2);
        assertEquals(dona + 10, me().donafree);
        command("tap i_btn_negative");
        for (int i = 0; i < 4; i++) command("type l_code_" + (i + 1) + " " + code[i]);
        command("tap i_btn_save");
        waitForApp(2);
        assertTrue(screen(), screen().contains("already been used"));
        assertEquals(dona + 10, me().donafree);
    }

    /** a push type switched off is what the next read shows; quiet hours wrap past midnight, and leaving unsaved keeps them */
    @Test
    public void pushAndQuietHours() throws Exception {
        openSettings("setN");
        row(10);
        android.widget.CheckBox first = find(top().getWindow().getDecorView(), android.widget.CheckBox.class);
        assertTrue(first.isChecked());
        first.performClick();
        waitForApp(2);
        assertEquals(false, me().push.get("p01"));
        command("back");
        row(10);
        first = find(top().getWindow().getDecorView(), android.widget.CheckBox.class);
        assertFalse(first.isChecked());
        // quiet hours: the footer row opens them; 03:00-06:00 is the default of an unset range
        top().findViewById(R.id.i_lay).performClick();
        waitForApp(2);
        String scr = screen();
        assertTrue(scr, scr.contains("i_btn_picker_top_start"));
        command("tap i_btn_picker_top_end");
        scr = command("back");
        assertTrue(scr, scr.contains(str(R.string.m_want_to_cancel_push)));
        command("tap i_btn_negative");
        assertEquals("", me().push.get("pushngstart"));
        top().findViewById(R.id.i_lay).performClick();
        waitForApp(2);
        for (int i = 0; i < 5; i++) command("tap i_btn_picker_btm_start");
        command("tap i_btn_save");
        waitForApp(2);
        assertEquals("22:00", me().push.get("pushngstart"));
        assertEquals("06:00", me().push.get("pushngend"));
    }

    /** quiet hours open only once the push settings are read, as their save sends every push type with the hours */
    @Test
    public void quietHoursAfterFailedRead() throws Exception {
        openSettings("setQ");
        stubserver.StubServer s = server();
        stubserver.StubServer.Module read = module("/rpc/setting/pushnotice");
        s.on("/rpc/setting/pushnotice", c -> { throw new stubserver.StubServer.Fail(1, "Busy"); });
        try {
            row(10);
        } finally {
            s.on("/rpc/setting/pushnotice", read);
        }
        command("tap i_btn_negative");
        top().findViewById(R.id.i_lay).performClick();
        waitForApp(2);
        String scr = screen();
        assertFalse(scr, scr.contains("i_btn_picker_top_start"));
    }

    /** the music and effect volumes are kept and shown again */
    @Test
    public void sound() throws Exception {
        openSettings("setS");
        row(9);
        ((android.widget.SeekBar) top().findViewById(R.id.i_bar_music)).setProgress(2);
        ((android.widget.SeekBar) top().findViewById(R.id.i_bar_sound)).setProgress(7);
        command("back");
        row(9);
        assertEquals(2, ((android.widget.SeekBar) top().findViewById(R.id.i_bar_music)).getProgress());
        assertEquals(7, ((android.widget.SeekBar) top().findViewById(R.id.i_bar_sound)).getProgress());
        assertEquals(2, jp.elbeza.minime.utility.SoundEffectManager.getInstance().getSoundOption().bgm_volume);
    }

    /** link Google, then Facebook; the stored token is the server's; the Facebook option row then shows and saves */
    @Test
    public void accountLinks() throws Exception {
        openSettings("setG");
        command("tap \"Account\"");
        command("tap i_connect_googleplus");
        waitForApp(2);
        command("type edit setg@gmail.com");
        command("tap button1");
        waitForApp(3);
        String scr = screen();
        assertTrue(scr, scr.contains("setg@gmail.com"));
        assertEquals("GL", me().idsrc);
        assertEquals("setg@gmail.com", me().loginid);
        assertEquals(me().token, jp.elbeza.minime.utility.ResourcesUtil.loadStringPreference(jp.elbeza.minime.common.util.CommonServiceLocator.PREF_SERVER_TOKEN));
        command("tap i_btn_negative");
        int dona = me().donafree;
        System.setProperty("stub.facebook.user", "Setg Linker"); // a Facebook account of its own, unused by other tests
        try {
            command("tap i_connect_fb");
            waitForApp(3);
        } finally {
            System.clearProperty("stub.facebook.user");
        }
        assertEquals("FB", me().idsrc);
        assertEquals(dona + 10, me().donafree);
        command("back");
        waitForApp(2);
        command("tap \"Facebook option\"");
        android.widget.CheckBox fb = top().findViewById(R.id.i_chk_fb_switch);
        assertTrue(fb.isChecked());
        fb.performClick();
        waitForApp(2);
        assertFalse(stubserver.SettingModules.state(server(), me()).fpopen);
    }

    /** after a Google link the session still signs requests: the account form loads and unlinks Google */
    @Test
    public void googleLinkThenUnlink() throws Exception {
        openSettings("setN");
        command("tap \"Account\"");
        command("tap i_connect_googleplus");
        waitForApp(2);
        command("type edit setn@gmail.com");
        command("tap button1");
        waitForApp(3);
        command("tap i_btn_negative");
        command("tap i_setting_account_reg_btn");
        waitForApp(3);
        command("tap i_btn_google_account");
        command("tap i_btn_positive");
        waitForApp(3);
        String scr = screen();
        assertTrue(scr, scr.contains(str(R.string.m_setting_account_google_out_complete)));
        assertEquals("NR", me().idsrc);
    }

    /** a user found by nickname is blocked from the search tab and unblocked from the list */
    @Test
    public void blockList() throws Exception {
        User other = stubserver.UserModules.newUser(server(), "blockee", null, null, 1, 1, "2000/01/01");
        openSettings("setB");
        command("tap \"Block list\"");
        command("tap i_btn_block_search");
        command("type i_edt_search blockee");
        ((android.widget.TextView) top().findViewById(R.id.i_edt_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitForApp(2);
        String scr = screen();
        assertTrue(scr, scr.contains("\"blockee\""));
        command("tap i_btn_plus_friend");
        waitForApp(2);
        assertTrue(stubserver.PeopleModules.of(server()).blocks(me().mid, other.mid));
        command("tap i_btn_block_list");
        waitForApp(2);
        assertTrue(screen(), screen().contains("\"blockee\""));
        command("tap i_btn_plus_friend");
        command("tap i_btn_positive");
        waitForApp(2);
        assertFalse(stubserver.PeopleModules.of(server()).blocks(me().mid, other.mid));
    }

    /** the FAQ page opens at the FAQ address, which the server stand-in serves */
    @Test
    public void faq() throws Exception {
        openSettings("setF");
        row(14);
        android.webkit.WebView wv = find(top().getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("https://localhost:18443/faq", org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
        byte[] page = new java.net.URL("https://localhost:18443/faq").openStream().readAllBytes();
        assertTrue(new String(page).contains("How do I get dona?"));
    }

    /** contact support: the category dialog, then the inquiry mail with the player's data */
    @Test
    public void inquiry() throws Exception {
        openSettings("setI");
        String scr = row(15);
        assertTrue(scr, scr.contains("MailInfoDialog"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.out;
        System.setOut(new java.io.PrintStream(out, true));
        try {
            command("tap \"Friends\"");
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains("SENDTO"));
    }

    /** a GCM intent handed to the app's push service, as the push service would start it */
    private static void gcm(android.content.Intent intent) {
        jp.elbeza.minime.GCMIntentService service = org.robolectric.Robolectric.buildService(jp.elbeza.minime.GCMIntentService.class, intent).create().get();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.google.android.gcm.GCMBaseIntentService.class, service, "onHandleIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class, intent));
        waitForApp(2);
    }

    /** a registration id from GCM is sent as the device token of the logged-in player and kept */
    @Test
    public void pushRegistration() throws Exception {
        enterGameAsNewUser("setR");
        gcm(new android.content.Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-123"));
        assertEquals("reg-123", me().deviceToken);
        assertEquals("reg-123", jp.elbeza.minime.common.util.GCMCommonIntentService.getRegistrationId());
    }

    /** a push while playing shows its message in the game; push code c.m.1 logs out through the intro to the colonian choice of a new start */
    @Test
    public void pushWhilePlaying() throws Exception {
        enterGameAsNewUser("setQ");
        gcm(new android.content.Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News").putExtra("message", "Your tree bears fruit!"));
        assertTrue(top() instanceof jp.elbeza.minime.activity.AvatarActivity);
        assertEquals("Your tree bears fruit!", ((android.widget.TextView) top().findViewById(R.id.i_txt_common_alert)).getText().toString());
        gcm(new android.content.Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("pattern", "c.m.1")
                .putExtra("title", "Logged out").putExtra("message", "Your account was used on another phone."));
        assertTrue(screen(), handler() instanceof jp.elbeza.minime.activity.avatar.SelectColonianUIHandler);
        assertEquals(0, PocketColonyDirector.getInstance().getMyMid());
    }

    /** after an in-place update a stored UCID that is the known bad one is made afresh; another is kept */
    @Test
    public void updateReceiver() throws Exception {
        jp.elbeza.minime.common.util.CommonServiceLocator loc = jp.elbeza.minime.common.util.CommonServiceLocator.getInstance();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        String bad = "JqejPFRrNSRKIJ2wD2xUpw47vjcgbE0PUPacG2hEXIU=";
        loc.getConfig().edit().putString("pk_ucid", bad).commit();
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        waitForApp(1);
        assertFalse(bad.equals(loc.getUcid()));
        loc.getConfig().edit().putString("pk_ucid", "kept").commit();
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        waitForApp(1);
        assertEquals("kept", loc.getUcid());
    }

    /** a crash caught by the Application's reporter reaches the server with its stack trace and the app's id */
    @Test
    public void crashReport() throws Exception {
        enterGameAsNewUser("setC");
        int before = stubserver.SettingModules.CRASH_REPORTS.size();
        org.acra.ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash for the report"));
        for (int i = 0; i < 10 && stubserver.SettingModules.CRASH_REPORTS.size() == before; i++) waitForApp(1);
        java.util.Map<String, Object> r = stubserver.SettingModules.CRASH_REPORTS.get(before);
        assertTrue(String.valueOf(r.get("exception")), String.valueOf(r.get("exception")).contains("crash for the report"));
        assertEquals(top().getString(R.string.APPID), r.get("appid"));
    }

    /** the engine's request reaches the server, its upload is stored, and its music request plays */
    @Test
    public void engineBridge() throws Exception {
        enterGameAsNewUser("setJ");
        command("engine request http://localhost:18080 /rpc/setting/updatevisitmessage 7 {\"message\":\"Hello_from_the_engine\"}");
        waitForApp(2);
        assertEquals("Hello_from_the_engine", stubserver.SettingModules.state(server(), me()).visitMessage);
        String path = jp.elbeza.pocketcolony.jni.JNIInterface.requestUploadRequest("PNGDATA".getBytes(), 7, me().mid, "profile");
        assertTrue(path, path.endsWith(me().mid + "_profile.png"));
        assertEquals("PNGDATA", new String(server().uploads.get(path)));
        jp.elbeza.pocketcolony.jni.JNIInterface.playBgm("bgm_main.mp3");
    }
}
