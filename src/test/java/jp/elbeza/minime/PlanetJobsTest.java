package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.minime.activity.avatar.GalaxyUIHandler;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.FullScreenNotificationDialog;
import jp.elbeza.minime.activity.avatar.MarketHandler;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.activity.avatar.RoomUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.view.MenuIcon;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import stubserver.PeopleModules;
import stubserver.PlanetModules;
import stubserver.StubServer.User;

/** Main screens and the planet tree, from the planet a new player reaches. */
public class PlanetJobsTest extends AppTestBase {

    /** what the engine sends for an action, with its JSON */
    private static String engine(ALSL_ACTION_ID action, String json) {
        return command("engine onLayerActionFromJNI " + json + " " + action.ordinal() + " 0");
    }

    private static User me() throws Exception {
        return server().users.get(PocketColonyDirector.getInstance().getMyMid());
    }

    private static User other(String nickname) throws Exception {
        for (User u : server().users.values()) {
            if (nickname.equals(u.nickname)) return u;
        }
        throw new AssertionError(nickname);
    }

    private static int num(User u, String key) {
        return ((Number) u.tree.get(key)).intValue();
    }

    /** taps the button inside a view (a menu icon's button) */
    private static boolean click(View v) {
        if (v instanceof Button) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** opens the main menu if it is down, then taps a group and an entry of it (icons carry their index as id) */
    private static void menu(int group, int entry) {
        ViewGroup main = top().findViewById(R.id.i_oth_main_menu);
        View row = null;
        for (int i = 0; i < main.getChildCount(); i++) {
            View c = main.getChildAt(i);
            if (c instanceof Button && !PocketColonyDirector.getInstance().mainMenuOpened) c.performClick();
            if (c.getId() != R.id.i_sub_layout && c instanceof ViewGroup && ((ViewGroup) c).getChildAt(group) instanceof MenuIcon) row = c;
        }
        waitForApp(1);
        click(((ViewGroup) row).getChildAt(group));
        if (group != 2) click(((ViewGroup) main.findViewById(R.id.i_sub_layout)).getChildAt(entry));
        waitForApp(3);
    }

    /** runs the app until the condition holds, at most the given seconds */
    private static void until(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) waitForApp(1);
        assertTrue(screen(), done.getAsBoolean());
    }

    /** that screen of AvatarActivity showing that player's place */
    private static boolean at(Class<? extends AbstractBaseUIHandler> place, int mid) {
        return place.isInstance(handler()) && PocketColonyDirector.getInstance().getRoomMid() == mid;
    }

    @Test
    public void myPlanetTreeWaterHarvestAndReview() throws Exception {
        enterGameAsNewUser("Alice");
        assertTrue(screen(), screen().contains("\"Alice's planet\""));
        assertTrue(screen().contains("i_txt_cur_dona TextView \"" + (me().donafree + me().donapay) + "\""));

        // the tree's popup, its water icon, then the engine's water start
        assertTrue(command("engine openActionDialogFromJNI \"\" 5 320 480").contains("popup_button1"));
        assertFalse(command("tap popup_button1").contains("popup_button1"));
        engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
        waitForApp(2);
        assertEquals(20, num(me(), "exp"));
        assertEquals(1, num(me(), "foodcnt"));
        assertEquals(2, num(me(), "leftwatercnt"));
        assertEquals(20, PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp);

        // giving the fruit away opens the free-gift list for my helpers, one row per fruit
        engine(ALSL_ACTION_ID.ON_PLANET_PRESENT_START, "{\"data\":{\"intVal\":1}}");
        engine(ALSL_ACTION_ID.ON_CROP_ADAPT_COMPLETE, "\"\"");
        waitForApp(2);
        Intent gift = top().getIntent();
        assertTrue(top() instanceof CommonListActivity && gift.getBooleanExtra("ba_helper", false) && gift.getBooleanExtra("ba_tree_present", false));
        assertEquals(1, ((java.util.List<?>) gift.getSerializableExtra("ba_shopping_list")).size());
        top().finish();
        waitForApp(2);

        // harvest one fruit with the count dialog; a second harvest finds no fruit
        assertTrue(engine(ALSL_ACTION_ID.ON_PLANET_HARVEST_START, "{\"data\":{\"intVal\":1}}").contains("HarvestCountDialog"));
        command("tap i_btn_positive");
        assertTrue(command("wait 2").contains("1 fruits harvested."));
        assertEquals(Integer.valueOf(1), me().items.get("I1"));
        assertEquals(0, num(me(), "foodcnt"));
        command("tap i_btn_negative");
        engine(ALSL_ACTION_ID.ON_PLANET_HARVEST_START, "{\"data\":{\"intVal\":1}}");
        command("tap i_btn_positive");
        assertTrue(command("wait 2").contains("The tree has no fruit yet."));
        command("tap i_btn_negative");

        // after the first harvest, home asks for a review once; agreeing opens the store page
        engine(ALSL_ACTION_ID.ON_OUTLOOK_OPEN_COMMAND, "{\"data\":{\"sender\":\"more\",\"command\":\"open_home\"}}");
        assertTrue(command("wait 3").contains("ReviewDialog"));
        command("tap i_review_btn_confirm");
        waitForApp(2);
        Intent store = Shadows.shadowOf(top()).getNextStartedActivity();
        assertEquals("market://details?id=jp.elbeza.minime", String.valueOf(store.getData()));
        engine(ALSL_ACTION_ID.ON_OUTLOOK_OPEN_COMMAND, "{\"data\":{\"sender\":\"more\",\"command\":\"open_home\"}}");
        assertFalse(command("wait 3").contains("ReviewDialog"));
    }

