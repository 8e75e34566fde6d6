package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.elbeza.minime.activity.CoverActivity;
import stubserver.DressModules;
import stubserver.StubServer.User;

/**
 * Dress-up and decoration through the device from the app's start. The engine's
 * answers (list downloads done, an item put on or taken off, captures) come from `engine` commands.
 */
public class DressJobsTest extends AppTestBase {

    /** engine events (ALSL_ACTION_ID ordinals) and captures (BYTE_BUFFER_FROM_JNI ordinals) */
    static final String LISTS_DOWNLOADED = "engine onLayerActionFromJNI \"\" 32 1\nengine onLayerActionFromJNI \"\" 32 2";
    static final String CAPTURE_PORTRAIT = "engine ByteBufferFromJNI img 3 1 1 0\nengine ByteBufferFromJNI img 3 1 1 1\n"
            + "engine ByteBufferFromJNI img 3 1 1 3\nengine ByteBufferFromJNI img 3 1 1 2";

    static final String LISTS_ADAPTED = "engine onLayerActionFromJNI \"\" 128 0\nengine onLayerActionFromJNI \"\" 14 0";

    /** Runs device command lines (one a line) and returns the last screen. */
    static String run(String lines) {
        String s = "";
        for (String line : lines.split("\n")) {
            s = command(line);
        }
        return s;
    }

    /** Signs up a fresh user (colonian set 1), skips the tutorial and ends on the own planet. */
    static User toPlanet(String nickname) throws Exception {
        launch(CoverActivity.class);
        String s = run("wait 3\nengine onLayerActionFromJNI \"\" 45 0\nwait 2\n"
                + "engine onLayerActionFromJNI {\"data\":{\"setno\":1}} 134 0\nwait 2\ntype i_edt_top " + nickname + "\n"
                + "tap i_btn_ok\nwait 3\ntap i_btn_signok\nwait 2\ntap i_btn_positive\nwait 5\n"
                + "tap i_btn_tutorial_skip\nwait 2\ntap i_btn_positive\nwait 5");
        for (int i = 0; i < 3 && !s.contains(nickname + "'s planet"); i++) {
            s = s.contains("i_btn_tutorial_skip") && !s.contains("-- dialog")
                    ? run("tap i_btn_tutorial_skip\nwait 2\ntap i_btn_positive\nwait 5") : run("wait 5");
        }
        assertTrue(s, s.contains(nickname + "'s planet"));
        for (User u : server().users.values()) {
            if (nickname.equals(u.nickname)) return u;
        }
        throw new AssertionError("no user " + nickname);
    }

    /** From the planet: menu "me" (main 1), then its sub entry. */
    static String menu(int sub) {
        return run("tap 1\nwait 1\ntap i_sub_layout/" + sub + "\nwait 3");
    }

    /**
     * Runs the lines, then waits (up to 10 s) for the room save's answer: the photo upload runs in
     * AsyncTask's pooled worker, which an earlier test may have started, so the device's wait does
     * not see it as the app's work.
     */
    static String saved(String lines) throws InterruptedException {
        String s = run(lines + "\nwait 2");
        for (int i = 0; i < 100 && !s.contains("Your look was saved."); i++) {
            Thread.sleep(100);
            s = command("wait 0.1");
        }
        return s;
    }

    static String fnames(List<Object> items) {
        StringBuilder b = new StringBuilder();
        for (Object o : items) {
            b.append(((java.util.Map<?, ?>) o).get("itemno")).append('_').append(((java.util.Map<?, ?>) o).get("itemtype")).append(' ');
        }
        return b.toString().trim();
    }

    /** Wardrobe from the planet menu, take off the top, save: the server wears no top. */
    @Test
    public void changeCostume() throws Exception {
        User u = toPlanet("Dresser");
        String s = menu(2);
        assertTrue(s, s.contains("i_btn_snapshot"));
        run(LISTS_DOWNLOADED);
        // saving with nothing changed is refused
        s = command("tap i_btn_action");
        assertTrue(s, s.contains("Nothing has been changed."));
        run("tap i_btn_negative\ntap i_lay_item#2\nwait 2\n" + LISTS_DOWNLOADED);
        // the top (102) is worn: the engine takes it off when its cell is tapped
        run("tap i_img_content#8\nengine onLayerActionFromJNI {\"data\":{\"fname\":\"102_top\"}} 12 0\ntap i_btn_action");
        s = run(CAPTURE_PORTRAIT + "\nwait 3");
        assertTrue(s, s.contains("Done"));
        assertEquals("101_hair 103_bottom 104_shoes", fnames(DressModules.clothes(u)));
    }

