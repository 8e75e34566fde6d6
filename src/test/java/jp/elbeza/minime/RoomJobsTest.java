package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.PocketColonyAlarmActivity;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.activity.avatar.PlantUIHandler;
import jp.elbeza.minime.activity.avatar.RoomUIHandler;
import jp.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import stubserver.FoodQuestModules;
import stubserver.RoomModules;
import stubserver.StubServer.User;
import stubserver.UserModules;

/** Room life, from the room a new player walks into through the planet's door. */
public class RoomJobsTest extends AppTestBase {

    private static final String FORCED = "{\"data\":{\"isForce\":true,\"isExist\":true,\"isMove\":true}}";
    private static final String SEED_IN_POT = "{\"data\":{\"itemno\":5001,\"itemtype\":\"plant\",\"gridx\":2,\"gridy\":5,\"gridz\":0}}";

    /** what the engine sends for an action, with its JSON */
    private static String engine(ALSL_ACTION_ID action, String json) {
        return command("engine onLayerActionFromJNI " + json + " " + action.ordinal() + " 0");
    }

    private static String plant(long seq) {
        return "{\"data\":{\"seq\":" + seq + ",\"itemno\":\"5001\",\"itemtype\":\"plant\"}}";
    }

    private static User me() throws Exception {
        return server().users.get(PocketColonyDirector.getInstance().getMyMid());
    }

    private static List<Map<String, Object>> plants(User u) throws Exception {
        return RoomModules.of(server()).plants(u);
    }

    /** a new player on the planet walks through the door into the room */
    private static User enterMyRoom(String nickname) throws Exception {
        enterGameAsNewUser(nickname);
        engine(ALSL_ACTION_ID.ENTER_DOOR, "\"\"");
        waitForApp(3);
        assertTrue(screen(), handler() instanceof RoomUIHandler);
        assertTrue(engine(ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH, "\"\"").contains("\"" + nickname + "'s room\""));
        return me();
    }

    /** taps a button of the room's bar; the room takes no second tap within a second */
    private static String roomButton(String id) throws InterruptedException {
        Thread.sleep(1100);
        return command("tap " + id);
    }

    /** back to the room once the screen has loaded (its loading popup takes no back) */
    private static void backToRoom() {
        waitForApp(1);
        command("back");
        roomTakesTouches();
    }

    /** waits until the room takes engine touches again: not in its first second after coming back */
    private static void roomTakesTouches() {
        for (int i = 0; i < 30 && !(handler() instanceof RoomUIHandler && (Boolean) ReflectionHelpers.getField(handler(), "layerActionFlg")); i++) waitForApp(1);
    }

    /** sets the energy on the server and lets the app learn it from a reply (the doorbell's) */
    private static void setEnergy(User u, int stomach) {
        u.stomach = stomach;
        u.stomachBase = System.currentTimeMillis() / 1000L;
        engine(ALSL_ACTION_ID.ON_ROOM_PUSH_BELL, "\"\"");
        waitForApp(2);
    }

    /** closes a popup left open while the room still shows, before the base class ends the app */
    @After
    public void closePopup() {
        android.app.Dialog open = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (open != null && open.isShowing()) open.dismiss();
        waitForApp(0.5);
    }

