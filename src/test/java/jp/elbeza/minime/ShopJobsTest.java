package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.GachaCollectionActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.gacha.GachaM;
import stubserver.ShopModules;
import stubserver.StubServer;
import stubserver.UserModules;

/** The shop hub, dona, gacha, lucky bags, the daily shop and composing. */
public class ShopJobsTest extends AppTestBase {

    /** A fresh player on the planet, holding this much free dona. */
    static StubServer.User player(String name, int dona) throws Exception {
        enterGameAsNewUser(name);
        StubServer.User u = server().userByLoginid(PocketColonyDirector.getInstance().getLoginid());
        u.donafree = dona;
        return u;
    }

    static String run(String... commands) {
        String s = "";
        for (String c : commands) {
            s = command(c);
        }
        return s;
    }

    /** row i of the list that the top activity shows */
    static Object listRow(int i) {
        java.util.ArrayDeque<android.view.View> q = new java.util.ArrayDeque<>();
        q.add(top().getWindow().getDecorView());
        while (!q.isEmpty()) {
            android.view.View v = q.poll();
            if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() != null
                    && ((android.widget.ListView) v).getAdapter().getCount() > i) {
                return ((android.widget.ListView) v).getAdapter().getItem(i);
            }
            if (v instanceof android.view.ViewGroup) {
                for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) q.add(((android.view.ViewGroup) v).getChildAt(k));
            }
        }
        throw new AssertionError("no list row " + i + ":\n" + screen());
    }

    static final String ENTER = "engine onLayerActionFromJNI \"\" 35 0";
    static final String KEYED_DOWNLOADS_DONE = "engine onLayerActionFromJNI \"\" 32 0";
    static final String DOWNLOAD_DONE = "engine onLayerActionFromJNI \"\" 31 0";
    static final String GACHA_DONE = "engine onLayerActionFromJNI \"\" 40 0";

    @Test
    public void shopHubOpensWithBalance() throws Exception {
        player("Hubby", 0);
        String s = run("tap i_btn_shop", "wait 2");
        assertTrue(s, top() instanceof GeneralShopActivity);
        assertTrue(s, s.contains("i_txt_cur_dona TextView \"102\""));
        s = run("tap i_btn_goback");
        assertTrue(s, top() instanceof AvatarActivity);
    }

    /** a draw with dona gives an item of that gacha, which its contents then count */
    @Test
    public void gachaDrawWithDonaAndContents() throws Exception {
        StubServer.User u = player("Gachy", 200);
        String s = run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_1", ENTER, "wait 2", KEYED_DOWNLOADS_DONE, "tap i_btn_action");
        assertTrue(s, s.contains("Buy for 50?"));
        s = run("tap i_btn_positive", "wait 2", GACHA_DONE);
        assertTrue(s, s.contains("GachaResultDialog") && s.contains("You got Star hat!"));
        assertEquals(150, u.donafree);
        assertEquals(Integer.valueOf(1), u.items.get("U5011"));
        s = run("tap i_btn_repeat_negative", "tap i_btn_gacha_collection", "wait 2", DOWNLOAD_DONE);
        assertTrue(s, top() instanceof GachaCollectionActivity);
        assertTrue(s, s.contains("\"Star hat\"") && s.contains("\"Star boots\""));
    }

    /** the server refuses a draw the player cannot pay */
    @Test
    public void gachaDrawRefusedWithoutEnoughDona() throws Exception {
        StubServer.User u = player("Poor", 20);
        String s = run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_1", ENTER, "wait 2", KEYED_DOWNLOADS_DONE, "tap i_btn_action",
                "tap i_btn_positive", "wait 2");
        assertTrue(s, !s.contains("GachaResultDialog") && s.contains("NotificationDialog"));
        assertEquals(20, u.donafree);
        assertTrue(u.items.toString(), !u.items.containsKey("U5011"));
    }

    /** a draw with a ticket uses the ticket, and the history lists it */
    @Test
    public void gachaDrawWithTicketAndTicketHistory() throws Exception {
        StubServer.User u = player("Ticky", 0);
        ShopModules.addTickets(u, 1, "Gumball ticket");
        String s = run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_1", ENTER, "wait 2", KEYED_DOWNLOADS_DONE);
        assertTrue(s, s.contains("i_txt_gacha_ticket_count TextView \"1\""));
        s = run("tap i_btn_action", "tap i_btn_gacha_buy_ticket", "wait 2", GACHA_DONE);
        assertTrue(s, s.contains("GachaResultDialog") && s.contains("You got Star hat!"));
        assertEquals(0, ShopModules.wallet(u).tickets.size());
        assertEquals(0, u.donafree);
        s = run("tap i_btn_repeat_negative", "tap i_btn_gacha_ticket_plus", "wait 2");
        assertTrue(s, s.contains("\"Tickets: 0\""));
        run("tap i_btn_search_list", "wait 2");
        GachaM.TicketHistoryListResultData.Item used = (GachaM.TicketHistoryListResultData.Item) listRow(0);
        assertEquals("Star gumball", used.gachaname);
        assertEquals("Star hat", used.itemname);
    }

    /** a ticket the server no longer holds is refused */
    @Test
    public void gachaDrawWithTicketRefusedWhenNoneLeft() throws Exception {
        StubServer.User u = player("Spent", 0);
        ShopModules.addTickets(u, 1, "Gumball ticket");
        run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_1", ENTER, "wait 2", KEYED_DOWNLOADS_DONE);
        ShopModules.wallet(u).tickets.clear();
        String s = run("tap i_btn_action", "tap i_btn_gacha_buy_ticket", "wait 2");
        assertTrue(s, !s.contains("GachaResultDialog") && s.contains("NotificationDialog"));
        assertTrue(u.items.toString(), !u.items.containsKey("U5011"));
    }


    /** the store stand-in answers unpaid; the charge is reported failed and nothing is given */
    @Test
    public void buyDonaUnpaidByTheStore() throws Exception {
        StubServer.User u = player("Donny", 10);
        String s = run("tap i_btn_dona_plus", "wait 3");
        assertTrue(s, top() instanceof DonaShopActivity && s.contains("\"0.99 dona\""));
        s = run("tap i_img_cost_bg", "wait 3");
        assertTrue(s, s.contains("\"Purchase failed\""));
        assertEquals(0, u.donapay);
        assertEquals(10, u.donafree);
        assertEquals("F", ShopModules.wallet(u).charges.values().iterator().next().get("state"));
    }

    /** A Facebook-linked player (the friend gacha asks for it) with these users as helpers. */
    static StubServer.User fbPlayer(String name, int helpers) throws Exception {
        StubServer.User u = player(name, 10);
        jp.elbeza.minime.utility.ResourcesUtil.saveStringPreference("fb_id", u.loginid);
        for (int i = 0; i < helpers; i++) {
            StubServer.User h = UserModules.newUser(server(), "Helper" + i + "x" + u.mid, null, null, 1, 1, "2000/01/01");
            ShopModules.wallet(u).helpers.add(h.mid);
        }
        return u;
    }

    static final String FB_GACHA = "tap i_lay_btn_2_2";

    /** three friends' help pay a spin of the friend gacha */
    @Test
    public void friendGachaSpinWithHelp() throws Exception {
        StubServer.User u = fbPlayer("Fbby", 3);
        run("tap i_btn_shop", FB_GACHA, ENTER, "wait 3", "tap i_btn_confirm");
        String s = run("tap i_btn_gacha_purchase", "wait 3", "tap i_btn_positive", "wait 3", GACHA_DONE);
        assertTrue(s, s.contains("GachaFbResultDialog") && s.contains("You got Friend bag!"));
        assertEquals(Integer.valueOf(1), u.items.get("U6011"));
        assertEquals(0, ShopModules.wallet(u).helpers.size());
    }

    /** with too few helpers the spin is refused on the device; a ticket spins instead */
    @Test
    public void friendGachaNeedsHelpOrTicket() throws Exception {
        StubServer.User u = fbPlayer("Lonely", 1);
        run("tap i_btn_shop", FB_GACHA, ENTER, "wait 3", "tap i_btn_confirm");
        String s = run("tap i_btn_gacha_purchase", "wait 2");
        assertTrue(s, s.contains("NotificationDialog") && !s.contains("GachaFbResultDialog"));
        assertTrue(u.items.toString(), !u.items.containsKey("U6011"));
        ShopModules.wallet(u).fbtickets = 1;
        s = run("tap i_btn_negative", "tap i_btn_close", "wait 2", "tap i_btn_shop", FB_GACHA, ENTER, "wait 3", "tap i_btn_confirm",
                "tap i_btn_gacha_purchase", "tap i_btn_negative", "wait 3", GACHA_DONE);
        assertTrue(s, s.contains("GachaFbResultDialog"));
        assertEquals(0, ShopModules.wallet(u).fbtickets);
        assertEquals(Integer.valueOf(1), u.items.get("U6011"));
    }

    /** asking friends for help leaves a request they can answer */
    @Test
    public void askFriendsForHelp() throws Exception {
        StubServer.User u = fbPlayer("Asker", 0);
        // confirming the help dialog reloads the gacha info; helper taps are ignored until it is back
        run("tap i_btn_shop", FB_GACHA, ENTER, "wait 3", "tap i_btn_confirm", "wait 3");
        String s = run("tap i_lay_helper_1", "wait 3");
        assertTrue(s, top() instanceof jp.elbeza.minime.activity.FBAskForHelpActivity);
        s = run("tap i_img_checkbox", "tap i_btn_fb_invite", "wait 3");
        assertTrue(s, s.contains("\"Your request for help was sent.\""));
        assertTrue(ShopModules.wallet(u).asked.size() > 0);
    }

    /** the friend gacha's first-visit help leaves the event code screen of the settings usable */
    @Test
    public void friendGachaHelpThenEventCode() throws Exception {
        fbPlayer("Helped", 0);
        run("tap i_btn_shop", FB_GACHA, ENTER, "wait 3", "tap i_btn_confirm", "wait 3", "tap i_btn_close", "wait 2", "tap i_btn_goback", "wait 2");
        PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.eventcode = true;
        String s = run("tap i_oth_option_sub_menu/-", "tap i_oth_option_sub_menu/2", "wait 3", "tap \"Event code\"", "wait 2");
        assertTrue(s, s.contains("l_code_1") && s.contains("i_btn_save"));
    }

    /** taps the row that holds the text view with this text (rows have no id of their own) */
    static String tapRowWithText(String text) {
        java.util.ArrayDeque<android.view.View> q = new java.util.ArrayDeque<>();
        q.add(top().getWindow().getDecorView());
        while (!q.isEmpty()) {
            android.view.View v = q.poll();
            if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
                for (android.view.View p = v; p != null; p = p.getParent() instanceof android.view.View ? (android.view.View) p.getParent() : null) {
                    if (p.hasOnClickListeners()) {
                        p.performClick();
                        return run("wait 1");
                    }
                }
            }
            if (v instanceof android.view.ViewGroup) {
                for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) q.add(((android.view.ViewGroup) v).getChildAt(k));
            }
        }
        throw new AssertionError("no row with " + text + ":\n" + screen());
    }

    /** a full pot composes its materials into an item of that pot for its price */
    @Test
    public void composeItemsInAPot() throws Exception {
        StubServer.User u = player("Compy", 100);
        u.items.put("U1001", 2);
        u.items.put("U1003", 1);
        String s = run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_3", "wait 3");
        assertTrue(s, s.contains("\"Clothes pot\"") && s.contains("i_txt_price_fashion TextView \"20\""));
        s = run("tap i_lay_btn_fashion", "wait 3", ENTER, "wait 2");
        assertTrue(s, s.contains("i_btn_compose Button \"compose\" disabled"));
        run("tap i_btn_selectitems", "wait 3", "tap i_btn_confirm", "wait 2", DOWNLOAD_DONE);
        tapRowWithText("1");
        s = run("tap i_btn_pop_itemselect", "tap i_btn_into_pot", "wait 2");
        assertTrue(s, s.contains("i_btn_compose Button \"compose\"\n"));
        s = run("tap i_btn_compose", "wait 2");
        assertTrue(s, s.contains("\"Compose for 20 dona?\""));
        run("tap i_btn_positive", "wait 3");
        assertEquals(80, u.donafree);
        assertEquals(Integer.valueOf(0), u.items.get("U1003"));
        assertEquals(Integer.valueOf(1), u.items.get("U9111"));
    }

    /** a pot that is not full is refused, and the materials stay */
    @Test
    public void composeRefusedWhenThePotIsNotFull() throws Exception {
        StubServer.User u = player("Halfy", 100);
        u.items.put("U1001", 2);
        run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_3", "wait 3", "tap i_lay_btn_fashion", "wait 3", ENTER, "wait 2",
                "tap i_btn_selectitems", "wait 3", "tap i_btn_confirm", "wait 2", DOWNLOAD_DONE);
        tapRowWithText("2");
        String s = run("tap i_btn_pop_itemselect", "tap i_btn_into_pot", "wait 2");
        assertTrue(s, s.contains("i_btn_compose Button \"compose\" disabled"));
        assertEquals(Integer.valueOf(2), u.items.get("U1001"));
        assertEquals(100, u.donafree);
    }

    /** my dona history lists a draw's spending */
    @Test
    public void donaHistoryListsSpending() throws Exception {
        StubServer.User u = player("Histo", 200);
        run("tap i_btn_shop", "wait 2", "tap i_lay_btn_2_1", ENTER, "wait 2", KEYED_DOWNLOADS_DONE, "tap i_btn_action", "tap i_btn_positive", "wait 2",
                GACHA_DONE, "tap i_btn_repeat_negative");
        android.content.Intent i = new android.content.Intent(top(), jp.elbeza.minime.activity.CommonListActivity.class);
        i.putExtra("comlistid", jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId.SETTING_DONAHISTORY_LIST);
        top().startActivity(i);
        String s = run("wait 2", "tap btn_dona_2", "wait 2");
        assertTrue(s, s.contains("i_txt_description TextView \"Star gumball\"") && s.contains("i_txt_count TextView \" 50\""));
        assertEquals(1, ShopModules.wallet(u).spent.size());
    }

    /** the outlook's gumball-detail command opens the Xmas gumball collection with what I own */
    @Test
    public void xmasGumballCollection() throws Exception {
        StubServer.User u = player("Xmas", 0);
        u.items.put("U7011", 2);
        String s = run("engine onLayerActionFromJNI {\"data\":{\"sender\":\"shop\",\"command\":\"open_gumball_detail\",\"gumballNo\":701}} 54 0",
                "wait 2", DOWNLOAD_DONE, "wait 1");
        assertTrue(s, top() instanceof jp.elbeza.minime.activity.GachaItemListXmasEvent);
        assertTrue(s, s.contains("\"Santa hat\"") && s.contains("\"Reindeer sweater\""));
    }

    /** the gacha collection lists (normal and friend tabs) and one collection's contents */
    @Test
    public void gachaCollections() throws Exception {
        StubServer.User u = player("Collector", 0);
        u.items.put("U5021", 1);
        openGachaList();
        String s = run("wait 3", DOWNLOAD_DONE, "wait 2");
        assertTrue(s, s.contains("\"Star gumball\"") && s.contains("\"Moon gumball\""));
        tapRowWithText("Moon gumball");
        s = run("wait 3", DOWNLOAD_DONE, "wait 2");
        assertTrue(s, top() instanceof GachaCollectionActivity && s.contains("\"Moon hat\"") && s.contains("\"Moon skirt\""));
    }

    static final String LIST = "/rpc/gacha/listforcollection", FB_LIST = "/rpc/fbgacha/listforcollection";

    /** the gacha collection lists, as the planet menu opens them */
    static void openGachaList() {
        top().startActivityForResult(new android.content.Intent(top(), jp.elbeza.minime.activity.GachaListWithTabActivity.class), PC_Variables.REQ_CODE_GACHA_SHOP);
    }

    /** the gacha list screen with no spinner over it, its list shown and both tabs usable */
    static void assertListFree(String s) {
        assertTrue(s, !s.contains("i_img_loading") && s.contains("i_lst_main_list ListView")
                && !s.contains("\"tab left\" disabled") && !s.contains("\"tab right\" disabled"));
    }

    /** a list page that fails, or holds no item array, on either tab leaves the list screen usable */
    @Test
    public void gachaListFailedOrEmptyPages() throws Exception {
        player("Unlisted", 0);
        StubServer s = server();
        StubServer.Module list = module(LIST), fbList = module(FB_LIST);
        try {
            s.on(LIST, c -> { throw new StubServer.Fail(1, "Busy"); });
            s.on(FB_LIST, c -> StubServer.map("rowno", -1, "rowcnt", 0));
            openGachaList();
            String f = run("wait 3");
            assertTrue(f, f.contains("NotificationDialog"));
            assertListFree(run("tap i_btn_negative"));
            assertListFree(run("tap i_btn_tab_right", "wait 3"));
            s.on(LIST, c -> StubServer.map("rowno", -1, "rowcnt", 0));
            s.on(FB_LIST, c -> { throw new StubServer.Fail(1, "Busy"); });
            assertListFree(run("tap i_btn_tab_left", "wait 3"));
            run("tap i_btn_tab_right", "wait 3");
            assertListFree(run("tap i_btn_negative"));
        } finally {
            s.on(LIST, list);
            s.on(FB_LIST, fbList);
        }
    }

    /** a later list page that fails, on either tab, is asked for again at a later scroll, and not in a loop */
    @Test
    public void gachaListRetriesAFailedLaterPage() throws Exception {
        player("Retrier", 0);
        StubServer s = server();
        StubServer.Module list = module(LIST), fbList = module(FB_LIST);
        int[] calls = {0, 0};
        try {
            // each list's first page comes, its second (asked for at once, the list being short) fails
            s.on(LIST, c -> { if (++calls[0] == 2) throw new StubServer.Fail(1, "Busy"); return list.call(c); });
            s.on(FB_LIST, c -> { if (++calls[1] == 2) throw new StubServer.Fail(1, "Busy"); return fbList.call(c); });
            openGachaList();
            run("wait 3", "wait 2");
            assertEquals(2, calls[0]);
            String f = run(DOWNLOAD_DONE, "scroll i_lst_main_list", "wait 3");
            assertTrue(f, calls[0] > 2);
            run(DOWNLOAD_DONE, "tap i_btn_tab_right", "wait 3", "wait 2");
            assertEquals(2, calls[1]);
            f = run(DOWNLOAD_DONE, "scroll i_lst_main_list", "wait 3");
            assertTrue(f, calls[1] > 2);
        } finally {
            s.on(LIST, list);
            s.on(FB_LIST, fbList);
        }
    }

    /** a gacha whose collection holds no items, on either tab, leaves no spinner over the list */
    @Test
    public void gachaCollectionWithNoItems() throws Exception {
        player("Emptied", 0);
        StubServer s = server();
        StubServer.Module coll = module("/rpc/gacha/collection"), fbColl = module("/rpc/fbgacha/collection");
        try {
            s.on("/rpc/gacha/collection", c -> StubServer.map("items", new java.util.ArrayList<>()));
            s.on("/rpc/fbgacha/collection", c -> StubServer.map("items", new java.util.ArrayList<>()));
            openGachaList();
            run("wait 3", DOWNLOAD_DONE, "wait 2");
            assertListFree(tapRowWithText("Moon gumball"));
            run("tap i_btn_tab_right", "wait 3", DOWNLOAD_DONE, "wait 2");
            assertListFree(tapRowWithText("Friend gumball"));
        } finally {
            s.on("/rpc/gacha/collection", coll);
            s.on("/rpc/fbgacha/collection", fbColl);
        }
    }

    /** the shopping bag as a shop screen opens it (AbstractShopUIHandler's buy button) */
    static String openBag(int... itemnos) {
        jp.elbeza.minime.service.common.CommonItemM.CommonItemList bag = new jp.elbeza.minime.service.common.CommonItemM.CommonItemList();
        for (int no : itemnos) {
            jp.elbeza.minime.service.common.CommonItemM it = new jp.elbeza.minime.service.common.CommonItemM();
            it.itemno = no;
            it.itemtype = no == 1001 ? "tshirt" : "skirt";
            it.itemname = no == 1001 ? "Blue T-shirt" : "Red skirt";
            it.price = no == 1001 ? 30 : 40;
            bag.add(it);
        }
        android.content.Intent i = new android.content.Intent(top(), jp.elbeza.minime.activity.CommonListActivity.class);
        i.putExtra("comlistid", jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
        i.putExtra("ba_shopping_list", bag);
        i.putExtra("ba_check_list", true);
        i.putExtra("ba_item_type", jp.elbeza.minime.PC_Variables.ITEM_TYPE.USER_ITEM);
        i.putExtra("ba_shop_mode", true);
        top().startActivityForResult(i, 37675);
        return run("wait 3");
    }

    /** checking out the bag takes its total and the items are owned afterwards */
    @Test
    public void checkOutTheShoppingBag() throws Exception {
        StubServer.User u = player("Bagger", 100);
        String s = openBag(1001, 1002);
        assertTrue(s, s.contains("i_txt_total TextView \"70\"") && s.contains("\"Blue T-shirt\""));
        s = run("tap i_btn_buy", "wait 1");
        assertTrue(s, s.contains("\"Buy now?\""));
        s = run("tap i_btn_positive", "wait 3");
        assertTrue(s, top() instanceof AvatarActivity && s.contains("i_txt_cur_dona TextView \"30\""));
        assertEquals(30, u.donafree);
        assertEquals(Integer.valueOf(1), u.items.get("U1001"));
        assertEquals(Integer.valueOf(1), u.items.get("U1002"));
    }

    /** the server refuses a bag the player cannot pay, and nothing is owned */
    @Test
    public void shoppingBagRefusedWithoutEnoughDona() throws Exception {
        StubServer.User u = player("Broke", 50);
        openBag(1001, 1002);
        String s = run("tap i_btn_buy", "wait 1", "tap i_btn_positive", "wait 3");
        assertTrue(s, s.contains("\"Not enough dona.\""));
        assertEquals(50, u.donafree);
        assertTrue(u.items.toString(), !u.items.containsKey("U1001"));
    }



    /** a daily item is bought for its price; one sold out meanwhile is refused, and the reloaded list shows it sold out */
    @Test
    public void buyFromTheDailyShop() throws Exception {
        StubServer.User u = player("Daily", 40);
        run("tap i_btn_shop", "wait 2");
        // the hub's daily-shop branch (button 2_2) is shadowed by its friend-gacha branch for the same id; started as it would
        top().startActivity(new android.content.Intent(top(), jp.elbeza.minime.activity.sub.DailyShopActivity.class));
        String s = run("wait 2", DOWNLOAD_DONE);
        assertTrue(s, s.contains("i_txt_name_1 TextView \"Beret\"") && s.contains("i_txt_remain_1 TextView \"3 left\"")
                && s.contains("i_txt_donaprice_4 TextView \"60\""));
        s = run("tap i_lay_top_1");
        assertTrue(s, s.contains("DailyShopDetailDialog") && s.contains("i_txt_name TextView \"Beret\"") && s.contains("i_txt_donaprice TextView \"15\""));
        s = run("tap i_btn_confirm", "tap i_btn_positive", "wait 2");
        assertTrue(s, s.contains("i_txt_remain_1 TextView \"2 left\"") && s.contains("i_txt_cur_dona TextView \"25\""));
        assertEquals(25, u.donafree);
        assertEquals(Integer.valueOf(1), u.items.get("U1101"));
        ShopModules.wallet(u).dailyBought.put(1101, 3); // the rest is bought meanwhile (another device); the screen still shows 2
        s = run("tap i_lay_top_1", "tap i_btn_confirm", "tap i_btn_positive", "wait 2");
        assertTrue(s, s.contains("\"This item is sold out.\""));
        s = run("tap i_btn_negative", "wait 2", DOWNLOAD_DONE);
        assertTrue(s, s.contains("i_txt_remain_1 TextView \"0 left\"") && s.contains("i_img_soldout_1"));
        assertEquals(25, u.donafree);
        assertEquals(Integer.valueOf(1), u.items.get("U1101"));
    }

    /** answering a friend's help request makes me one of their helpers (the dialog has no opener in the code; shown as its opener would) */
    @Test
    public void answerAFriendsHelpRequest() throws Exception {
        StubServer.User me = fbPlayer("Answerer", 0);
        StubServer.User friend = UserModules.newUser(server(), "Asking" + me.mid, null, null, 1, 1, "2000/01/01");
        ShopModules.wallet(friend).asked.add(me.mid);
        top().showDialog(jp.elbeza.minime.activity.dialog.AbstractCommonDialog.DID_FR_GUMBALL_REQEUST);
        String s = run("wait 3");
        assertTrue(s, s.contains("FriendGumballRequstDialog") && s.contains("\"Asking" + me.mid + "\""));
        s = run("tap i_btn_confirm_all", "wait 3");
        for (int i = 0; i < 3 && s.contains("-- dialog"); i++) {
            s = run("back", "wait 1");
        }
        assertEquals(java.util.List.of(me.mid), ShopModules.wallet(friend).helpers);
        assertTrue(ShopModules.wallet(friend).asked.isEmpty());
    }
}