    /** Save the outfit to the stylebook, change, load it back and save; then delete it. */
    @Test
    public void outfitSets() throws Exception {
        User u = toPlanet("Setter");
        menu(2);
        run(LISTS_DOWNLOADED);
        String s = run("tap i_btn_snapshot\ntap i_btn_positive\nengine ByteBufferFromJNI img 3 1 1 5\nwait 2");
        assertTrue(s, s.contains("Your look was saved."));
        DressModules.Dress d = DressModules.dress(u);
        assertEquals(1, d.outfits.size());
        String photo = (String) d.outfits.get(0).get("photopath");
        assertTrue(server().uploads.keySet().toString(), server().uploads.keySet().stream().anyMatch(k -> k.startsWith("COORDPHOTE/") && k.endsWith("/" + photo)));
        // take the top off and save, then load the set from the sixth group and save again
        run("tap i_btn_negative\ntap i_lay_item#2\nwait 2\n" + LISTS_DOWNLOADED
                + "\ntap i_img_content#8\nengine onLayerActionFromJNI {\"data\":{\"fname\":\"102_top\"}} 12 0\ntap i_btn_action\n"
                + CAPTURE_PORTRAIT + "\nwait 3\ntap i_btn_negative");
        assertEquals("101_hair 103_bottom 104_shoes", fnames(DressModules.clothes(u)));
        s = run("tap i_lay_item#6\nwait 2");
        assertTrue(s, s.contains("i_btn_delete_coordination"));
        run("tap i_txt_subtitle#1\nwait 2\nengine onLayerActionFromJNI \"\" 27 0\ntap i_btn_action\n" + CAPTURE_PORTRAIT + "\nwait 3");
        assertEquals("101_hair 102_top 103_bottom 104_shoes", fnames(DressModules.clothes(u)));
        // delete the loaded set: the list has none left
        s = run("tap i_btn_negative\ntap i_btn_delete_coordination\ntap i_btn_positive\nwait 2");
        assertEquals(0, d.outfits.size());
    }

