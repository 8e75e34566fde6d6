package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import stubserver.SocialModules;
import stubserver.StubServer;

/** A user's board, public boards, their threads and comments, my news. */
public class BoardJobsTest extends SocialTestBase {

    /** The main menu opens my board with the threads others wrote on it. */
    @Test
    public void myBoardListsThreads() throws Exception {
        StubServer.User ben = player("Ben08");
        StubServer.User ann = enter("Ann08");
        social().post(ben, ann.mid, 0, "Hello from Ben");
        String s = menu(3, 0);
        assertTrue(s, s.contains("BoardActivity"));
        assertTrue(s, s.contains("i_content TextView \"Hello from Ben\""));
        assertTrue(s, s.contains("i_nickname TextView \"Ben08\""));
    }

    /** Write a post on my board; an empty post is refused by the screen. */
    @Test
    public void writePost() throws Exception {
        StubServer.User ann = enter("Ann09");
        menu(3, 0);
        String s = run("tap i_btn_write", "type i_edit_comment \" \"", "tap i_btn_write");
        assertTrue(s, s.contains(top().getString(R.string.l_comment_err_1)));
        s = run("tap i_btn_negative", "type i_edit_comment My first post", "tap i_btn_write", "wait 3");
        assertTrue(s, s.contains("BoardActivity"));
        assertTrue(s, s.contains("i_content TextView \"My first post\""));
        SocialModules.Post p = thread(ann.mid, "My first post");
        assertEquals(ann.mid, p.mid);
    }

    /** Read a post, comment on it, report it, and the board owner deletes it. */
    @Test
    public void commentReportAndDeletePost() throws Exception {
        StubServer.User ben = player("Ben10");
        StubServer.User ann = enter("Ann10");
        SocialModules.Post p = social().post(ben, ann.mid, 0, "Ben was here");
        menu(3, 0);
        String s = run("tap \"Ben was here\"", "wait 3");
        assertTrue(s, s.contains("CommonListActivity"));
        run("tap i_btn_write_comment", "type i_edit_comment Thanks Ben", "tap i_btn_write", "wait 3");
        assertEquals("Thanks Ben", p.comments.get(0).text);
        assertEquals(ann.mid, p.comments.get(0).mid);

        s = run("tap btn_coment_report", "tap i_btn_positive", "wait 2");
        assertTrue(reported(ann, p.tno, 0));
        assertTrue(s, s.contains("BoardActivity"));

        s = run("tap \"Ben was here\"", "wait 3", "tap b_edit", "tap b_trash", "tap i_btn_positive", "wait 3");
        assertNull(social().posts.get(p.tno));
        assertTrue(s, s.contains("BoardActivity"));
        assertFalse(s, s.contains("\"Ben was here\""));
    }

    /** Browse the public boards, make one a favourite, open it and start a thread. */
    @Test
    public void publicBoardsAndNewThread() throws Exception {
        StubServer.User ann = enter("Ann11");
        menu(3, 0);
        String s = run("tap i_btn_tab_right", "wait 3");
        assertTrue(s, s.contains("i_categoryname TextView \"Talk\""));
        s = run("tap \"Talk\"");
        assertTrue(s, s.contains("\"Free talk\""));
        s = run("tap i_star", "wait 2");
        assertTrue(social().favorites.get(ann.mid).size() == 1);
        s = run("tap \"Free talk\"", "wait 3");
        assertTrue(s, s.contains("kejibanname TextView \"Free talk\""));
        s = run("tap i_btn_bottom_center", "type i_edit_comment Who likes tea?", "tap i_btn_write", "wait 3");
        assertTrue(s, s.contains("\"Who likes tea?\""));
        SocialModules.Post p = thread(0, "Who likes tea?");
        assertEquals(11, p.catid);
        assertEquals(ann.mid, p.mid);
    }

    /** Read a public thread, comment on it and report it; the writer is told of the comment. */
    @Test
    public void commentOnPublicThread() throws Exception {
        StubServer.User ben = player("Ben14");
        StubServer.User ann = enter("Ann14");
        SocialModules.Post p = social().post(ben, 0, 12, "Looking for friends");
        menu(3, 0);
        run("tap i_btn_tab_right", "wait 3", "tap \"Talk\"", "tap \"Friends wanted\"", "wait 3");
        String s = run("tap \"Looking for friends\"", "wait 3");
        assertTrue(s, s.contains("CommonListActivity"));
        run("tap i_btn_write_comment", "type i_edit_comment Me too", "tap i_btn_write", "wait 3");
        assertEquals("Me too", p.comments.get(0).text);
        assertEquals("AC", social().timeline.get(ben.mid).get(0).get("type"));
        run("tap btn_coment_report", "tap i_btn_positive", "wait 2");
        assertTrue(reported(ann, p.tno, 0));
    }

    /** My news lists a comment on my thread; tapping it opens the thread, a deleted one says so. */
    @Test
    public void myNewsOpensThread() throws Exception {
        StubServer.User ben = player("Ben15");
        StubServer.User ann = enter("Ann15");
        SocialModules.Post mine = social().post(ann, ann.mid, 0, "Ann's news");
        SocialModules.Post gone = social().post(ann, ann.mid, 0, "Soon gone");
        social().comment(ben, mine, "Nice");
        social().comment(ben, gone, "Bye");
        String s = menu(3, 1);
        assertTrue(s, s.contains("\"Ann's news\""));
        assertTrue(s, s.contains("\"Soon gone\""));
        assertTrue(s, s.contains("\"Ben15\""));
        social().posts.remove(gone.tno);
        s = run("tap \"Soon gone\"", "wait 3");
        assertTrue(s, s.contains(top().getString(R.string.m_board_deleted_thread)));
        s = run("tap i_btn_negative", "tap \"Ann's news\"", "wait 3");
        assertTrue(s, s.contains("i_content TextView \"Ann's news\""));
    }

    /** Leaving my news resets the current tab, and the collector's later call of its handler's finalize resets nothing more. */
    @Test
    public void leavingMyNewsResetsTheTabOnce() throws Exception {
        enter("Ann16");
        menu(3, 1);
        AbstractBaseListUIHandler news = ReflectionHelpers.getField(top(), "curHandler");
        PocketColonyDirector.getInstance().setCurrentTab(PC_Variables.REQ_CODE_NEWS);
        run("back", "wait 2");
        assertEquals(0, PocketColonyDirector.getInstance().getCurrentTab());
        // the collector's later call is Object's finalize, as no class of the handler declares one
        for (Class<?> c = news.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) assertNotEquals("finalize", m.getName());
        }
    }

    private static SocialModules.Post thread(int omid, String text) throws Exception {
        for (SocialModules.Post p : social().posts.values()) {
            if (p.omid == omid && text.equals(p.text)) return p;
        }
        throw new AssertionError("no thread " + text);
    }

    private static boolean reported(StubServer.User by, int tno, int cno) throws Exception {
        for (java.util.Map<String, Object> r : social().reports) {
            if (r.get("mid").equals(by.mid) && r.get("tno").equals(tno) && r.get("cno").equals(cno)) return true;
        }
        return false;
    }
}
