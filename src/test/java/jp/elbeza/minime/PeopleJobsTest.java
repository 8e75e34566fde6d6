/*
 * Drives the app through text commands such as tap, type and wait, then checks both the screen
 * text that run returns and the friend records the server keeps. Each test first calls enter to
 * become a fresh player, seeds requests, presents, visits or blocks straight into people(), then
 * works the screens and reads people() and user() again to see what the app sent. rikusProfile
 * chains friendsList, a name search and profileLoaded, so it needs the player already on its
 * planet. The seeded players' mids serve as keys on both sides.
 */
package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import android.content.Intent;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.FriendInviteActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import stubserver.PeopleModules;
import stubserver.PeopleModules.People;
import stubserver.StubServer.User;

/**
 * Profiles, friends, rankings, dona presents, invites, visitors, medals,
 * through the device from the planet a fresh player reaches. The seeded players Momo (90001),
 * Riku (90002), Sora (90003) and Hana (90004) are the others.
 */
public class PeopleJobsTest extends AppTestBase {

    /**
     * Mids of the seeded players, used as keys into server().users and the People relations.
     */
    static final int MOMO = 90001, RIKU = 90002, SORA = 90003, HANA = 90004;
    /**
     * Only ever grows and is shared by all tests in the class, so every enter gets a name no
     * earlier test used: People1, People2 and so on.
     */
    static int names;

    /** a fresh player on its planet; returns its mid */
    static int enter() throws Exception {
        enterGameAsNewUser("People" + (++names));
        // The mid is read from the app's director after entering, so it is the id the app itself
        // sends, which the tests then use as the server key.
        return PocketColonyDirector.getInstance().getMyMid();
    }

    static People people() throws Exception {
        return PeopleModules.of(server());
    }

    static User user(int mid) throws Exception {
        // Tests read donafree through this before and after an action and compare the two.
        return server().users.get(mid);
    }

    /** runs the commands and returns the last screen */
    static String run(String... lines) {
        // Starts as null, so run with no commands returns null; screens before the last one are
        // discarded.
        String s = null;
        for (String line : lines) {
            s = command(line);
        }
        return s;
    }

    /** what the engine reports once the profile's tree thumbnail is downloaded: the profile opens */
    static String profileLoaded() throws Exception {
        // getDeclaredMethod sees only methods declared on AbsoluteActivity itself, with exactly
        // these parameter types, and setAccessible lets a non-public one be called.
        Method m = AbsoluteActivity.class.getDeclaredMethod("onRequestUiAction", ALSL_ACTION_ID.class, Object[].class);
        m.setAccessible(true);
        // Sends the download-complete action with an empty argument array to the top activity; the
        // profile dialog only opens on this action.
        m.invoke(top(), ALSL_ACTION_ID.ON_PROFILE_DOWNLOAD_COMPLETE, new Object[0]);
        // Gives the app a second to show the dialog before screen takes its snapshot.
        waitForApp(1);
        return screen();
    }

    static String friendsList() {
        // Third main tab, fifth entry of its submenu, then two seconds for the list to load.
        return run("tap 3", "tap i_sub_layout/4", "wait 2");
    }

    /** search Riku by name, open the profile */
    static String rikusProfile() throws Exception {
        friendsList();
        // Tapping the thumbnail only starts the profile; profileLoaded below is what makes it
        // appear.
        run("tap i_btn_search_list", "type i_edt_search rik\\n", "wait 2", "tap i_img_profile", "wait 2");
        return profileLoaded();
    }

    @Test
    public void profileOfAUserFromTheList() throws Exception {
        enter();
        String s = rikusProfile();
        assertTrue(s, s.contains("dialog jp.elbeza.minime.activity.dialog.ProfileDialog"));
        assertTrue(s, s.contains("i_txt_name TextView \"Riku\""));
        assertTrue(s, s.contains("\"Code: SEED2\""));
        assertTrue(s, s.contains("\"Hello, I am Riku.\""));
    }

