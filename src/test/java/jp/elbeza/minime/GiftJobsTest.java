/*
 * Runs the app's gift flows end to end against the stub server. Each test makes one user with
 * player and one with enter, then drives the app by sending engine callbacks and taps through run.
 * Afterwards it checks the server-side state: dona, items, tree food and the social module's gift
 * list. The gift helper finds a recorded gift by sender and receiver mid, so each test gives at
 * most one gift per pair that it reads back.
 */
package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import stubserver.SocialModules;
import stubserver.StubServer;

/** Giving items, free presents, my gift box, one gift. */
public class GiftJobsTest extends SocialTestBase {

    /** opens the gift box as the planet's post box does (the engine's outlook "open_post") */
    private static String openGiftBox() {
        // The action id is sent as the enum's ordinal, so the number follows the declaration order
        // of ALSL_ACTION_ID. run takes several device commands, runs them in order and returns the
        // screen after the last.
        return run("engine onLayerActionFromJNI {\"sender\":\"outlook\",\"command\":\"open_post\"} "
                + ColonyInterfaceDef.ALSL_ACTION_ID.ON_OUTLOOK_OPEN_COMMAND.ordinal() + " 0", "wait 3");
    }

    /** the engine's answer that the thumbnails are downloaded */
    private static String downloaded() {
        return run("engine onLayerActionFromJNI \"\" " + ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_COMPLETE.ordinal() + " 0", "wait 2");
    }

    /** Buy an item in the shop as a present: the receiver is required, then dona pays and the friend gets it. */
    @Test
    public void buyAndGiveItem() throws Exception {
        StubServer.User ben = player("Ben01");
        StubServer.User ann = enter("Ann01");
        friends(ann, ben);
        // Both dona pools are summed because only the total is checked, and it must drop by the
        // price of 30 whichever pool pays.
        int dona = ann.donafree + ann.donapay;
        // The engine's payload for the present view: one item of kind U, number 1001, priced at
        // 30.
        String item = "{\"itemkind\":\"U\",\"items\":[{\"fname\":\"1001_tshirt\",\"itemno\":1001,\"itemtype\":\"tshirt\","
                + "\"itemname\":\"Blue_T-shirt\",\"gumball\":false,\"price\":30}]}";
        String s = run("engine onLayerActionFromJNI " + item + " " + ColonyInterfaceDef.ALSL_ACTION_ID.ON_OPEN_PRESENT_VIEW.ordinal() + " 0", "wait 3");
        assertTrue(s, s.contains("i_txt_item_name TextView \"Blue_T-shirt\""));
        // The second buy tap comes before any receiver is picked, so the app must answer with the
        // prompt asking for a receiver, not send anything.
        s = run("tap i_btn_confirm", "tap i_btn_buy", "wait 3", "tap i_btn_buy");
        assertTrue(s, s.contains(top().getString(R.string.m_input_receiver)));
        run("tap i_btn_negative", "tap i_txt_receivers", "wait 3", "tap \"Ben01\"", "wait 3");
        s = run("type i_edt_message Enjoy", "tap i_btn_buy", "tap i_btn_positive", "wait 3");
        assertTrue(s, s.contains(top().getString(R.string.m_gift_sent)));
        assertEquals(dona - 30, ann.donafree + ann.donapay);
        // Server items are keyed by kind followed by number, here "U" and 1001.
        assertEquals(Integer.valueOf(1), ben.items.get("U1001"));
        SocialModules.Gift g = gift(ann, ben);
        assertEquals("Enjoy", g.message);
        assertEquals(1001, g.itemno);
    }