    @Test
    public void waterAndHarvestWithDona() throws Exception {
        enterGameAsNewUser("Bert");
        int dona = me().donafree;

        // three free waterings use the day's water; the fourth free one is refused, one with dona is not
        for (int i = 0; i < 3; i++) {
            engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
            waitForApp(2);
        }
        assertEquals(0, num(me(), "leftwatercnt"));
        engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
        assertTrue(command("wait 2").contains("The tree has had enough water today."));
        command("tap i_btn_negative");
        engine(ALSL_ACTION_ID.ON_ACTION_WITH_DONUT, "{\"data\":{\"alert\":false,\"isWater\":true,\"isHarvest\":false,\"donut\":5}}");
        waitForApp(2);
        assertEquals(dona - 5, me().donafree);
        assertEquals(80, num(me(), "exp"));

        // with an alert the engine asks first; "later" leaves the dona alone
        assertTrue(engine(ALSL_ACTION_ID.ON_ACTION_WITH_DONUT, "{\"data\":{\"alert\":true,\"isWater\":true,\"isHarvest\":false,\"donut\":5}}")
                .contains("Later"));
        command("tap \"Later\"");
        assertEquals(dona - 5, me().donafree);

        // not enough dona: the server refuses, and the engine's lack-of-dona notice leads to the dona shop
        me().donafree = 2;
        me().donapay = 0;
        engine(ALSL_ACTION_ID.ON_ACTION_WITH_DONUT, "{\"data\":{\"alert\":false,\"isWater\":true,\"isHarvest\":false,\"donut\":5}}");
        assertTrue(command("wait 2").contains("Not enough dona."));
        assertEquals(80, num(me(), "exp"));
        command("tap i_btn_negative");
        assertTrue(engine(ALSL_ACTION_ID.ON_LACK_OF_DONUT, "\"\"").contains("Not enough dona"));
        command("tap i_btn_positive");
        waitForApp(2);
        assertTrue(screen(), top() instanceof DonaShopActivity);
    }