    @Test
    public void friendRequestWithAMessage() throws Exception {
        int me = enter();
        rikusProfile();
        // Writing with an empty input has to raise the prompt before any request is sent.
        String s = run("tap i_btn_left", "tap i_btn_write");
        assertTrue(s, s.contains("\"Please enter a message.\""));
        s = run("tap i_btn_negative", "type i_edt_input Hi Riku!", "tap i_btn_write", "tap i_btn_positive", "wait 2");
        assertTrue(s, s.contains("\"Your friend request was sent.\""));
        assertEquals("Hi Riku!", people().request(me, RIKU).message);
        // Checked from Riku's side: the sender appears there as a follower.
        assertEquals("follower", people().status(RIKU, me));
    }

    @Test
    public void blockAndUnblock() throws Exception {
        int me = enter();
        // An incoming request from Riku is seeded so the test can show that a block removes it.
        people().requests.add(new PeopleModules.Request(RIKU, me, "", System.currentTimeMillis()));
        rikusProfile();
        String s = run("tap btn_block");
        // Either the confirm text or Riku's name is accepted as the shown screen.
        assertTrue(s, s.contains("\"Block user?\"") || s.contains("Riku"));
        s = run("tap i_btn_positive", "wait 2");
        assertTrue(people().blocks(me, RIKU));
        assertNull("a block ends the request", people().request(RIKU, me));
        assertTrue(s, s.contains("Riku"));
        // the blocked user is hidden from the search
        s = run("tap i_btn_negative", "wait 2", "type i_edt_search rik\\n", "wait 2");
        // A hidden user would show up as a nickname row, so that row must be absent.
        assertFalse(s, s.contains("i_txt_nickname TextView \"Riku\""));
        // unblock from the profile, as a board or a talk opens it
        ((AbsoluteActivity) top()).fetchAndOpenProfileDialog(RIKU, false);
        waitForApp(2);
        profileLoaded();
        // The same block button now undoes the block after a second confirm.
        run("tap btn_block", "tap i_btn_positive", "wait 2");
        assertFalse(people().blocks(me, RIKU));
    }

    @Test
    public void friendsListAcceptRejectRemove() throws Exception {
        int me = enter();
        long now = System.currentTimeMillis();
        // 86,400,000 ms is one day, so this friendship starts three days back (259,200,000 ms).
        people().makeFriends(me, SORA, now - 3 * 86400000L);
        people().requests.add(new PeopleModules.Request(MOMO, me, "Be my friend!", now));
        String s = friendsList();
        assertTrue(s, s.contains("\"Friend requests (1)\""));
        assertTrue(s, s.contains("\"Be my friend!\""));
        assertTrue(s, s.contains("\"Sora\""));
        // accept: both are friends, Momo moves to the new friends
        s = run("tap i_btn_plus_friend", "wait 2");
        assertTrue(people().areFriends(me, MOMO) && people().areFriends(MOMO, me));
        assertTrue(s, s.contains("\"Momo\""));
        assertFalse(s, s.contains("Friend requests (1)"));
        // reject Hana's request
        people().requests.add(new PeopleModules.Request(HANA, me, "", now));
        // Switching to search and back reloads the list so the newly seeded request from Hana
        // shows.
        s = run("tap i_btn_search_list", "tap i_btn_friends_list", "wait 2");
        assertTrue(s, s.contains("\"Hana\""));
        s = run("tap i_btn_minus_friend", "tap i_btn_positive", "wait 2");
        assertTrue(s, s.contains("\"The friend request was declined.\"") || s.contains("reject"));
        // A declined request leaves the relation from me to Hana as suspend.
        assertEquals("suspend", people().status(me, HANA));
        // remove a friend
        run("tap i_btn_negative", "wait 2", "tap i_btn_minus_friend", "tap i_btn_positive", "wait 2");
        // Sora and Momo were friends; removing one leaves 2 − 1 = 1.
        assertEquals(1, people().friendsOf(me).size());
    }

