package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.service.social.MyBbsM;
import jp.elbeza.minime.service.social.MyBbsThread;
import stubserver.PeopleModules;
import stubserver.SocialModules;
import stubserver.StubServer;

/** The rules the board, talk and gift jobs rest on: paging, who may delete, empty text, refusals. */
public class SocialRulesTest extends SocialTestBase {

    /** the app's request, sent from the signed-in app; returns the server's answer */
    private static JsonResultModel call(PocketColonyThread t) {
        // A one-slot array holds the answer, because the lambda can only write through an
        // effectively final holder.
        JsonResultModel[] out = new JsonResultModel[1];
        t.setCompleteListener(r -> out[0] = r);
        // run() executes the request on the calling thread rather than starting it, so the answer
        // is expected by the time it returns; assertNotNull fails the test if the listener was
        // never called.
        t.run();
        assertNotNull(out[0]);
        return out[0];
    }

    /** A board lists 10 threads a page, newest first, with a loader row while more remain. */
    @Test
    public void boardPaging() throws Exception {
        StubServer.User ann = enter("AnnP");
        // Twelve posts on Ann's own board, written in order, so "Post 12" is the newest.
        for (int i = 1; i <= 12; i++) social().post(ann, ann.mid, 0, "Post " + i);
        menu(3, 0);
        ListView list = ((PullToRefreshListView) top().findViewById(R.id.i_lst_main_list)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        List<MyBbsM.Thread> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Only thread rows are kept: 10 threads (Post 12 down to Post 3) plus the loader row
            // make the 11 asserted.
            if (a.getItem(i) instanceof MyBbsM.Thread) rows.add((MyBbsM.Thread) a.getItem(i));
        }
        assertEquals(11, rows.size());
        assertEquals("Post 12", rows.get(0).btx);
        assertEquals("Post 3", rows.get(9).btx);
        assertTrue(rows.get(10).ui_loader);
        MyBbsThread next = new MyBbsThread("/rpc/social/mybbs/thread/list");
        next.addParam("omid", ann.mid);
        next.addParam("rowcnt", 10);
        // Asks for the next page directly: rowno 10 skips the ten rows already shown, leaving Post
        // 2 and Post 1.
        next.addParam("rowno", 10);
        next.addParam("order", "desc");
        MyBbsM.ThreadList page = (MyBbsM.ThreadList) call(next).getResultData();
        assertEquals(2, page.threadList.size());
        assertEquals("Post 1", page.threadList.get(1).btx);
        assertEquals(0, page.rowno);
    }

    /** Only a comment's writer, the thread's writer or the board's owner deletes a comment; blank text is refused. */
    @Test
    public void deletingOthersCommentsAndBlankText() throws Exception {
        StubServer.User ben = player("BenR"), cat = player("CatR");
        StubServer.User ann = enter("AnnR");
        // Ben writes on Cat's board and Cat replies, so signed-in Ann is neither the comment's
        // writer, the thread's writer nor the board's owner; each delete below must be refused.
        SocialModules.Post p = social().post(ben, cat.mid, 0, "Ben on Cat's board");
        SocialModules.Comment k = social().comment(cat, p, "Cat's reply");
        MyBbsThread del = new MyBbsThread("/rpc/social/mybbs/comment/delete");
        del.addParam("omid", cat.mid);
        del.addParam("cno", k.cno);
        del.addParam("tno", p.tno);
        assertFalse(call(del).success);
        assertTrue(p.comments.contains(k));

        MyBbsThread blank = new MyBbsThread("/rpc/social/mybbs/comment/add");
        blank.addParam("omid", cat.mid);
        blank.addParam("tno", p.tno);
        // Whitespace-only text counts as blank, so the comment count must stay at 1.
        blank.addParam("text", "   ");
        assertFalse(call(blank).success);
        assertEquals(1, p.comments.size());

        MyBbsThread delThread = new MyBbsThread("/rpc/social/mybbs/thread/delete");
        delThread.addParam("omid", cat.mid);
        delThread.addParam("tno", p.tno);
        assertFalse(call(delThread).success);
        assertTrue(social().posts.containsKey(p.tno));

        // The thread is removed first, so the report points at a thread that no longer exists and
        // must be refused without storing a report by Ann.
        social().posts.remove(p.tno);
        BbsThread report = new BbsThread("/rpc/social/notify");
        report.addParam("tno", p.tno);
        report.addParam("cno", "");
        report.addParam("order", "M");
        assertFalse(call(report).success);
        assertEquals(0, reports(ann));
    }

    private static int reports(StubServer.User by) throws Exception {
        int n = 0;
        for (java.util.Map<String, Object> r : social().reports) if (r.get("mid").equals(by.mid)) n++;
        return n;
    }

    /** A message to someone who blocks me is refused; a talk deleted by one side stays with the other. */
    @Test
    public void blockedTalkAndOneSidedDelete() throws Exception {
        StubServer.User ben = player("BenB");
        StubServer.User ann = enter("AnnB");
        friends(ann, ben);
        SocialModules.Message m = social().send(ben, ann, "Before the block");
        // The block set is keyed by the blocker: Ben blocks Ann, and the set is created on first
        // use.
        PeopleModules.of(server()).blocks.computeIfAbsent(ben.mid, x -> new java.util.HashSet<>()).add(ann.mid);
        menu(3, 2);
        String s = run("tap \"BenB\"", "wait 3", "tap create_message_button");
        assertTrue(s, s.contains(top().getString(R.string.onetoonetalk_fail_message_sent_coz_blocked)));
        // Ann deletes the talk from her side; being the receiver, only delTo is set, and Ben's
        // copy (delFrom) stays.
        s = run("tap back_button", "wait 2", "tap edit_button", "tap delete_button", "tap button1", "wait 3");
        assertTrue(m.delTo);
        assertFalse(m.delFrom);
    }

    /** A present needs enough dona when bought, and an owned item when given; nothing moves otherwise. */
    @Test
    public void presentRefusals() throws Exception {
        StubServer.User ben = player("BenG");
        StubServer.User ann = enter("AnnG");
        int gifts = social().gifts.size();
        // Five dona in all, too few for the bought present, so the first request fails and
        // donafree stays 5.
        ann.donafree = 5;
        ann.donapay = 0;
        JsonResultModel[] r = new JsonResultModel[1];
        PresentThread.doPresentBuyAndPresent(ben.mid, "hi", PresentThread.ItemKind.USER_ITEM, List.of(1001), x -> r[0] = x);
        // The present calls answer on the app's side, so the test waits before reading r[0], which
        // each call overwrites.
        waitForApp(3);
        assertFalse(r[0].success);
        assertEquals(5, ann.donafree);
        PresentThread.doPresentMyItem(ben.mid, "hi", PresentThread.ItemKind.USER_ITEM, List.of(1002), x -> r[0] = x);
        waitForApp(3);
        assertFalse(r[0].success);
        // Owning one U1002 lets the same gift succeed: Ann's count goes from 1 to 0, Ben's to 1,
        // and one gift is added.
        ann.items.put("U1002", 1);
        PresentThread.doPresentMyItem(ben.mid, "hi", PresentThread.ItemKind.USER_ITEM, List.of(1002), x -> r[0] = x);
        waitForApp(3);
        assertTrue(r[0].success);
        assertEquals(Integer.valueOf(0), ann.items.get("U1002"));
        assertEquals(Integer.valueOf(1), ben.items.get("U1002"));
        assertEquals(gifts + 1, social().gifts.size());
    }
}
