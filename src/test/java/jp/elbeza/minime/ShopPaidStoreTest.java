package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.utility.billing.BillingManager;
import jp.elbeza.minime.utility.billing.BillingUtility;
import stubserver.ShopModules;
import stubserver.StubServer;

/**
 * Store purchases. The billing stand-in answers unpaid; here, and
 * only here, the shop screen is handed a store helper that takes the payment.
 */
public class ShopPaidStoreTest extends AppTestBase {

    /** The store pays every purchase and holds it as owned until it is consumed. */
    static class PaidStore extends IabHelper {
        static int orders;
        static Purchase owned;
        /** the game server goes down just as the store has paid (the charge then fails) */
        static boolean serverDownAfterPaying;
        /** the app is ended just as the store has paid (it never hears of the payment) */
        static boolean appEndsAfterPaying;

        PaidStore(Activity activity) {
            super(activity);
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
            if (serverDownAfterPaying) {
                try {
                    server().stop();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            owned = new Purchase("inapp", sku, "order-" + (++orders), 0, extraData);
            if (!appEndsAfterPaying) {
                listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), owned);
            }
        }

        @Override
        public boolean isSetupDone() {
            return true;
        }

        @Override
        public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
            Inventory inventory = new Inventory();
            if (owned != null) {
                ReflectionHelpers.<Map<String, Purchase>>getField(inventory, "purchaseMap").put(owned.getSku(), owned);
            }
            listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        }

        @Override
        public void consume(Purchase purchase) {
            owned = null;
        }

        @Override
        public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
            owned = null;
            if (listener != null) {
                listener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume"));
            }
        }
    }

    /** hands the screen on top (and the billing utility) a store that pays */
    static void payingStore() {
        PaidStore store = new PaidStore(top());
        ReflectionHelpers.setField(top(), "mIABHelper", store);
        BillingUtility.iabHelper = store;
    }

    static StubServer.User player(String name) throws Exception {
        // a fresh app process: no purchase flow left open by an earlier test (a static flag)
        BillingUtility.setBilling(false);
        return ShopJobsTest.player(name, 10);
    }

    /** a paid store purchase is charged by the server and the balance goes up */
    @Test
    public void buyDonaPaidByTheStore() throws Exception {
        StubServer.User u = player("Payer");
        ShopJobsTest.run("tap i_btn_dona_plus", "wait 3");
        payingStore();
        String s = ShopJobsTest.run("tap i_img_cost_bg", "wait 3");
        assertTrue(s, s.contains("\"Purchase complete!\""));
        assertEquals(100, u.donapay);
        assertEquals(100.0, ((Number) ShopModules.wallet(u).saved.get(0).get("donaamt")).doubleValue(), 0);
    }

    /** bought tickets are held afterwards */
    @Test
    public void buyTicketsPaidByTheStore() throws Exception {
        StubServer.User u = player("TixPayer");
        ShopJobsTest.run("tap i_btn_ticketshop", "wait 3");
        payingStore();
        String s = ShopJobsTest.run("tap i_btn_buy", "wait 3");
        assertTrue(s, s.contains("\"Gacha ticket purchase\""));
        assertEquals(3, ShopModules.wallet(u).tickets.size());
        assertEquals(10, u.donafree + u.donapay);
    }

    /** a gumball ticket set asked for by an engine event screen goes to the store, which answers unpaid */
    @Test
    public void buyTicketSetFromTheEngine() throws Exception {
        StubServer.User u = player("SetBuyer");
        String s = ShopJobsTest.run("engine requestPurchaseGumballTicketSet {\"productid\":\"jp.elbeza.minime.gachaticket.3\",\"itemno\":11,\"itemtype\":\"ticket\"}",
                "wait 3");
        assertTrue(s, top() instanceof BillingManager && s.contains("\"Purchase failed\""));
        assertEquals(0, ShopModules.wallet(u).tickets.size());
        assertEquals("F", ShopModules.wallet(u).charges.values().iterator().next().get("state"));
    }

    /** a seed-event item asked for by the engine: unpaid, so not owned */
    @Test
    public void buySeedEventItemFromTheEngine() throws Exception {
        StubServer.User u = player("SeedBuyer");
        String s = ShopJobsTest.run("engine requestPurchaseSeedEventItem {\"productid\":\"jp.elbeza.minime.item.77\",\"itemno\":77,\"itemtype\":\"direct\",\"userdata\":\"seed1\"}",
                "wait 3");
        assertTrue(s, top() instanceof BillingManager && s.contains("\"Purchase failed\""));
        assertTrue(u.items.toString(), !u.items.containsKey("U77"));
    }

    /** a paid purchase whose charge failed (server unreachable) is charged again once it is back, and the planet shows it */
    @Test
    public void failedChargeIsRetried() throws Exception {
        StubServer.User u = player("Retrier");
        ShopJobsTest.run("tap i_btn_dona_plus", "wait 3");
        payingStore();
        String s;
        PaidStore.serverDownAfterPaying = true;
        try {
            s = ShopJobsTest.run("tap i_img_cost_bg", "wait 5");
        } finally {
            PaidStore.serverDownAfterPaying = false;
            server().start();
        }
        assertTrue(s, s.contains("\"Your purchase could not be added yet. It will be tried again later.\""));
        assertEquals(0, u.donapay);
        assertEquals(1, BillingUtility.loadRetryDonaChargeList().size());
        // the error's OK charges the queued purchase again in the background: wait for its answer
        s = ShopJobsTest.run("tap i_btn_negative", "wait 5", "tap i_btn_negative", "back", "wait 5");
        assertTrue(s, s.contains("i_txt_cur_dona TextView \"110\""));
        assertEquals(100, u.donapay);
        assertEquals(null, BillingUtility.loadRetryDonaChargeList());
    }

    /**
     * The store paid but the app ended before the charge. Later, in the planet's edit screen,
     * the way to the dona shop and back resumes the planet, whose own retry finds the purchase in
     * the store and charges it; the dona bar shows the new balance at once.
     */
    @Test
    public void paidPurchaseIsChargedByThePlanetsRetry() throws Exception {
        StubServer.User u = player("LateCharger");
        ShopJobsTest.run("tap i_btn_dona_plus", "wait 3");
        payingStore();
        PaidStore.appEndsAfterPaying = true;
        try {
            ShopJobsTest.run("tap i_img_cost_bg", "wait 3");
        } finally {
            PaidStore.appEndsAfterPaying = false;
        }
        BillingUtility.setBilling(false); // the app starts again: a fresh process
        launch(CoverActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForScreen(PlanetUIHandler.class, 30);
        payingStore();
        String s = ShopJobsTest.run("tap 1", "wait 1", "tap i_sub_layout/0", "wait 3", "tap i_btn_dona_plus", "wait 3");
        assertTrue(s, top() instanceof DonaShopActivity && u.donapay == 0);
        s = ShopJobsTest.run("back", "wait 3");
        assertTrue(s, s.contains("\"Purchase complete!\"") && s.contains("i_txt_cur_dona TextView \"110\""));
        assertEquals(100, u.donapay);
        assertEquals(null, BillingUtility.loadRetryDonaChargeList());
    }
}