    @Test
    public void cancelASentRequestFromTheProfile() throws Exception {
        int me = enter();
        // An outgoing request me to Riku is seeded, so the left profile button now cancels it.
        people().requests.add(new PeopleModules.Request(me, RIKU, "hi", System.currentTimeMillis()));
        rikusProfile();
        String s = run("tap i_btn_left", "wait 2");
        assertNull(people().request(me, RIKU));
        assertTrue(s, s.contains("dialog jp.elbeza.minime.activity.dialog.NotificationDialog"));
    }

    @Test
    public void searchByCodeAndMistakes() throws Exception {
        enter();
        friendsList();
        // The second radio switches to code search; two characters, SE, are too few and raise a
        // notice.
        String s = run("tap i_btn_search_list", "tap i_btn_option", "tap i_rdo_2", "type i_mycode_search SE\\n");
        assertTrue("a code needs 3 characters: " + s, s.contains("dialog jp.elbeza.minime.activity.dialog.NotificationDialog"));
        // Typed in lower case, the code still finds Hana.
        s = run("tap i_btn_negative", "type i_mycode_search seed4\\n", "wait 2");
        assertTrue(s, s.contains("\"Hana\""));
        // Back to name search with a name that matches nobody, so Hana's row must go.
        s = run("tap i_btn_option", "tap i_rdo_1", "type i_edt_search nobody\\n", "wait 2");
        assertFalse(s, s.contains("\"Hana\""));
    }