    @Test
    public void showerBedToiletAndEnergy() throws Exception {
        User me = enterMyRoom("Rita");
        int dona = me.donafree;

        // a shower in the own room costs energy and gives experience
        engine(ALSL_ACTION_ID.ON_SHOWER_START, FORCED);
        engine(ALSL_ACTION_ID.ON_SHOWER_COMPLETE, "\"\"");
        assertTrue(command("wait 2").contains("TextView \"99\""));
        assertEquals(99, me.stomach);
        assertEquals(2, me.exp);
        // not needed now: the app asks first and names the cost
        assertTrue(engine(ALSL_ACTION_ID.ON_SHOWER_START, FORCED.replace("\"isForce\":true", "\"isForce\":false"))
                .contains("You are clean already. A bath now costs 1."));
        command("tap i_btn_negative");

        // the bed and the toilet
        engine(ALSL_ACTION_ID.ON_SLEEP_START, FORCED);
        engine(ALSL_ACTION_ID.ON_SLEEP_COMPLETE, "\"\"");
        waitForApp(2);
        engine(ALSL_ACTION_ID.ON_TOILET_START, FORCED);
        engine(ALSL_ACTION_ID.ON_TOILET_COMPLETE, "\"\"");
        waitForApp(2);
        assertEquals(97, me.stomach);
        assertEquals(6, me.exp);

        // not enough energy: the server refuses the action; once the app knows, it asks to recover first
        me.stomach = 0;
        engine(ALSL_ACTION_ID.ON_TOILET_COMPLETE, "\"\"");
        assertTrue(command("wait 2").contains("You do not have enough energy."));
        command("tap i_btn_negative");
        assertEquals(6, me.exp);
        setEnergy(me, 0);
        String s = engine(ALSL_ACTION_ID.ON_SHOWER_START, FORCED);
        assertTrue(s, s.contains("You do not have enough energy to do this.") && s.contains("\"Recover\""));

        // recovery opens the hungry popup; dona heals to full and takes dona_cost.stomach_recovery
        assertTrue(command("tap i_btn_positive").contains("i_txt_stomach TextView \"0/100\""));
        assertTrue(command("tap i_btn_heal_with_dona").contains("Recover fully for 5 dona?"));
        command("tap i_btn_positive");
        assertTrue(command("wait 2").contains("TextView \"100\""));
        assertEquals(100, me.stomach);
        assertEquals(dona - 5, me.donafree);
        // full now: the popup says so and takes nothing
        roomButton("i_btn_energy_plus");
        assertTrue(command("tap i_btn_heal_with_dona").contains("You are not hungry right now."));
        command("tap i_btn_negative");
        command("tap i_btn_close");
        assertEquals(dona - 5, me.donafree);
        // eating instead leads to the recipes' food tab
        roomButton("i_btn_energy_plus");
        command("tap i_btn_food");
        assertTrue(screen(), top() instanceof RecipeActivity);
        assertEquals(1, top().getIntent().getIntExtra("ba_recipe_tab", 0));
    }

    @Test
    public void recoveryRefusedWithoutDona() throws Exception {
        User me = enterMyRoom("Nell");
        String s;
        me.donafree = 3;
        setEnergy(me, 10);
        // the popup knows the balance is short and offers the dona shop
        roomButton("i_btn_energy_plus");
        assertTrue(command("tap i_btn_heal_with_dona").contains("i_btn_positive"));
        command("tap i_btn_negative");
        command("tap i_btn_close");
        // the server refuses too, when the app has not yet seen the balance fall
        PocketColonyDirector.getInstance().getAmount().setDonafreeamt(100);
        roomButton("i_btn_energy_plus");
        command("tap i_btn_heal_with_dona");
        command("tap i_btn_positive");
        s = command("wait 2");
        assertTrue(s, s.contains("Could not recover. Please try again."));
        command("tap i_btn_negative");
        assertEquals(10, me.stomach);
        assertEquals(3, me.donafree);
    }