    /** Give harvested tree food to a helper for free: the food leaves my tree. */
    @Test
    public void giveTreeFoodToHelper() throws Exception {
        StubServer.User ben = player("Ben02");
        StubServer.User ann = enter("Ann02");
        ann.tree.put("foodcnt", 3);
        // The server's helped method is called by reflection so that the planet module records Ben
        // as a helper of Ann before the tree food is offered.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(stubserver.PlanetModules.class, "helped",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(StubServer.class, server()),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(StubServer.User.class, ben),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(StubServer.User.class, ann));
        // After the present start, the app waits for the engine's crop-adapt completion before the
        // item dialog appears.
        String s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":2}} " + ColonyInterfaceDef.ALSL_ACTION_ID.ON_PLANET_PRESENT_START.ordinal() + " 0",
                "wait 2", "engine onLayerActionFromJNI \"\" " + ColonyInterfaceDef.ALSL_ACTION_ID.ON_CROP_ADAPT_COMPLETE.ordinal() + " 0", "wait 3");
        assertTrue(s, s.contains("i_txt_item_name TextView \"Apple\""));
        run("tap i_btn_buy", "wait 3", "tap i_txt_receivers", "wait 3", "tap \"Ben02\"", "wait 3");
        s = run("tap i_btn_buy", "tap i_btn_positive", "wait 3");
        assertTrue(s, s.contains(top().getString(R.string.m_gift_sent)));
        // Three foods on the tree minus the two given leaves one, and the gift records a count of
        // two.
        assertEquals(1, ((Number) ann.tree.get("foodcnt")).intValue());
        assertEquals(2, gift(ann, ben).count);
    }

    /**
     * Returns the first gift in list order whose sender and receiver mids both match, and fails
     * the test with an AssertionError when there is none.
     */
    private static SocialModules.Gift gift(StubServer.User from, StubServer.User to) throws Exception {
        for (SocialModules.Gift g : social().gifts) {
            if (g.from == from.mid && g.to == to.mid) return g;
        }
        throw new AssertionError("no gift");
    }

    /** The gift box lists received gifts, each once in a row a swipe reaches, and the sent tab what I gave. */
    @Test
    public void giftBoxListsReceivedAndSent() throws Exception {
        StubServer.User ben = player("Ben03");
        StubServer.User ann = enter("Ann03");
        social().give(ben, ann, "U", "tshirt", 1001, "Blue T-shirt", 1, "For you");
        social().give(ben, ann, "U", "skirt", 1002, "Red skirt", 1, "And this");
        social().give(ann, ben, "R", "chair", 3001, "Wood chair", 1, "Thanks");
        String s = openGiftBox();
        assertTrue(s, s.contains("CommonListActivity"));
        s = downloaded();
        assertTrue(s, s.contains("i_txt_from TextView \"From Ben03\""));
        s = run("scroll i_txt_from 1");
        assertTrue(s, s.contains("\"Red skirt\"") && s.contains("\"Blue T-shirt\""));
        s = run("scroll i_txt_from", "wait 3");
        // Splitting on the text into three pieces means it occurs exactly twice, once for each of
        // the two gifts Ben sent, even after scrolling.
        assertEquals(s, 3, s.split("From Ben03").length);
        run("tap i_btn_sent", "wait 3");
        s = downloaded();
        assertTrue(s, s.contains("\"Wood chair\""));
    }

    /** One gift shows its message and marks it seen; visit goes to the sender's planet. */
    @Test
    public void giftDetailAndVisitSender() throws Exception {
        StubServer.User ben = player("Ben04");
        StubServer.User ann = enter("Ann04");
        SocialModules.Gift g = social().give(ben, ann, "U", "tshirt", 1001, "Blue T-shirt", 1, "Wear it well");
        openGiftBox();
        downloaded();
        String s = run("tap \"Blue T-shirt\"", "wait 3");
        assertTrue(s, s.contains("i_txt_message TextView \"Wear it well\""));
        // Opening the detail is what sets the server's checked flag on this gift.
        assertTrue(g.checked);
        run("tap i_btn_visit", "wait 5");
        // After the visit the director's room mid must be the sender's, not the viewer's own.
        assertEquals(ben.mid, PocketColonyDirector.getInstance().getRoomMid());
    }
}