    @Test
    public void visitOtherPlanetsAndRoom() throws Exception {
        enterGameAsNewUser("Cleo");
        User momo = other("Momo");

        // nobody helped yet
        menu(0, 2);
        assertTrue(screen(), screen().contains("Nobody has helped you yet."));
        command("tap i_btn_negative");

        // a given user's planet: a screen opened from the planet answers result 3 with that user
        command("tap i_btn_shop");
        waitForApp(2);
        top().setResult(3, new Intent().putExtra("ba_userkey", momo.mid));
        top().finish();
        waitForApp(3);
        assertTrue(screen(), screen().contains("\"Momo's planet\""));

        // watering someone else's tree helps it grow and pays a dona
        int dona = me().donafree;
        engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
        waitForApp(2);
        assertEquals(1, num(momo, "foodcnt"));
        assertEquals(dona + 1, me().donafree);

        // harvesting needs a friend: the tree popup says so; with dona a stranger may still pick one
        command("engine openActionDialogFromJNI \"\" 6 320 480");
        assertTrue(command("tap popup_button2").contains("Only friends can harvest this tree."));
        command("tap i_btn_negative");
        engine(ALSL_ACTION_ID.ON_ACTION_WITH_DONUT, "{\"data\":{\"alert\":false,\"isWater\":false,\"isHarvest\":true,\"donut\":5}}");
        command("tap \"Harvest\"");
        assertTrue(command("wait 2").contains("1 fruits harvested."));
        assertEquals(0, num(momo, "foodcnt"));
        assertEquals(dona + 1 - 5, me().donafree);
        assertEquals(Integer.valueOf(1), me().items.get("I1"));
        command("tap i_btn_negative");

        // the door leads into Momo's room
        engine(ALSL_ACTION_ID.ENTER_DOOR, "\"\"");
        waitForApp(3);
        assertTrue(handler() instanceof RoomUIHandler);
        assertEquals(momo.mid, PocketColonyDirector.getInstance().getRoomMid());

        // again: someone who watered my tree is my helper; a random planet is someone else's
        PlanetModules.helped(server(), momo, me());
        menu(0, 2);
        assertTrue(screen(), handler() instanceof PlanetUIHandler && screen().contains("\"Momo's planet\""));
        // a friend picks a fruit from my helper's tree for free
        int before = me().donafree;
        engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
        waitForApp(2);
        engine(ALSL_ACTION_ID.ON_PLANET_HARVEST_START, "{\"data\":{\"intVal\":1}}");
        assertFalse(command("wait 2").contains("fruits harvested."));
        PeopleModules.of(server()).makeFriends(me().mid, momo.mid, System.currentTimeMillis());
        menu(0, 2);
        engine(ALSL_ACTION_ID.ON_PLANET_HARVEST_START, "{\"data\":{\"intVal\":1}}");
        assertTrue(command("wait 2").contains("1 fruits harvested."));
        assertEquals(Integer.valueOf(2), me().items.get("I1"));
        assertEquals(before + 1, me().donafree);
        command("tap i_btn_negative");

        menu(0, 1);
        assertTrue(handler() instanceof PlanetUIHandler);
        assertFalse(screen().contains("\"Cleo's planet\""));
        menu(0, 0);
        assertTrue(screen(), screen().contains("\"Cleo's planet\""));
    }