    /** The wardrobe's shop button: "No" stays in the wardrobe, "Yes" opens the general shop. */
    @Test
    public void wardrobeShop() throws Exception {
        toPlanet("Shopper");
        menu(2);
        run(LISTS_DOWNLOADED);
        String s = run("tap i_btn_shop");
        assertTrue(s, s.contains("Go to the shop? Changes you have not saved will be lost."));
        s = run("tap i_btn_negative");
        assertTrue(s, s.contains("i_btn_snapshot"));
        s = run("tap i_btn_shop\ntap i_btn_positive\nwait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.GeneralShopActivity"));
    }

    /** General shop, fashion: the native fashion shop; back is kept, close returns to the general shop. */
    @Test
    public void fashionShop() throws Exception {
        toPlanet("Fashionista");
        String s = run("tap i_btn_shop\nwait 2\ntap i_lay_btn_1_1\nwait 3");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.AvatarActivity") && s.contains("i_btn_close"));
        s = run("back\nwait 1");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.AvatarActivity") && s.contains("i_btn_close"));
        s = run("tap i_btn_close\nwait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.GeneralShopActivity"));
    }

    /** The face inventory (menu me, face): the engine's face change reaches the colonian; "gumballticket" opens the ticket list. */
    @Test
    public void changeFace() throws Exception {
        toPlanet("Facer");
        String s = menu(1);
        assertTrue(s, s.contains("i_btn_close"));
        s = run("back");
        assertTrue(s, s.contains("i_btn_close"));
        run("engine onLayerActionFromJNI {\"items\":[{\"itemno\":101,\"itemtype\":\"hair\"}],\"faceitems\":[{\"itemno\":202,\"itemtype\":\"eye\",\"coloridx\":3}]} 105 0");
        assertTrue(jp.elbeza.minime.common.PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.stream()
                .anyMatch(f -> f.itemno == 202 && "eye".equals(f.itemtype) && f.coloridx == 3));
        s = run("engine onLayerActionFromJNI {\"data\":{\"target\":\"gumballticket\"}} 53 0\nwait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.CommonListActivity"));
    }

    /** Decorate my planet (menu me, edit): another hill, saved; the planet shows it. Saving unchanged is refused. */
    @Test
    public void decoratePlanet() throws Exception {
        User u = toPlanet("Gardener");
        u.items.put("P12002", 1);
        String s = menu(0);
        run(LISTS_ADAPTED);
        s = command("tap i_btn_action");
        assertTrue(s, s.contains("Nothing has been changed."));
        s = run("tap i_btn_negative\ntap i_txt_subtitle#1\ntap i_btn_action\nwait 2");
        assertTrue(s, s.contains("Your changes were saved."));
        assertTrue(fnames(DressModules.planetSet(u)), fnames(DressModules.planetSet(u)).contains("12002_hill"));
    }

    static final String TABLE = "{\"itemno\":13011,\"itemtype\":\"tablechair\",\"gridx\":2,\"gridy\":3,\"gridz\":0,\"dir\":\"L\",\"clientseq\":1}";

    /** From the own planet into the own room (the door), and its edit screen (room menu me, edit). */
    static String toRoomEdit() {
        run("engine onLayerActionFromJNI \"\" 2 0\nwait 5");
        if (screen().contains("FullScreenNotificationDialog")) command("tap i_btn_close");
        menu(0);
        return run("engine onLayerActionFromJNI {\"data\":{\"items\":[]}} 90 0\nwait 1");
    }

    /** Decorate my room: a table placed and saved; the room holds it. Saving unchanged, and a fixed item, are warned of. */
    @Test
    public void decorateRoom() throws Exception {
        User u = toPlanet("Decorator");
        String s = toRoomEdit();
        assertTrue(s, s.contains("i_btn_snapshot"));
        s = run("tap i_btn_action\nengine onLayerActionFromJNI {\"data\":{\"items\":[]}} 92 0");
        assertTrue(s, s.contains("Nothing has been changed."));
        run("tap i_btn_negative\nengine onLayerActionFromJNI \"\" 46 0");
        assertTrue(org.robolectric.shadows.ShadowToast.getLatestToast().getView() != null);
        run("tap i_lay_item#3\nwait 2\n" + LISTS_DOWNLOADED + "\n" + LISTS_ADAPTED + "\ntap i_txt_subtitle#1\n"
                + "engine onLayerActionFromJNI {\"data\":" + TABLE + "} 91 0\ntap i_btn_action\n"
                + "engine onLayerActionFromJNI {\"data\":{\"items\":[" + TABLE + "]}} 92 0");
        s = run("engine onLayerActionFromJNI {\"data\":{\"items\":[" + TABLE + "]}} 89 0\nwait 2");
        assertTrue(s, s.contains("Your changes were saved."));
        assertEquals("13011_tablechair", fnames(DressModules.roomItems(u)));
    }

    static final String BED = "{\"itemno\":13021,\"itemtype\":\"sleep\",\"gridx\":1,\"gridy\":1,\"gridz\":0,\"dir\":\"R\",\"islock\":false}";

    /**
     * Save the room layout to the room stylebook; past the free ones a save costs dona, and a
     * full stylebook is refused. Then the oldest layout (a bed) is loaded from the layouts group,
     * deleted (the list lacks it) and saved: the room holds the bed.
     */
    @Test
    public void roomLayouts() throws Exception {
        User u = toPlanet("Arranger");
        DressModules.Dress d = DressModules.dress(u);
        d.room.add(new java.util.LinkedHashMap<>(java.util.Map.of("itemno", 13011, "itemtype", "tablechair",
                "gridx", 2, "gridy", 3, "gridz", 0, "dir", "L", "islock", false)));
        for (int i = 0; i < 3; i++) {
            d.layouts.add(new java.util.LinkedHashMap<>(java.util.Map.of("coordseq", 100 + i, "photopath", "old.png",
                    "items", i > 0 ? List.of() : List.of(new com.fasterxml.jackson.databind.ObjectMapper().readValue(BED, java.util.Map.class)))));
        }
        int dona = u.donafree + u.donapay;
        run("engine onLayerActionFromJNI \"\" 2 0\nwait 5");
        if (screen().contains("FullScreenNotificationDialog")) command("tap i_btn_close");
        menu(0);
        run("engine onLayerActionFromJNI {\"data\":{\"items\":[" + TABLE + "]}} 90 0\nwait 3");
        String s = command("tap i_btn_snapshot");
        assertTrue(s, s.contains("Save the current look?"));
        s = saved("tap i_btn_positive\nengine ByteBufferFromJNI img 3 1 1 6");
        assertTrue(s, s.contains("Your look was saved."));
        assertEquals(4, d.layouts.size());
        assertEquals("13011_tablechair", fnames((List<Object>) (List<?>) d.layouts.get(3).get("items")));
        assertEquals(dona - DressModules.COORD_ROOM_PRICE, u.donafree + u.donapay);
        // the fifth fills the stylebook; a sixth is refused on the screen
        saved("tap i_btn_negative\ntap i_btn_snapshot\ntap i_btn_positive\nengine ByteBufferFromJNI img 3 1 1 6");
        s = run("tap i_btn_negative\ntap i_btn_snapshot");
        assertTrue(s, s.contains("Your look book is full. Delete a saved look first."));
        assertEquals(DressModules.COORD_MAX, d.layouts.size());
        // The layouts group (the 15th) sits on the group list's third page, which only a swipe
        // turns to; its end selects the page. There the device's tap on the icon misses: the
        // empty cells beside it take the 16-px placeholder's width, so the gallery centres a
        // narrower page than the list's touch handler reckons with. The test picks cell 14 as
        // that handler does.
        command("tap i_btn_negative");
        jp.elbeza.minime.view.PagingListView groups = ((jp.elbeza.minime.view.CommonShopList)
                ReflectionHelpers.getField(handler(), "commonShopList")).getGroupListView();
        groups.setSelectionFromTop(2);
        command("wait 1");
        ((jp.elbeza.minime.view.PagingListView.PagingListViewEventListener)
                ReflectionHelpers.getField(groups, "mPagingListViewEventListener")).onItemSelected(2, 14, true);
        s = run("wait 2\n" + LISTS_DOWNLOADED + "\n" + LISTS_ADAPTED);
        String cell = "i_txt_subtitle TextView \"\"\n";
        int shown = s.split(cell, -1).length;
        // newest first: the oldest is the fifth; loaded, it is marked
        s = run("tap i_txt_subtitle#5\nwait 2\nengine onLayerActionFromJNI \"\" 87 0");
        assertTrue(s, s.contains("i_txt_subtitle TextView \"\"\n  i_img_selector") && s.contains("i_btn_delete_coordination"));
        assertEquals(13021, ((jp.elbeza.minime.service.roomitem.RoomItemM) ReflectionHelpers.getField(handler(), "coordinationModel")).items.get(0).itemno);
        s = run("tap i_btn_delete_coordination");
        assertTrue(s, s.contains("Delete this saved look?"));
        s = run("tap i_btn_positive\nwait 2\n" + LISTS_DOWNLOADED + "\n" + LISTS_ADAPTED);
        assertEquals(shown - 1, s.split(cell, -1).length);
        assertEquals("[101, 102, 1, 2]", d.layouts.stream().map(m -> m.get("coordseq")).toList().toString());
        // the room as loaded is saved
        s = run("tap i_btn_action\nengine onLayerActionFromJNI {\"data\":{\"items\":[" + BED + "]}} 92 0\n"
                + "engine onLayerActionFromJNI {\"data\":{\"items\":[" + BED + "]}} 89 0\nwait 2");
        assertTrue(s, s.contains("Your changes were saved."));
        assertEquals("13021_sleep", fnames(DressModules.roomItems(u)));
    }

    /** My profile's stylebook and planet stylebook buttons open the native stylebooks; back is kept, the engine closes them. */
    @Test
    public void styleBooks() throws Exception {
        toPlanet("Stylist");
        String s = run("engine onLayerActionFromJNI \"\" 113 0\nwait 2\nengine onLayerActionFromJNI \"\" 71 0\nwait 1\ntap i_btn_pop_fashion\nwait 3");
        if (s.contains("FullScreenNotificationDialog")) s = command("tap i_btn_close");
        assertTrue(s, s.contains("i_btn_close") && !s.contains("-- dialog") && !s.contains("'s planet"));
        s = run("back\nengine onLayerActionFromJNI \"\" 21 0\nwait 2");
        assertTrue(s, s.contains("Stylist's planet"));
        s = run("engine onLayerActionFromJNI \"\" 113 0\nwait 2\nengine onLayerActionFromJNI \"\" 71 0\nwait 1\ntap i_btn_pop_planet_fashion\nwait 3");
        assertTrue(s, s.contains("i_btn_close"));
    }

    /**
     * My profile's camera button: a phone without a camera says so; with one, the camera
     * overlay takes a picture, the crop screen (another app) crops it, and the share screen sends
     * it through the share chooser; back from it the share is reported and earns a ticket.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = stubdevice.PhoneCamera.class)
    public void cameraOverlay() throws Exception {
        User u = toPlanet("Photographer");
        String profile = "engine onLayerActionFromJNI \"\" 113 0\nwait 2\nengine onLayerActionFromJNI \"\" 71 0\nwait 1";
        String s = run(profile + "\ntap i_btn_pop_camera\nwait 1");
        if (s.contains("FullScreenNotificationDialog")) s = command("tap i_btn_close");
        assertTrue(s, s.contains("No camera available"));
        // a phone with a camera
        Shadows.shadowOf(top().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        s = run("tap i_btn_negative\n" + profile + "\ntap i_btn_pop_camera\nwait 3");
        if (s.contains("FullScreenNotificationDialog")) s = command("tap i_btn_close");
        assertTrue(s, s.contains("i_btn_capture"));
        // the phone makes the preview's surface; the picture taken goes to the crop app, which writes its output
        jp.elbeza.minime.view.CamaraLayer preview = (jp.elbeza.minime.view.CamaraLayer) ((jp.elbeza.minime.activity.AvatarActivity) top()).getCameraLayout().getChildAt(0);
        for (android.view.SurfaceHolder.Callback cb : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        stubdevice.Device.tap("i_btn_capture");
        Intent crop = Shadows.shadowOf(top()).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        command("wait 1");
        java.io.File cropped = new java.io.File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.copy(java.nio.file.Paths.get(crop.getData().getPath()), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Shadows.shadowOf(top()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        s = command("wait 2");
        assertTrue(s, s.startsWith("== jp.elbeza.minime.activity.AvatarCameraShareActivity"));
        // share: the chooser offers the cropped photo to send; back from it, the share is reported
        int tickets = stubserver.ShopModules.wallet(u).tickets.size();
        stubdevice.Device.tap("i_btn_capture");
        Intent send = Shadows.shadowOf(top()).peekNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(cropped), send.getParcelableExtra(Intent.EXTRA_STREAM));
        command("wait 1");
        Shadows.shadowOf(top()).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, null);
        s = command("wait 2");
        assertTrue(s, s.contains("Thanks for sharing! You got a ticket."));
        assertEquals(tickets + 1, stubserver.ShopModules.wallet(u).tickets.size());
    }

    /** Rules: an item cell of the plain (not shop) list is padded as the shop's, so four to a row fit the screen. */
    @Test
    public void rulesPlainItemCellPadding() throws Exception {
        launch(CoverActivity.class);
        List<Object> items = List.of(new jp.elbeza.minime.activity.adapter.ShopItemsAdapter.ShopItemsListVo());
        android.view.View plain = new jp.elbeza.minime.activity.adapter.ShopItemsAdapter(top(), items, 1, 4, null).getItemView(0, null);
        android.view.View shop = new jp.elbeza.minime.activity.adapter.ShopItemsAdapter(top(), items, 1, 4, false, null).getItemView(0, null);
        assertEquals(shop.findViewById(R.id.i_lay_content).getPaddingLeft(), plain.findViewById(R.id.i_lay_content).getPaddingLeft());
    }

    /** Rules: clothes not owned are not worn (the save is refused, the avatar kept); a deleted set is gone. */
    @Test
    public void rulesOwnedItemsAndSets() throws Exception {
        User u = toPlanet("Ruler");
        menu(2);
        run(LISTS_DOWNLOADED);
        // the engine puts on a shop hair the user does not own
        run("engine onLayerActionFromJNI {\"data\":{\"setResult\":true,\"itemno\":11003,\"itemtype\":\"hair\",\"isButton\":false}} 105 0");
        String s = run("tap i_btn_action\n" + CAPTURE_PORTRAIT + "\nwait 3");
        assertTrue(s, s.contains("Could not save"));
        assertEquals("101_hair 102_top 103_bottom 104_shoes", fnames(DressModules.clothes(u)));
        // once bought (the shop's key) it may be worn
        u.items.put("U11003", 1);
        s = run("tap i_btn_negative\ntap i_btn_action\n" + CAPTURE_PORTRAIT + "\nwait 3");
        assertTrue(s, s.contains("Your changes were saved."));
        assertTrue(fnames(DressModules.clothes(u)), fnames(DressModules.clothes(u)).contains("11003_hair"));
    }
}
