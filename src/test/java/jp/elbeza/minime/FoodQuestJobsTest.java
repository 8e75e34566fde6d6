package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.elbeza.minime.activity.CoverActivity;
import stubserver.FoodQuestModules;
import stubserver.StubServer.User;

/** Food, recipes, quests, the login stamp and notices, from the app's start. */
public class FoodQuestJobsTest extends AppTestBase {

    /** Signs a new player up from the launcher, skips the tutorial and returns on the planet. */
    static User enterGame(String nickname) throws Exception {
        launch(CoverActivity.class);
        waitForApp(3);
        command("engine onLayerActionFromJNI \"\" 45 0");
        waitForApp(3);
        command("engine onLayerActionFromJNI {\"data\":{\"setno\":1}} 134 0");
        waitForApp(3);
        command("type i_edt_top " + nickname);
        command("tap i_btn_ok");
        waitForApp(3);
        for (int i = 0; i < 12; i++) command("tap i_btn_picker_btm_year");
        command("tap i_btn_signok");
        command("tap i_btn_positive");
        waitForApp(10);
        for (User u : server().users.values()) {
            // a skip that lands while the tutorial is still loading does nothing: skip until the server has it finished
            for (int i = 0; i < 3 && nickname.equals(u.nickname) && !u.tutorialFinished; i++) {
                command("tap i_btn_tutorial_skip");
                command("tap i_btn_positive");
                waitForApp(10);
            }
            if (nickname.equals(u.nickname)) return u;
        }
        throw new AssertionError("not signed up: " + screen());
    }

    /** A device command, then the app runs until it is idle; returns the screen. */
    static String run(String line) {
        command(line);
        waitForApp(3);
        return screen();
    }

    /** The food menu opens the recipe book; the engine reports its pictures loaded. */
    static String openBook() {
        run("tap 2");
        return run("engine onLayerActionFromJNI \"\" 31 0");
    }

    /** The day's stamp card and its reward, then the queued full-screen notice and a quest start. */
    static void stampAndNotice(User u) {
        // the stamp card is shown once the login bonus message has reached the app
        for (int i = 0; i < 15 && jp.elbeza.minime.common.PocketColonyDirector.getInstance().getLoginBonus() == null; i++) {
            waitForApp(1);
        }
        assertTrue(command("engine onLayerActionFromJNI \"\" 49 0").contains("LoginStampDialog"));
        String s = run("wait 3");
        assertTrue(s, s.contains("LoginBonusResultDialog") && s.contains("i_txt_dona_count TextView \"2\""));
        run("tap i_btn_confirm");
        s = run("tap i_btn_close");
        assertTrue(s, s.contains("FullScreenNotificationDialog") && s.contains("\"Cooking week\""));
        run("tap i_btn_close");
    }