    @Test
    public void menusCommandsMapAndMarket() throws Exception {
        enterGameAsNewUser("Dora");

        // food opens the recipes; more / settings opens the settings list
        menu(2, 0);
        assertTrue(top() instanceof RecipeActivity);
        assertFalse(top().getIntent().getBooleanExtra("ba_from_room", true));
        top().finish();
        waitForApp(2);
        assertTrue(screen(), top() instanceof AvatarActivity);
        View option = top().findViewById(R.id.i_oth_option_sub_menu);
        click(option);
        click(((ViewGroup) option.findViewById(R.id.i_sub_layout)).getChildAt(2));
        waitForApp(2);
        assertTrue(screen(), top() instanceof CommonListActivity);
        command("back");
        waitForApp(2);

        // settings answers 14 (tip) or 15 (intro): the native popup opens, the menus hide
        AvatarActivity a = (AvatarActivity) top();
        Shadows.shadowOf(a).receiveResult(new Intent(a, CommonListActivity.class), 15, null);
        waitForApp(1);
        assertFalse(screen().contains("i_lay_bar_area"));

        // an outlook command from the engine's menu
        engine(ALSL_ACTION_ID.ON_OUTLOOK_OPEN_COMMAND, "{\"data\":{\"sender\":\"friends\",\"command\":\"open_friendslist\"}}");
        waitForApp(2);
        assertTrue(top() instanceof CommonListActivity);
        command("back");
        waitForApp(2);

        // the map button opens the galaxy map; leaving it unchanged returns home
        command("tap i_btn_src_map");
        assertTrue(handler() instanceof GalaxyUIHandler);
        engine(ALSL_ACTION_ID.ON_EXIT_GALAXY_MAP, "{\"changed\":false}");
        waitForApp(3);
        assertTrue(handler() instanceof PlanetUIHandler);

        // the flea market (when the server's menu has it); an unknown list target opens nothing
        PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.fleamarket = true;
        engine(ALSL_ACTION_ID.ON_OUTLOOK_OPEN_COMMAND, "{\"data\":{\"sender\":\"more\",\"command\":\"open_home\"}}");
        waitForApp(3);
        command("wait 1");
        command("tap i_btn_market");
        assertTrue(handler() instanceof MarketHandler);
        engine(ALSL_ACTION_ID.ON_SHOW_RECIPE_LIST, "{\"data\":{\"target\":\"SEED\"}}");
        assertTrue(handler() instanceof MarketHandler);
        engine(ALSL_ACTION_ID.ON_SHOW_RECIPE_LIST, "{\"data\":{\"target\":\"INGREDIENT\"}}");
        waitForApp(2);
        assertEquals(2, top().getIntent().getIntExtra("ba_recipe_tab", 0));
        top().finish();
        waitForApp(2);
        engine(ALSL_ACTION_ID.ON_CLOSE_MARKET, "\"\"");
        assertTrue(handler() instanceof PlanetUIHandler);

        // in-app links in a notice page; an unknown one leads nowhere, donashop/home to the dona shop
        Bundle notice = new Bundle();
        notice.putString(FullScreenNotificationDialog.TITLE, "News");
        notice.putString(FullScreenNotificationDialog.DESCRIPTION, "<html><a href=\"pokecolo://donashop/home\">Dona</a></html>");
        for (String link : new String[] { "pokecolo://nowhere/home", "pokecolo://donashop/home" }) {
            top().showDialog(AbstractCommonDialog.DID_FULLSCREEN_NOTIFICATION, notice);
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.i_web_comment);
            Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            waitForApp(2);
            assertEquals(link.contains("donashop"), top() instanceof DonaShopActivity);
        }
    }

    @Test
    public void eventButtons() throws Exception {
        enterGameAsNewUser("Emma");

        // the server's current event has a button; a tap opens its page in the in-app browser
        assertTrue(screen(), screen().contains("i_btn_xmas ImageView"));
        assertTrue(command("tap i_btn_xmas").contains("WebBrowserDialog"));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.i_webbrowser);
        assertEquals("https://" + server().host(true) + "/faq", Shadows.shadowOf(page).getLastLoadedUrl());
        command("tap i_btn_close");

        // fashion fever (when the server's menu has it) opens the native popup: the profile's pokecam hides and
        // back goes to the popup until the engine closes it
        PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent = true;
        engine(ALSL_ACTION_ID.ON_OUTLOOK_OPEN_COMMAND, "{\"data\":{\"sender\":\"more\",\"command\":\"open_home\"}}");
        waitForApp(3);
        command("tap i_btn_src_fashion_fever");
        assertTrue(PocketColonyDirector.getInstance().isHideProfilePokecam());
        assertFalse(command("back").contains("Press back again to exit."));
        engine(ALSL_ACTION_ID.ON_CLOSE_COORDIEVENT, "\"\"");
        assertFalse(PocketColonyDirector.getInstance().isHideProfilePokecam());
        assertTrue(command("back").contains("Press back again to exit."));
    }

    @Test
    public void linksLeadToAPlayersPlanetAndRoom() throws Exception {
        enterGameAsNewUser("Finn");
        User momo = other("Momo");
        User riku = other("Riku");

        // a planet link in the event page leads to that player's planet (p is the mid XOR 1000)
        command("tap i_btn_xmas");
        command("link pokecolo://planet/showplanet?p=" + (momo.mid ^ 1000));
        until(() -> at(PlanetUIHandler.class, momo.mid) && screen().contains("\"Momo's planet\""), 30);

        // a room link in a notice leads through that player's planet into the room
        View option = top().findViewById(R.id.i_oth_option_sub_menu);
        click(option);
        click(((ViewGroup) option.findViewById(R.id.i_sub_layout)).getChildAt(1));
        until(() -> top() instanceof CommonListActivity && screen().contains("\"Help pages\""), 30);
        command("tap \"Help pages\"");
        command("link pokecolo://planet/showroom?p=" + (riku.mid ^ 1000));
        until(() -> at(RoomUIHandler.class, riku.mid) && screen().contains("\"Riku's room\""), 30);
    }

    @Test
    public void launchWhileAFullEnergyTickIsQueued() throws Exception {
        enterGameAsNewUser("Gwen");
        assertEquals(PocketColonyDirector.getInstance().getStomach().getStomachMax(), ReflectionHelpers.<Integer>getField(handler(), "now_stomach").intValue());

        // back on the planet, its energy timer runs; a tick, posted as the timer's thread does, still
        // waits when the app is opened afresh
        command("home");
        waitForApp(5);
        ReflectionHelpers.<TimerTask>getField(handler(), "timerTask").run();
        String s = command("launch");
        assertFalse(s, s.startsWith("error"));
        waitForScreen(PlanetUIHandler.class, 30);
    }
}
