package jp.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.model.CHeader;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.startup.StartUpNoAuthM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.service.user.RegistUserM;
import jp.elbeza.minime.service.user.UserThread;

/** The RPC layer through the real service threads against the server stand-in. */
public class RpcLayerTest extends AppTestBase {

    /**
     * Calls run() directly instead of starting a thread, so any result has reached the listener
     * before this returns; if the listener never fires, the result is null.
     */
    private static JsonResultModel call(PocketColonyThread t) {
        final JsonResultModel[] out = new JsonResultModel[1];
        t.setCompleteListener(r -> out[0] = r);
        t.run();
        return out[0];
    }

    private static void bindHosts() {
        // Host binding must come before every other call: the connect URL is built from the
        // versioninfo in this reply.
        JsonResultModel r = call(new StartUpThread(StartUpThread.MODULE_STARTUP_NOAUTH_INFO));
        assertTrue(r.isSuccess());
        StartUpNoAuthM info = (StartUpNoAuthM) r.getResultData();
        ServiceLocator.getInstance().bindServerHost(PocketColonyDirector.getInstance().modifyConnectUrl(info.versioninfo));
    }

    /**
     * Only builds the registration call; callers send it with call, and sending the same nickname
     * twice is what makes the second test's name taken.
     */
    private static UserThread signUp(String nickname) {
        UserThread t = new UserThread(UserThread.MODULE_USR_REGIST_USER);
        t.addParam("nickname", nickname);
        t.addParam("idsrc", "NR");
        t.addParam("starsignid", 3);
        t.addParam("birthday", "20000405");
        t.addParam("setno", 1);
        t.addParam("invitationcode", "");
        return t;
    }

    @Test
    public void startupThenSignUpThenLoginOfThatUser() throws Exception {
        bindHosts();
        JsonResultModel r = call(signUp("RpcFirst"));
        assertTrue(r.message, r.isSuccess());
        RegistUserM user = (RegistUserM) r.getResultData();
        assertEquals("RpcFirst", server().users.get(user.mid).nickname);

        CountDownLatch done = new CountDownLatch(1);
        // Auto-login reports through its callback rather than a return value, so the latch bounds
        // the wait at 20 seconds.
        CommonServiceLocator.getInstance().doElbezaAutoLogin(rt -> done.countDown());
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(CommonServiceLocator.getInstance().getAppInfo().getHeader());

        r = call(new BillThread(BillThread.MODULE_BILL_DONA_MY_DONA_BALANCE));
        assertTrue(r.message, r.isSuccess());
        assertEquals(server().users.get(user.mid).donafree, ((AmountVo) r.getResultData()).getDonafreeamt());
    }

    @Test
    public void errorPathsGiveTheCodesCallersCheck() throws Exception {
        bindHosts();
        call(signUp("RpcTaken"));
        UserThread again = new UserThread(UserThread.MODULE_USR_VALIDNAME);
        again.addParam("nickname", "RpcTaken");
        JsonResultModel r = call(again);
        assertFalse(r.isSuccess());
        assertEquals(2002, r.ecode);

        // A header whose user key the server does not know should yield ecode 6001 and a CHEADER_E
        // broadcast.
        CHeader stale = new CHeader();
        stale.setUserkey("stale");
        stale.setEncryptKtime("1700000000000");
        CommonServiceLocator.getInstance().getAppInfo().setHeader(stale);
        r = call(new BillThread(BillThread.MODULE_BILL_DONA_MY_DONA_BALANCE));
        assertEquals(6001, r.ecode);
        boolean broadcast = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "CHEADER_E".equals(i.getAction());
        }
        assertTrue(broadcast);

        // Nothing listens on port 1 of localhost, so the call cannot connect and should fail with
        // ecode 9100.
        Variables.RPC_HOST = "localhost:1";
        r = call(new UserThread(UserThread.MODULE_USR_OFFER_LIST));
        assertFalse(r.isSuccess());
        assertEquals(9100, r.ecode);
    }
}
