/*
 * Tests the one-to-one talk screens against the stub social server: each test creates players,
 * makes them friends where needed and seeds messages with social().send, then opens the talk list
 * with menu(3, 2) and drives it with device commands. Results are checked twice, in the screen
 * text and in the stub's shared message list, which talk filters to one pair. That list keeps
 * messages from earlier tests, so each test uses its own numbered names and looks only at its own
 * pair.
 */
package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.activity.MaintenanceActivity;

import stubserver.SocialModules;
import stubserver.StubServer;

/** The 1:1 talk list, starting a talk, sending and reading, deleting. */
public class TalkJobsTest extends SocialTestBase {

    /** The talk list shows each partner with the last message and the unread count. */
    @Test
    public void talkListShowsPartnersAndUnreadCounts() throws Exception {
        StubServer.User ben = player("Ben16");
        StubServer.User ann = enter("Ann16");
        friends(ann, ben);
        social().send(ben, ann, "Hi Ann");
        social().send(ben, ann, "Are you there?");
        // menu(3, 2) leads to OneToOneTalkActivity, as the next assert checks.
        String s = menu(3, 2);
        assertTrue(s, s.contains("OneToOneTalkActivity"));
        assertTrue(s, s.contains("\"Ben16\""));
        assertTrue(s, s.contains("\"Are you there?\""));
        // Both unread messages from Ben count, shown as "2" next to the last one's text.
        assertTrue(s, s.contains("\"2\""));
    }

    /** Pick a friend, send a message; it reaches the partner's talk. An empty message is not sent. */
    @Test
    public void startTalkWithFriendAndSend() throws Exception {
        StubServer.User ben = player("Ben17");
        StubServer.User ann = enter("Ann17");
        friends(ann, ben);
        menu(3, 2);
        String s = run("tap start_talk_button", "wait 2");
        assertTrue(s, s.contains("\"Ben17\""));
        s = run("tap start_onetoonetalk_button", "wait 2");
        assertTrue(s, s.contains("partner_name_text_view TextView \"Ben17\""));
        // Sending with the box left empty must store nothing for this pair.
        run("tap create_message_button", "tap send_button", "wait 2");
        assertTrue(talk(ann, ben).isEmpty());
        s = run("tap create_message_button", "type create_message_edit_text Tea at five?", "tap send_button", "wait 3");
        assertTrue(s, s.contains("\"Tea at five?\""));
        // The typed message is the pair's only one, sent from Ann to Ben.
        SocialModules.Message m = talk(ann, ben).get(0);
        assertEquals(ann.mid, m.from);
        assertEquals(ben.mid, m.to);
        assertEquals("Tea at five?", m.text);
    }

    /** A talk with someone who is not a friend can be read but not answered. */
    @Test
    public void notAFriendCannotBeAnswered() throws Exception {
        StubServer.User cat = player("Cat18");
        StubServer.User ann = enter("Ann18");
        social().send(cat, ann, "Hello stranger");
        menu(3, 2);
        String s = run("tap \"Cat18\"", "wait 2");
        assertTrue(s, s.contains("\"Hello stranger\""));
        s = run("tap create_message_button");
        assertTrue(s, s.contains("You can only send messages to friends."));
        // Without a friendship the compose tap only shows the notice; no send button appears and
        // the stranger's one message stays alone.
        assertFalse(s, s.contains("send_button"));
        assertEquals(1, talk(ann, cat).size());
    }

    /** Messages of one day show one date line, above the first of them. */
    @Test
    public void oneDateLinePerDay() throws Exception {
        StubServer.User ben = player("Ben20");
        StubServer.User ann = enter("Ann20");
        friends(ann, ben);
        social().send(ben, ann, "Morning");
        social().send(ben, ann, "Lunch?");
        menu(3, 2);
        String s = run("tap \"Ben20\"", "wait 2");
        assertTrue(s, s.contains("\"Lunch?\""));
        // Splitting at the id gives one piece more than its count, so two messages on one day give
        // two pieces and one date line.
        assertEquals(s, 1, s.split("datetime_text_view").length - 1);
    }

    /** From the talk: coming back to it while the server is in maintenance opens the notice. */
    @Test
    public void returningToTalkChecksMaintenance() throws Exception {
        enter("Ann21");
        menu(3, 2);
        server().maintenance.put("success", true);
        // Maintenance is switched off in finally so a failed assert does not leave later tests in
        // maintenance.
        try {
            ReflectionHelpers.callInstanceMethod(top(), "onRestart");
            waitForApp(5);
            assertTrue(top() instanceof MaintenanceActivity);
        } finally {
            server().maintenance.put("success", false);
        }
    }

    /** A long press deletes one message for me; edit mode deletes the whole talk. */
    @Test
    public void deleteMessageAndTalk() throws Exception {
        StubServer.User ben = player("Ben19");
        StubServer.User ann = enter("Ann19");
        friends(ann, ben);
        social().send(ben, ann, "First");
        SocialModules.Message second = social().send(ann, ben, "Second");
        menu(3, 2);
        run("tap \"Ben19\"", "wait 2");
        // The message row is found by its exact text and long-pressed to open the delete dialog.
        View v = find(top().getWindow().getDecorView(), "Second");
        v.performLongClick();
        String s = run("wait 1");
        assertTrue(s, s.contains("-- dialog"));
        run("tap \"" + top().getString(R.string.l_common_remove_confirm) + "\"", "wait 1");
        s = run("tap " + positiveButton(), "wait 3");
        // Deleting one's own message sets only the sender's flag; Ben's copy stays.
        assertTrue(second.delFrom);
        assertFalse(second.delTo);
        assertFalse(s, s.contains("\"Second\""));
        assertTrue(s, s.contains("\"First\""));

        run("tap back_button", "wait 2", "tap edit_button", "tap delete_button");
        run("tap " + positiveButton(), "wait 3");
        for (SocialModules.Message m : talk(ann, ben)) {
            // Deleting the whole talk hides each message on Ann's side: delFrom where she sent it,
            // delTo where she received it.
            assertTrue(m.from == ann.mid ? m.delFrom : m.delTo);
        }
        assertFalse(screen(), screen().contains("\"Ben19\""));
    }

    /** the messages between the two */
    private static java.util.List<SocialModules.Message> talk(StubServer.User a, StubServer.User b) throws Exception {
        // Both directions are kept, in the order of the shared list, so get(0) is the oldest
        // message of the pair.
        java.util.List<SocialModules.Message> l = new java.util.ArrayList<>();
        for (SocialModules.Message m : social().messages) {
            if ((m.from == a.mid && m.to == b.mid) || (m.from == b.mid && m.to == a.mid)) l.add(m);
        }
        return l;
    }

    private static String positiveButton() {
        // A platform alert dialog names its positive button button1; the app's own dialogs use
        // i_btn_positive.
        return screen().contains("button1") ? "button1" : "i_btn_positive";
    }

    private static View find(View v, String text) {
        // Depth first in child order: the first TextView whose whole text equals the given text
        // wins; null when none does.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