    @Test
    public void pickAFriend() throws Exception {
        int me = enter();
        people().makeFriends(me, SORA, System.currentTimeMillis());
        // Opens the friends-only list as a picker for the present message screen, started for a
        // result with request code 1.
        Intent i = new Intent().putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST).putExtra("ba_result", true)
                .putExtra("screenid", AbstractBaseListUIHandler.ListId.PRESENT_MSG);
        top().startActivityForResult(i.setClass(top(), CommonListActivity.class), 1);
        String s = run("wait 2");
        assertTrue(s, s.contains("\"Sora\""));
        s = run("tap \"Sora\"", "wait 1");
        // Picking a row closes the list, so it is no longer the top screen.
        assertFalse(s, s.startsWith("== jp.elbeza.minime.activity.CommonListActivity"));
    }

    @Test
    public void weeklyRankingSendAndReceiveDona() throws Exception {
        int me = enter();
        long now = System.currentTimeMillis();
        people().makeFriends(me, MOMO, now - 86400000L * 3);
        // A present from Momo, one second old and not yet accepted, waits for me.
        people().presents.add(new PeopleModules.Present(MOMO, me, now - 1000));
        // Both balances are saved so the test can check who paid and who received.
        int dona = user(me).donafree, momo = user(MOMO).donafree;
        String s = run("tap 3", "tap i_sub_layout/3", "wait 2");
        assertTrue(s, s.contains("\"Momo\"") && s.contains("\"Dona you can send: 5\""));
        s = run("tap i_btn_send_dona", "tap i_btn_positive", "wait 2");
        assertTrue(s, s.contains("\"Dona you can send: 4\""));
        // Sending one present costs PRESENT_DONA and the sendable count goes from 5 to 4.
        assertEquals(dona - PeopleModules.PRESENT_DONA, user(me).donafree);
        // a second present to Momo today is refused by the screen
        s = run("tap i_btn_send_dona");
        assertTrue(s, s.contains("\"You already sent dona to this friend.\""));
        // Momo's present waits; receive all
        s = run("tap i_btn_negative", "tap i_btn_receive_dona", "wait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.sub.ReceiveFriendDonaActivity") && s.contains("\"Momo\""));
        s = run("tap i_btn_receive_all", "wait 2");
        assertTrue(s, s.contains("\"You received all the dona.\""));
        // Receiving Momo's present gives the spent amount back: dona − PRESENT_DONA + PRESENT_DONA
        // = dona.
        assertEquals(dona, user(me).donafree);
        s = run("tap i_btn_negative", "tap i_btn_receive_all", "wait 2");
        // The present was taken, so a second receive all fails.
        assertTrue("nothing left to receive: " + s, s.contains("\"Could not receive the dona.\""));
        // Momo's side: the present waits there
        people().presents.stream().filter(p -> p.to == MOMO).forEach(p -> assertFalse(p.accepted));
        assertEquals(momo, user(MOMO).donafree);
    }

    @Test
    public void inviteFacebookFriends() throws Exception {
        int me = enter();
        // The fb_id preference is saved before the screen starts.
        jp.elbeza.minime.utility.ResourcesUtil.saveStringPreference("fb_id", "100000000000001");
        // computeIfAbsent creates my friend map on first use; LinkedHashMap keeps the order
        // friends were added.
        people().fbFriends.computeIfAbsent(me, k -> new java.util.LinkedHashMap<>()).put("100000000000777", "Aoi Sato");
        int dona = user(me).donafree;
        // the dona shop's Facebook banner opens this screen (the friends list keeps its button hidden)
        launch(jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging.class, new Intent());
        String s = run("wait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging") && s.contains("Aoi Sato"));
        s = run("tap \"Aoi Sato\"", "tap i_btn_fb_invite", "tap \"Send\"", "wait 2");
        // getOrDefault with an empty map makes a missing entry fail the assertion instead of
        // throwing.
        assertTrue(people().fbInvited.getOrDefault(me, java.util.Map.of()).containsKey("100000000000777"));
        assertEquals(dona + PeopleModules.FB_INVITE_DONA, user(me).donafree);
    }

    @Test
    public void inviteWithMyCode() throws Exception {
        int me = enter();
        int dona = user(me).donafree;
        launch(FriendInviteActivity.class, new Intent());
        String s = run("wait 2", "tap i_btn_notice");
        // The notice shows my own invite code.
        assertTrue(s, s.contains(user(me).invitecode));
        s = run("tap i_btn_negative", "tap i_btn_review_invite");
        assertTrue(s, s.contains("dialog jp.elbeza.minime.activity.dialog.InviteReviewDialog"));
        assertTrue(s, s.contains(user(me).invitecode));
        // the review: the code is copied, then the store opens and the reward is asked for once
        s = run("tap i_btn_positive", "tap \"Go to Google Play\"", "wait 2");
        // The review reward is paid once, and the reviewed set for me records entry 0.
        assertEquals(dona + PeopleModules.REVIEW_DONA, user(me).donafree);
        assertTrue(people().reviewed.get(me).contains(0));
        // the mail invite asks how to send
        s = run("back", "wait 1", "tap i_btn_mail_invite");
        assertTrue(s, s.contains("dialog jp.elbeza.minime.activity.dialog.NotificationVariableDialog"));
    }

    @Test
    public void visitorsAndTheirRanking() throws Exception {
        int me = enter();
        long now = System.currentTimeMillis();
        // Two visits today from different players, five and three seconds ago.
        people().visits.add(new PeopleModules.Visit(RIKU, me, 0, now - 5000));
        people().visits.add(new PeopleModules.Visit(MOMO, me, 0, now - 3000));
        String s = run("tap i_btn_visitlist", "wait 2");
        // The count covers both visits; Momo's row is checked by name.
        assertTrue(s, s.contains("\"Visitors today: 2\"") && s.contains("\"Momo\"") && s.contains("\"visited your planet\""));
        // First main tab, fourth entry: the visitor ranking counts the same two visits.
        s = run("back", "wait 1", "tap 0", "tap i_sub_layout/3", "wait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.VisitorRankingActivity") && s.contains("\"2 visitors\""));
    }

    @Test
    public void myMedals() throws Exception {
        int me = enter();
        people().makeFriends(me, SORA, System.currentTimeMillis());
        String s = run("tap 1", "tap i_sub_layout/3", "wait 2");
        assertTrue(s, s.contains("tvmedal TextView \"Friends\""));
        // One friend gives a count of 1 on the Friends medal.
        assertTrue(s, s.contains("tvmedalcnt TextView \"1\""));
    }

    @Test
    public void postAScreenshotToFacebook() throws Exception {
        enter();
        // An empty 640×960 bitmap turned into PNG bytes; PNG is lossless, so the quality of 100
        // changes nothing.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(640, 960, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // what the engine hands back after JNIInterface.takeScreenshot
        jp.elbeza.pocketcolony.jni.JNIInterface.ByteBufferFromJNI(bytes, bytes.length, 640, 960,
                jp.elbeza.pocketcolony.jni.JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE.ordinal());
        // The screenshot bytes open the Facebook post screen.
        String s = run("wait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.PostFBScreenshotOldAPIActivity"));
        // the first share signs in and asks for the publish permission, the second posts
        run("type txt_input My planet!", "tap btn_shareFB", "tap i_btn_positive", "wait 2");
        // The second share posts, which the toast below confirms.
        s = run("tap btn_shareFB", "tap i_btn_positive", "wait 2");
        assertEquals("Successfully shared!!!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** visiting a planet records the visit; a blocked visitor is hidden from the owner's list */
    @Test
    public void visitsAreRecordedAndBlocksHideVisitors() throws Exception {
        int me = enter();
        people().blocks.computeIfAbsent(me, k -> new java.util.HashSet<>()).add(HANA);
        people().visits.add(new PeopleModules.Visit(HANA, me, 0, System.currentTimeMillis()));
        ((jp.elbeza.minime.activity.IAbsoluteActivity) top()).loadToMoveToPlanet(RIKU, "Riku");
        // Moving to another planet takes longer, so five seconds are allowed.
        waitForApp(5);
        // Landing on Riku's planet records a visit from me to Riku.
        assertTrue(people().visits.stream().anyMatch(v -> v.visitor == me && v.owner == RIKU));
        // Sora's visit is added only now; going home below reloads my visitor list.
        people().visits.add(new PeopleModules.Visit(SORA, me, 0, System.currentTimeMillis()));
        ((jp.elbeza.minime.activity.IAbsoluteActivity) top()).loadToMoveToPlanet(me, "me");
        waitForApp(5);
        String s = run("tap i_btn_visitlist", "wait 2");
        assertTrue(s, s.contains("\"Sora\""));
        // Sora is listed and Hana stays hidden, so the block filters the list.
        assertFalse(s, s.contains("\"Hana\""));
    }

    /** the rules the friend modules keep: blocks, the friend limit, an empty search, one present a day */
    @Test
    public void friendRulesOnTheServer() throws Exception {
        int me = enter();
        People p = people();
        // Hana, not me, holds this block, the reverse of the previous test.
        p.blocks.computeIfAbsent(HANA, k -> new java.util.HashSet<>()).add(me);
        // Leaves an AbsoluteActivity on top so the cast below succeeds.
        rikusProfile();
        // Hana blocked me: a request to her is refused with the server's message
        ((AbsoluteActivity) top()).fetchAndOpenProfileDialog(HANA, false);
        waitForApp(2);
        profileLoaded();
        String s = run("tap i_btn_left", "type i_edt_input hello", "tap i_btn_write", "tap i_btn_positive", "wait 2");
        assertTrue(s, s.contains("You cannot send a request to Hana."));
        // A refused request leaves no record.
        assertNull(p.request(me, HANA));
        // the friend limit
        for (int i = 0; i < PeopleModules.FRIEND_LIMIT; i++) p.friendsOf(me).put(-1 - i, 0L);
        // Closes the error notice and backs out of Hana's profile before Sora's opens.
        run("tap i_btn_negative", "back", "wait 1");
        ((AbsoluteActivity) top()).fetchAndOpenProfileDialog(SORA, false);
        waitForApp(2);
        profileLoaded();
        s = run("tap i_btn_left", "type i_edt_input hello", "tap i_btn_write", "tap i_btn_positive", "wait 2");
        // The refusal message quotes the limit itself.
        assertTrue(s, s.contains("You already have " + PeopleModules.FRIEND_LIMIT + " friends."));
        assertNull(p.request(me, SORA));
    }
}