    @Test
    public void fullEnergyAlarm() throws Exception {
        User me = enterMyRoom("Alma");
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) top().getSystemService(Context.ALARM_SERVICE));

        // after energy drops, an alarm is set for when it is full again (1 point per 600 s)
        engine(ALSL_ACTION_ID.ON_SHOWER_START, FORCED);
        engine(ALSL_ACTION_ID.ON_SHOWER_COMPLETE, "\"\"");
        waitForApp(2);
        assertEquals(99, me.stomach);
        // the bars and the alarm are brought up to date when a popup closes
        engine(ALSL_ACTION_ID.ON_SHOWER_START, FORCED.replace("\"isForce\":true", "\"isForce\":false"));
        command("tap i_btn_negative");
        waitForApp(1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long inSeconds = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue(String.valueOf(inSeconds), inSeconds > 590 && inSeconds <= 600);
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PocketColonyAlarmActivity.class.getName(), fired.getComponent().getClassName());

        // the engine's galaxy-tree reminder is set for the date it names (seconds)
        long date = System.currentTimeMillis() / 1000L + 3600;
        engine(ALSL_ACTION_ID.ON_RESERVE_GALAXY_PUSH, "{\"data\":{\"date\":" + date + ",\"msg\":\"Galaxy_tree_is_ready\"}}");
        boolean galaxy = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            galaxy |= a.getTriggerAtMs() == date * 1000L
                    && "Galaxy_tree_is_ready".equals(Shadows.shadowOf(a.operation).getSavedIntent().getStringExtra("alm_message"));
        }
        assertTrue(galaxy);

        // when it fires: a notification, remembered so that the next one waits 6 hours
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        launch(PocketColonyAlarmActivity.class, new Intent(fired));
        assertEquals("Your energy is full!", Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        assertTrue(ResourcesUtil.loadLongPreference("pk_last_full_power_review") > 0);

        // with the colonian notices turned off, nothing is shown
        nm.cancelAll();
        ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
        launch(PocketColonyAlarmActivity.class, new Intent(fired));
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void seedShopPlantBoostHarvestRemove() throws Exception {
        User me = enterMyRoom("Pia");
        int dona = me.donafree;

        // the room's shop, then the seed shop lists the seeds with their prices
        roomButton("i_btn_shop");
        assertTrue(top() instanceof GeneralShopActivity);
        command("tap i_lay_btn_1_3");
        waitForApp(2);
        assertTrue(handler() instanceof PlantUIHandler);
        String s = engine(ALSL_ACTION_ID.ON_TOPLIST_ADAPT_COMPLETE, "\"\"");
        assertTrue(s, s.contains("i_txt_subtitle TextView \"10\"") && s.contains("i_txt_subtitle TextView \"20\""));

        // two kinds in the bag, three of the first (count 1-50 with its total), then buy
        command("tap \"10\"");
        assertTrue(command("tap \"20\"").contains("i_txt_total_dona TextView \"30\""));
        command("tap i_btn_action");
        assertTrue(top() instanceof CommonListActivity);
        assertTrue(command("tap i_img_plus_seed_count").contains("i_btn_confirm Button \"Total 10\""));
        command("tap i_btn_seed_count_minus");
        command("tap i_btn_seed_count_plus");
        assertTrue(command("tap i_btn_seed_count_plus").contains("i_txt_seed_count TextView \"3\""));
        assertTrue(command("tap i_btn_confirm").contains("i_txt_total TextView \"50\""));
        command("tap i_btn_buy");
        command("tap i_btn_positive");
        waitForApp(2);
        assertTrue(handler() instanceof PlantUIHandler);
        assertEquals(dona - 50, me.donafree);
        assertEquals(Integer.valueOf(3), me.items.get("R5001"));
        assertEquals(Integer.valueOf(1), me.items.get("R5003"));

        // not enough dona: the server refuses a bag that costs more than the balance
        me.donafree = 5;
        command("tap \"15\"");
        command("tap i_btn_action");
        command("tap i_btn_buy");
        command("tap i_btn_positive");
        s = command("wait 2");
        assertTrue(s, s.contains("Not enough dona."));
        command("tap i_btn_negative");
        command("back");
        waitForApp(1);
        assertEquals(Integer.valueOf(0), me.items.getOrDefault("R5002", 0));
        assertEquals(5, me.donafree);

        // the inventory's seed goes to the engine, which asks for a pot and then plants
        command("tap i_btn_close");
        command("tap i_btn_positive");
        top().finish();
        waitForApp(1);
        assertTrue(screen(), handler() instanceof RoomUIHandler);
        engine(ALSL_ACTION_ID.ON_PLANT_SEED_START, "{\"data\":{\"boolVal\":true}}");
        waitForApp(2);
        assertTrue(engine(ALSL_ACTION_ID.ON_TOPLIST_ADAPT_COMPLETE, "\"\"").contains("TextView \"3/3\""));
        command("tap \"3/3\"");
        command("tap i_btn_action");
        assertTrue(engine(ALSL_ACTION_ID.ON_PLANT_SEED_NOT_POT, "{\"data\":{\"boolVal\":false}}").contains("Please choose a pot for the seed."));
        command("tap i_btn_negative");
        engine(ALSL_ACTION_ID.ON_PLANT_SEED_NOT_POT, "{\"data\":{\"boolVal\":true}}");
        assertTrue(handler() instanceof RoomUIHandler);
        engine(ALSL_ACTION_ID.ON_PLANT_SEED_COMPLETE, SEED_IN_POT);
        waitForApp(2);
        assertEquals(1, plants(me).size());
        assertEquals(Integer.valueOf(2), me.items.get("R5001"));
        long seq = (Long) plants(me).get(0).get("seq");
        // a pot that is full takes no second seed
        engine(ALSL_ACTION_ID.ON_PLANT_SEED_COMPLETE, SEED_IN_POT);
        assertTrue(command("wait 2").contains("This pot is full."));
        command("tap i_btn_negative");
        assertEquals(Integer.valueOf(2), me.items.get("R5001"));

        // a boost takes time off the growing; not ripe yet, then ripe and harvested
        engine(ALSL_ACTION_ID.ON_PLANT_POWER_START, plant(seq));
        waitForApp(2);
        assertEquals(600L, plants(me).get(0).get("bonustime"));
        engine(ALSL_ACTION_ID.ON_PLANT_HARVEST_START, plant(seq));
        assertTrue(command("wait 2").contains("This plant is not ready to harvest yet."));
        command("tap i_btn_negative");
        plants(me).get(0).put("createtime", 0L);
        engine(ALSL_ACTION_ID.ON_PLANT_HARVEST_START, plant(seq));
        waitForApp(2);
        assertTrue(engine(ALSL_ACTION_ID.ON_CROP_ADAPT_COMPLETE, "\"\"").contains("Tomato harvested!"));
        command("tap i_btn_confirm");
        assertTrue(plants(me).isEmpty());
        assertEquals(Integer.valueOf(1), FoodQuestModules.kitchen(me).ingredients.get(5001));
        // the pot is empty again; a boost on the harvested plant finds nothing
        engine(ALSL_ACTION_ID.ON_PLANT_POWER_START, plant(seq));
        assertTrue(command("wait 2").contains("This plant is no longer there."));
        command("tap i_btn_negative");

        // plant again, then remove it after the confirmation
        engine(ALSL_ACTION_ID.ON_PLANT_SEED_COMPLETE, SEED_IN_POT);
        waitForApp(2);
        long seq2 = (Long) plants(me).get(0).get("seq");
        assertTrue(engine(ALSL_ACTION_ID.ON_PLANT_REMOVE_CONFIRM, "\"\"").contains("Remove this plant? Its pot will be empty."));
        command("tap i_btn_positive");
        engine(ALSL_ACTION_ID.ON_PLANT_REMOVE_START, "{\"data\":{\"intVal\":" + seq2 + "}}");
        waitForApp(2);
        assertTrue(plants(me).isEmpty());
        assertEquals(Integer.valueOf(1), me.items.get("R5001"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void giveACrop() throws Exception {
        User me = enterMyRoom("Gus");
        me.items.put("R5001", 1);
        engine(ALSL_ACTION_ID.ON_PLANT_SEED_COMPLETE, SEED_IN_POT);
        waitForApp(2);
        Map<String, Object> p = plants(me).get(0);
        p.put("createtime", 0L);

        // the ripe plant's crop is looked up, the engine readies it, the free gift list opens with it
        engine(ALSL_ACTION_ID.ON_PLANT_PRESENT_START, plant((Long) p.get("seq")));
        waitForApp(2);
        engine(ALSL_ACTION_ID.ON_CROP_FOR_PRESENT_COMPLETE, "\"\"");
        assertTrue(top() instanceof CommonListActivity);
        Intent in = top().getIntent();
        assertEquals(PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT, in.getSerializableExtra("ba_item_type"));
        CommonItemM crop = ((List<CommonItemM>) in.getSerializableExtra("ba_shopping_list")).get(0);
        assertEquals(5001, crop.itemno);
        assertEquals(((Long) p.get("seq")).intValue(), crop.itemseq);
        assertTrue(screen().contains("i_txt_item_name TextView \"Tomato\""));

        // the crop is sent to a friend: it leaves my pot and lands in the friend's gift box
        User ben = UserModules.newUser(server(), "Ben13", null, null, 1, 3, "2000/01/01");
        stubserver.PeopleModules.of(server()).friendsOf(me.mid).put(ben.mid, 0L);
        stubserver.PeopleModules.of(server()).friendsOf(ben.mid).put(me.mid, 0L);
        for (String l : new String[] { "tap i_btn_buy", "wait 3", "tap i_txt_receivers", "wait 3", "tap \"Ben13\"", "wait 3", "tap i_btn_buy", "tap i_btn_positive" }) command(l);
        String s = command("wait 3");
        assertTrue(s, s.contains(top().getString(R.string.m_gift_sent)));
        assertTrue(plants(me).isEmpty());
        stubserver.SocialModules.Gift g = stubserver.SocialModules.of(server()).gifts.stream().filter(x -> x.to == ben.mid).findFirst().get();
        assertEquals(List.of(me.mid, 5001, "Tomato"), List.of(g.from, g.itemno, g.itemname));
    }

    @Test
    public void visitAnotherRoomAndRoomObjects() throws Exception {
        User me = enterMyRoom("Vera");

        // the room's objects open their screens
        assertTrue(engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_BOARD, "\"\"") != null && top() instanceof BoardActivity);
        backToRoom();
        String s = engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_TIMELINE, "\"\"");
        assertTrue(s, top() instanceof CommonListActivity);
        backToRoom();
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_PRESENT, "\"\"");
        assertTrue(top() instanceof CommonListActivity);
        backToRoom();
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_START, "\"\"");
        assertTrue(top() instanceof CommonListActivity);
        assertTrue(top().getIntent().getBooleanExtra("visit_is_mine", false));
        backToRoom();
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_REFREGERATOR, "\"\"");
        assertTrue(top() instanceof RecipeActivity);
        assertTrue(top().getIntent().getBooleanExtra("ba_from_room", false));
        top().finish();
        roomTakesTouches();
        s = engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_MINIMAIL, "\"\"");
        assertTrue(s, top() instanceof OneToOneTalkActivity);
        backToRoom();
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_SHOP, "\"\"");
        assertTrue(top() instanceof GeneralShopActivity);
        backToRoom();

        // a neighbour with a ripe plant
        User owner = UserModules.newUser(server(), "Otto", null, null, 2, 3, "2000/02/02");
        owner.items.put("R5001", 1);
        Map<String, Object> p = new java.util.LinkedHashMap<>(Map.of("seq", 999L, "gridx", 2, "gridy", 5, "gridz", 0,
                "growtime", 1800, "itemtype", "plant", "itemno", 5001, "powertime", 0L, "bonustime", 0L, "createtime", 0L));
        plants(owner).add(p);
        ((AvatarActivity) top()).loadToMoveToRoom(owner.mid, owner.nickname);
        waitForApp(3);
        assertTrue(screen(), handler() instanceof RoomUIHandler);
        engine(ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH, "\"\"");
        assertEquals(owner.mid, PocketColonyDirector.getInstance().getRoomMid());
        int dona = me.donafree;

        // a footprint gives a reward once a day; the second is refused by the one-day limit
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_START, "\"\"");
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_ACTION_END, "\"\"");
        waitForApp(2);
        assertEquals(dona + 1, me.donafree);
        assertEquals(99, me.stomach);
        engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_ACTION_END, "\"\"");
        assertTrue(command("wait 2").contains("You already touched this room today. You can touch it once a day."));
        command("tap i_btn_negative");
        assertEquals(dona + 1, me.donafree);

        // the doorbell counts towards its medal
        int bells = RoomModules.of(server()).bells.getOrDefault(me.mid, 0);
        engine(ALSL_ACTION_ID.ON_ROOM_PUSH_BELL, "\"\"");
        waitForApp(2);
        assertEquals(bells + 1, (int) RoomModules.of(server()).bells.get(me.mid));

        // a shower here costs the visitor's energy (the *_to cost)
        engine(ALSL_ACTION_ID.ON_SHOWER_START, FORCED);
        engine(ALSL_ACTION_ID.ON_SHOWER_COMPLETE, "\"\"");
        waitForApp(2);
        assertEquals(98, me.stomach);
        assertEquals(100, owner.stomach);

        // someone else's room: only the owner harvests or removes its plants
        engine(ALSL_ACTION_ID.ON_PLANT_HARVEST_START, plant(999));
        assertTrue(command("wait 2").contains("Only the owner of this room can do that."));
        command("tap i_btn_negative");
        engine(ALSL_ACTION_ID.ON_PLANT_REMOVE_START, "{\"data\":{\"intVal\":999}}");
        assertTrue(command("wait 2").contains("Only the owner of this room can do that."));
        command("tap i_btn_negative");
        assertEquals(1, plants(owner).size());
        assertNull(FoodQuestModules.kitchen(me).ingredients.get(5001));
        assertFalse(FoodQuestModules.kitchen(owner).ingredients.containsKey(5001));
    }
}