    @Test
    public void loginStampNoticeAndQuestStart() throws Exception {
        User u = enterGame("Stampy");
        stampAndNotice(u);
        assertEquals(102, u.donafree);
        assertEquals(1, FoodQuestModules.kitchen(u).stampDays);
        // a second visit the same day stamps nothing more
        openBook();
        run("tap i_btn_close");
        assertEquals(1, FoodQuestModules.kitchen(u).stampDays);
        assertEquals(102, u.donafree);
        // back from the recipe book the queued quest start plays its animation, then its popup
        String s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":0}} 123 0");
        assertTrue(s, s.contains("QuestDescDialog") && s.contains("\"First dish\"") && s.contains("\"Chef Pom\""));
        run("tap i_btn_confirm");
        s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":0}} 123 0");
        assertTrue(s, s.contains("QuestDescDialog") && s.contains("\"Hungry colonian\""));
        run("tap i_btn_confirm");
        // an energy-up message that the server queues comes with the next reply and shows the NPC popup
        FoodQuestModules.queue(u, "P_8005", stubserver.StubServer.map("npcid", 2, "npcname", "Nurse Mimi", "time", 0L,
                "afterStomachMax", 110, "stomachMaxLimit", 200, "friendCnt", 3, "nextFriendCnt", 5));
        openBook();
        s = run("tap i_btn_close");
        assertTrue(s, s.contains("NpcNotificationDialog") && s.contains("Max energy is now 110! You have 3 friends; at 5 friends it grows again."));
        assertTrue(run("tap i_btn_confirm").indexOf("-- dialog") < 0);
        // a level reached by watering the tree queues the level-up too: after the exp drop the galaxy opens
        u.exp = 98;
        run("engine openActionDialogFromJNI \"\" 5 320 480");
        run("tap popup_button1");
        run("engine onLayerActionFromJNI {\"data\":{\"isForce\":true}} 59 0");
        assertEquals(2, u.level);
        s = run("engine onLayerActionFromJNI \"\" 22 0");
        assertTrue(s, s.contains("i_lay_bar_level") && s.contains("TextView \"3\""));
        assertEquals(jp.elbeza.minime.common.PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY,
                jp.elbeza.minime.common.PocketColonyDirector.getInstance().getPlaceType());
    }

    @Test
    public void cookAndEat() throws Exception {
        User u = enterGame("Cooky");
        stampAndNotice(u);
        String s = openBook();
        assertTrue(s, s.contains("\"Cooking points: 0\"") && s.contains("\"Recipes: 2\"") && s.contains("\"No.4\""));
        // a recipe not yet learned shows its conditions, and its get button stays off (too few cook points)
        run("tap \"No.3\"");
        s = run("engine onLayerActionFromJNI \"\" 75 0");
        assertTrue(s, s.contains("RecipeDialog") && s.contains("\"Carrot soup\"") && s.contains("i_btn_recipe_start Button \"recipe start\" disabled"));
        run("tap i_btn_close");
        // the omelette is cooked at home
        run("tap \"No.2\"");
        s = run("engine onLayerActionFromJNI \"\" 75 0");
        assertTrue(s, s.contains("\"Omelette\"") && !s.contains("recipe start\" disabled"));
        run("tap i_btn_recipe_start");
        run("tap i_btn_positive");
        run("engine onLayerActionFromJNI \"\" 35 0");
        run("engine onLayerActionFromJNI \"\" 25 0");
        FoodQuestModules.Kitchen k = FoodQuestModules.kitchen(u);
        assertEquals(Integer.valueOf(1), k.dishes.get(2002));
        assertEquals(Integer.valueOf(0), k.ingredients.get(1002));
        assertEquals(8, k.cookpnt);
        assertEquals("C", k.quests.get(1));
        // eat it straight after cooking; the full stomach asks first
        run("engine onLayerActionFromJNI \"\" 109 0");
        s = run("engine onLayerActionFromJNI \"\" 33 0");
        assertTrue(s, s.contains("\"You are already full. Eat it anyway?\""));
        run("tap i_btn_positive");
        run("engine onLayerActionFromJNI \"\" 34 0");
        assertEquals(Integer.valueOf(0), k.dishes.get(2002));
        assertEquals("C", k.quests.get(2));
        assertEquals(2, u.level);
        // without eggs the omelette can't be cooked again
        openBook();
        run("tap \"No.2\"");
        s = run("engine onLayerActionFromJNI \"\" 75 0");
        assertTrue(s, s.contains("\"Omelette\"") && s.contains("recipe start\" disabled"));
        run("tap i_btn_close");
        run("tap i_btn_close");
        // the quest clears came with the replies; after the experience drop each downloads its
        // rewards, plays its animation and shows its popup
        run("engine onLayerActionFromJNI \"\" 22 0");
        for (String quest : new String[] { "First dish", "Hungry colonian" }) {
            run("engine onLayerActionFromJNI \"\" 74 0");
            s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":1}} 123 0");
            assertTrue(s, s.contains("QuestCompleteDialog") && s.contains("\"" + quest + "\""));
            run("tap i_btn_confirm");
        }
        // the quest starts still queued (the first passes skip them) show next
        s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":0}} 123 0");
        assertTrue(s, s.contains("QuestDescDialog"));
        run("tap i_btn_confirm");
    }

    @Test
    public void unlockRecipeLearnSkillAndBuy() throws Exception {
        User u = enterGame("Learny");
        stampAndNotice(u);
        FoodQuestModules.Kitchen k = FoodQuestModules.kitchen(u);
        k.cookpnt = 25;
        // the carrot soup's conditions now hold; getting it takes its cook points
        openBook();
        run("tap \"No.3\"");
        String s = run("engine onLayerActionFromJNI \"\" 75 0");
        assertTrue(s, s.contains("\"Carrot soup\"") && !s.contains("recipe start\" disabled"));
        run("tap i_btn_recipe_start");
        s = run("tap i_btn_positive");
        run("engine onLayerActionFromJNI \"\" 31 0");
        assertTrue(k.recipes.contains(3));
        assertEquals(15, k.cookpnt);
        assertTrue(screen().contains("\"Recipes: 3\""));
        // the skills tab; the second skill is locked, the first is learned
        run("tap i_btn_recipe_tab_skill");
        s = run("engine onLayerActionFromJNI \"\" 31 0");
        assertTrue(s, s.contains("\"Double batch\"") && s.contains("\"Triple batch\""));
        run("tap \"Triple batch\"");
        s = run("engine onLayerActionFromJNI \"\" 75 0");
        assertTrue(s, s.contains("SkillDialog") && s.contains("recipe start\" disabled"));
        run("tap i_btn_close");
        run("tap \"Double batch\"");
        run("engine onLayerActionFromJNI \"\" 75 0");
        run("tap i_btn_recipe_start");
        run("tap i_btn_positive");
        s = run("engine onLayerActionFromJNI \"\" 31 0");
        assertTrue(k.skills.contains(1));
        assertTrue(s, s.contains("\"Cooking points: 5\""));
        assertEquals(5, k.cookpnt);
        // buy two carrots from the soup's ingredient list, for 2 dona each
        run("tap i_btn_recipe_tab_recipe");
        run("engine onLayerActionFromJNI \"\" 31 0");
        run("tap \"No.3\"");
        run("engine onLayerActionFromJNI \"\" 75 0");
        s = run("tap i_btn_recipe_food_buy");
        assertTrue(s, s.contains("RecipeItemBuyDialog") && s.contains("i_txt_item_name TextView \"Carrot\""));
        run("tap i_btn_itemnum_inc");
        s = run("tap i_btn_itembuy");
        assertTrue(s, s.contains("CommonListActivity"));
        u.donafree = 3;
        u.donapay = 0;
        // too little dona: the list says so and buys nothing
        s = run("tap i_btn_buy");
        assertTrue(s, s.contains("NotificationDialog"));
        run("tap i_btn_negative");
        assertEquals(Integer.valueOf(1), k.ingredients.get(1003));
        u.donafree = 10;
        run("tap i_btn_buy");
        s = run("tap i_btn_positive");
        assertEquals(Integer.valueOf(3), k.ingredients.get(1003));
        assertEquals(6, u.donafree);
        assertTrue(s, s.contains("RecipeActivity"));
    }

    @Test
    public void presentFood() throws Exception {
        User u = enterGame("Gifty");
        stampAndNotice(u);
        FoodQuestModules.kitchen(u).dishes.put(2001, 2);
        // a stored dish goes to the present list
        openBook();
        run("tap i_btn_recipe_tab_cooking");
        run("engine onLayerActionFromJNI \"\" 31 0");
        String s = run("tap \"Qty 2\"");
        assertTrue(s, s.contains("RecipeFoodStockDialog"));
        s = run("tap i_btn_present");
        assertTrue(s, s.contains("CommonListActivity"));
        assertTrue(s, s.contains("\"Sending a present costs 1 dona.\""));
    }

    @Test
    public void notices() throws Exception {
        User u = enterGame("Newsy");
        stampAndNotice(u);
        // the notice list, opened by the planet's "more / notices" entry; the recent notice is marked new
        String s = openNotices();
        assertTrue(s, s.contains("CommonListActivity") && s.contains("\"Welcome\"") && s.contains("\"Help pages\"")
                && s.contains("i_img_new"));
        s = run("tap \"Cooking week\"");
        assertTrue(s, s.contains("FullScreenNotificationDialog") && s.contains("\"Cook any dish this week and get cook points.\""));
        // once read, it is no longer marked new
        assertTrue(run("tap i_btn_close").indexOf("i_img_new") < 0);
    }

    @Test
    public void noticeFromAnNpcWithoutBundledIcon() throws Exception {
        // a notice from an NPC the app bundles no icon for is listed with its thumbnail from storage
        java.util.Map<String, Object> n = stubserver.StubServer.map("infoseq", 4, "title", "New neighbour", "detail", "Say hello!",
                "appid", 1, "npcid", 300, "popupyn", "N", "starttime", System.currentTimeMillis() - 86400000L,
                "endtime", System.currentTimeMillis() + 86400000L, "npcname", "Lulu");
        FoodQuestModules.NOTICES.add(0, n);
        try {
            User u = enterGame("Lulusfan");
            stampAndNotice(u);
            String s = openNotices();
            assertTrue(s, s.contains("CommonListActivity") && s.contains("\"New neighbour\"") && s.contains("\"Welcome\""));
        } finally {
            FoodQuestModules.NOTICES.remove(n);
        }
    }

    /** What the engine sends for the "more / notices" menu entry (ON_OUTLOOK_OPEN_COMMAND) */
    static String openNotices() {
        return run("engine onLayerActionFromJNI {\"data\":{\"sender\":\"more\",\"command\":\"open_notice\"}} 54 0");
    }

    /** The WebView of the dialog shown last, and a tap on a link of its page (the client's own handling). */
    static android.webkit.WebView web() {
        return (android.webkit.WebView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.i_webbrowser);
    }

    static void tapLink(android.webkit.WebView wv, String url) {
        org.robolectric.Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        waitForApp(3);
    }

    @Test
    public void webPageFromNotice() throws Exception {
        User u = enterGame("Webby");
        stampAndNotice(u);
        // a notice whose text is a page; its link opens the in-app browser on the server's FAQ page
        openNotices();
        String s = run("tap \"Help pages\"");
        assertTrue(s, s.contains("FullScreenNotificationDialog") && s.contains("\"Help pages\""));
        tapLink((android.webkit.WebView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.i_web_comment),
                "https://localhost:18443/faq");
        s = screen();
        assertTrue(s, s.contains("WebBrowserDialog"));
        assertEquals("https://localhost:18443/faq", org.robolectric.Shadows.shadowOf(web()).getLastLoadedUrl());
        // the page's close command closes the browser
        tapLink(web(), "pokecolocmd:close()");
        assertTrue(screen(), !screen().contains("WebBrowserDialog"));
    }

    @Test
    public void levelUpOpensGalaxy() throws Exception {
        User u = enterGame("Starry");
        stampAndNotice(u);
        u.exp = 95;
        // cooking clears the first quest; its exp makes level 2 and the server queues the level-up
        openBook();
        run("tap \"No.2\"");
        run("engine onLayerActionFromJNI \"\" 75 0");
        run("tap i_btn_recipe_start");
        run("tap i_btn_positive");
        run("engine onLayerActionFromJNI \"\" 35 0");
        run("engine onLayerActionFromJNI \"\" 25 0");
        assertEquals(2, u.level);
        assertEquals(55, u.exp);
        // after the exp drop the clear shows, then the quest starts still queued, then the level-up opens the galaxy
        run("engine onLayerActionFromJNI \"\" 22 0");
        run("engine onLayerActionFromJNI \"\" 74 0");
        String s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":1}} 123 0");
        assertTrue(s, s.contains("QuestCompleteDialog") && s.contains("\"First dish\""));
        s = run("tap i_btn_confirm");
        for (int i = 0; i < 4 && !s.contains("i_lay_bar_level"); i++) {
            s = run("engine onLayerActionFromJNI {\"data\":{\"intVal\":0}} 123 0");
            assertTrue(s, s.contains("QuestDescDialog"));
            s = run("tap i_btn_confirm");
        }
        assertTrue(s, s.contains("i_lay_bar_level") && s.contains("TextView \"55\""));
        assertEquals(jp.elbeza.minime.common.PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY,
                jp.elbeza.minime.common.PocketColonyDirector.getInstance().getPlaceType());
        // the level-up message has been taken off the app's queue
        jp.elbeza.minime.common.PocketColonyDirector dir = jp.elbeza.minime.common.PocketColonyDirector.getInstance();
        dir.startProcessingCommonMessage();
        for (jp.elbeza.minime.service.common.CommonMessageM m; (m = dir.getNextCommonMessage()) != null;) {
            assertTrue(!"P_8101".equals(m.code));
        }
    }

    @Test
    public void questListDetailAndDonaClear() throws Exception {
        User u = enterGame("Questy");
        stampAndNotice(u);
        // the quest list (nothing in the app opens it; it is started as its handler expects)
        launch(jp.elbeza.minime.activity.CommonListActivity.class, new android.content.Intent()
                .putExtra("comlistid", jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId.QUEST_LIST));
        String s = run("wait 2");
        assertTrue(s, s.contains("\"First dish\""));
        // its detail, then clearing it with dona
        run("tap \"First dish\"");
        s = run("engine onLayerActionFromJNI \"\" 74 0");
        assertTrue(s, s.contains("i_txt_count TextView \"0/1\"") && s.contains("i_txt_btn_dona_clear TextView \"10\""));
        u.donafree = 5;
        s = run("tap i_btn_dona_clear");
        assertTrue(s, s.contains("NotificationDialog"));
        run("tap i_btn_negative");
        u.donafree = 50;
        run("tap i_btn_dona_clear");
        run("tap i_btn_positive");
        FoodQuestModules.Kitchen k = FoodQuestModules.kitchen(u);
        assertEquals("C", k.quests.get(1));
        assertEquals("A", k.quests.get(3));
        assertEquals(40 + 10, u.donafree);
    }

    @Test
    public void loginBonusPagesFollowTheFling() throws Exception {
        // a bonus of three rewards: a fling to the right shows the next page, one to the left the one before
        enterGameAsNewUser("Flingy");
        jp.elbeza.minime.service.common.CommonMessageM.CommonMessageData bonus = new jp.elbeza.minime.service.common.CommonMessageM.CommonMessageData();
        bonus.rewards = new java.util.ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            jp.elbeza.minime.service.common.CommonMessageM.CommonMessageData.LoginBonusItem r = new jp.elbeza.minime.service.common.CommonMessageM.CommonMessageData.LoginBonusItem();
            r.itemkind = "D";
            r.count = i;
            bonus.rewards.add(r);
        }
        android.os.Bundle b = new android.os.Bundle();
        b.putSerializable("content", bonus);
        b.putInt("userdata", jp.elbeza.minime.activity.dialog.AbstractCommonDialog.DID_LOGINBONUS_RESULT);
        top().showDialog(jp.elbeza.minime.activity.dialog.AbstractCommonDialog.DID_LOGINBONUS_RESULT, b);
        waitForApp(1);
        assertTrue(fling(100, 500).contains("i_txt_dona_count TextView \"2\""));
        assertTrue(fling(500, 100).contains("i_txt_dona_count TextView \"1\""));
        // before the first page there is none: the first stays
        String s = fling(500, 100);
        assertTrue(s, s.contains("i_txt_dona_count TextView \"1\""));
    }

    /** A quick horizontal swipe across the dialog shown last, from x0 to x1. */
    static String fling(float x0, float x1) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        long t = android.os.SystemClock.uptimeMillis();
        d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, 400, 0));
        d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 400, 0));
        d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x1, 400, 0));
        waitForApp(1);
        return screen();
    }
}
