/*
 * Exercises LoginManager and WnsLoginAgent across several login types, logout, account history,
 * tickets, push settings and failure handling. Each test starts from singletons reset by
 * WnsTestSupport, sends LoginRequests through start, and reads the results that the shared
 * callback appends in order, mostly through last(). Results are there when login returns, so
 * assertions follow the calls directly. wnsAnswers reaches the agent's private login callback by
 * reflection to feed a chosen code into the running login, and Robolectric's ShadowProcess tells
 * whether the process was killed.
 */
package com.jalnovik.component.wns.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import com.jalnovik.app.EventConstant;
import com.jalnovik.app.Qzone;
import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.protocol.global.QZoneCode;
import com.jalnovik.component.wns.WnsClientInn;
import com.jalnovik.component.wns.WnsTestSupport;
import com.jalnovik.component.wns.account.LoginUserSig;
import com.jalnovik.component.wns.account.QzoneUser;
import com.jalnovik.component.wns.login.LoginManager.LoginStatus;
import com.jalnovik.component.wns.login.LoginRequest.LoginType;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.preference.PreferenceManager;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.Error;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * Every callback result in arrival order; tests index into it or read the newest one with
     * last().
     */
    private final List<QZoneResult> results = new ArrayList<>();
    private final QZoneServiceCallback callback = results::add;
    private LoginManager manager;
    private WnsLoginAgent agent;

    @Before
    public void setUp() {
        WnsTestSupport.reset();
        manager = LoginManager.getInstance();
        agent = WnsLoginAgent.getInstance();
    }

    private WnsClient wns() {
        return WnsClientInn.getInstance().getWnsClient();
    }

    /**
     * The password and A1 may be null; the request is returned so that a test can change it and
     * pass it to login again.
     */
    private LoginRequest start(LoginType type, String account, String password, byte[] a1) {
        LoginRequest request = new LoginRequest(callback, type, account);
        request.setPassword(password);
        request.setPwdA1(a1);
        manager.login(request);
        return request;
    }

    private QZoneResult last() {
        // Throws IndexOutOfBoundsException if no result has arrived yet.
        return results.get(results.size() - 1);
    }

    private boolean killed() {
        // Robolectric records a kill of the process's own pid instead of ending the JVM, so the
        // test can go on and check it.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /** WNS answers the running login with the code. */
    private void wnsAnswers(String account, int code) throws Exception {
        // The callback is reachable only through a private getter; invoking it with a LoginResult
        // of code stands in for the client's reply to the running login.
        Method method = WnsLoginAgent.class.getDeclaredMethod("getWnsLoginCallback");
        method.setAccessible(true);
        ((RemoteCallback.LoginCallback) method.invoke(agent)).onLoginFinished(new RemoteData.LoginArgs(account), new RemoteData.LoginResult(code, null));
    }

    @Test
    public void passwordLogin() {
        // A password login yields two results, 1000010 and then 1000005 with the QzoneUser, and
        // leaves the account saved with LOGIN_AUTO and a non-empty A2.
        start(LoginType.PWD_LOGIN, "10001", "secret", null);

        assertEquals(1000010, results.get(0).what);
        assertEquals(1000005, results.get(1).what);
        assertEquals(10001L, ((QzoneUser) results.get(1).getData()).getUin());
        assertEquals(LoginStatus.LOGIN_SUCCESS, manager.getCurrentLoginStatus());
        assertEquals(10001L, manager.getUin());
        assertEquals("10001", manager.getAccount());
        assertEquals(WnsLoginAgent.QzoneLoginType.LOGIN_AUTO, AccountDB.getAccountInfo("10001").getLoginType());
        assertTrue(wns().getA2Ticket("10001").getA2().length > 0);
    }

    @Test
    public void fastAndAutoLogin() throws Exception {
        WnsTestSupport.login("10001");
        // After this logout, fastlogin still logs 10001 back in without a password.
        agent.logout(null, "10001", false);

        manager.fastlogin(callback, "10001");
        assertEquals(1000005, last().what);
        assertEquals(10001L, manager.getUin());

        // An account that never logged in cannot log in automatically: 1000006 with code 16.
        start(LoginType.AUTO_LOGIN, "20002", null, null);
        assertEquals(1000006, last().what);
        assertEquals(16, last().getReturnCode());
        assertEquals(Error.getErrorMessage(16), last().getMessage());

        // no network: WNS answers the auto login of the saved account with -55
        ConnectivityManager connectivity = (ConnectivityManager) Qzone.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the saved account's auto login fails with -55, whose message
        // comes from QZoneCode rather than Error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(LoginType.AUTO_LOGIN, "10001", null, null);
        assertEquals(1000009, last().what);
        assertEquals(-55, last().getReturnCode());
        assertEquals(QZoneCode.getMessage(-55), last().getMessage());
        // and a password sign-in issues nothing
        start(LoginType.PWD_LOGIN, "20002", "secret", null);
        // No A2 ticket and no AccountDB entry exist for 20002 afterwards.
        assertEquals(-55, last().getReturnCode());
        assertNull(wns().getA2Ticket("20002"));
        assertNull(AccountDB.getAccountInfo("20002"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verifyCode() {
        // An empty password fails with 1000006; the same request with a password then asks for a
        // verify code, 1000007 with a Bitmap.
        LoginRequest request = start(LoginType.PWD_LOGIN, "10001", "", null);
        assertEquals(1000006, last().what);

        request.setPassword("secret");
        manager.login(request);
        assertEquals(1000007, last().what);
        assertTrue(((Bitmap) last().getData()).getWidth() > 0);

        int asked = results.size();
        // A refresh adds exactly one result, another 1000007; a wrong code also ends with 1000007,
        // and only the code read back from the client completes the login.
        agent.refreshVerifyCode("10001");
        assertEquals(asked + 1, results.size());
        assertEquals(1000007, last().what);

        agent.loginWithVerifyCode("10001", "wrong");
        assertEquals(1000007, last().what);

        agent.loginWithVerifyCode("10001", wns().getVerifyCode("10001"));
        assertEquals(1000005, last().what);
        assertEquals(10001L, manager.getUin());
    }

    @Test
    public void a1AndMobileQQLogins() {
        // Both A1-based types log in from the bytes alone, without a password, each ending with
        // 1000005.
        start(LoginType.MOBILEQQ_LOGIN_NEW, "10002", null, "a1tmp".getBytes());
        assertEquals(1000005, last().what);
        assertEquals(10002L, manager.getUin());
        start(LoginType.MOBILE_QQ_FAST_LOGIN, "10001", null, "a1".getBytes());
        assertEquals(1000005, last().what);

        // a mobile-QQ login of an account that is not the last one leaves the history as it was
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start(LoginType.MOBILEQQ_LOGIN, "10002", null, null);
        assertEquals(1000005, last().what);
        assertEquals("10002", manager.getAccount());
        assertEquals("10001", agent.getLastLoginUser().getAccount());
    }

    @Test
    public void countedFailuresEndTheProcess() {
        // Two failures, a successful login and two more failures leave the process alive; the next
        // failure of the same account kills it.
        manager.fastlogin(callback, "90001");
        manager.fastlogin(callback, "90001");
        WnsTestSupport.login("10001");
        manager.fastlogin(callback, "90001");
        manager.fastlogin(callback, "90001");
        assertFalse(killed());

        manager.fastlogin(callback, "90001");
        assertTrue(killed());
    }

    @Test
    public void logout() {
        QzoneUser user = WnsTestSupport.login("10001");
        // The signature is read before logout so its A2 can be compared with what logout stores.
        LoginUserSig sig = agent.getUserSig(user);

        agent.logout(callback, "10001", false);

        assertEquals(1000008, last().what);
        assertEquals(0, last().getReturnCode());
        assertNull(manager.getCurrentUser());
        assertEquals(LoginStatus.NOT_LOGIN, manager.getCurrentLoginStatus());
        // After logout the A2 is kept Base64-encoded with NO_WRAP under tickets_a2 in the
        // QZ_tickets global preferences.
        assertEquals(Base64.encodeToString(sig.getA2(), Base64.NO_WRAP), PreferenceManager.getGlobalPreference(Qzone.getContext(), "QZ_tickets").getString("tickets_a2", null));
    }

    @Test
    public void accountHistory() {
        WnsTestSupport.login("10001");
        // The main looper clock is moved on a second between the two logins before the history is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WnsTestSupport.login("10002");

        // Both logins stay in the history, the later one as last user, and isLoginedByType holds
        // only for that last account.
        assertEquals(2, agent.getUserList().size());
        assertEquals("10002", agent.getLastLoginUser().getAccount());
        assertTrue(agent.isLoginedByType(10002));
        assertFalse(agent.isLoginedByType(10001));

        // LOGIN_REQUIRE_PASSWORD makes isLoginedByType false for 10002, and setting its type to 3
        // by account makes it true again.
        agent.setLoginType(WnsLoginAgent.QzoneLoginType.LOGIN_REQUIRE_PASSWORD);
        assertFalse(agent.isLoginedByType(10002));
        agent.setLoginType("10002", 3);
        assertTrue(agent.isLoginedByType(10002));

        // Removing the last user makes the earlier one last again, and clearing that one empties
        // the list.
        agent.removeUser("10002");
        assertEquals("10001", agent.getLastLoginUser().getAccount());
        agent.clearUserInfo("10001");
        assertTrue(agent.getUserList().isEmpty());
        assertNull(agent.getLastLoginUser());
    }

    @Test
    public void tickets() {
        QzoneUser user = WnsTestSupport.login("10001");
        // Reference values read straight from the client, so each agent getter is compared with
        // the same skey, vkey (as sid), A2, B2 and pskey.
        A2Ticket a2 = wns().getA2Ticket("10001");
        String skey = new String(a2.getSkey());

        assertEquals(skey, agent.getSkey(user));
        assertEquals(new String(a2.getVkey()), agent.getSid(user));
        LoginUserSig sig = agent.getUserSig(user);
        assertArrayEquals(a2.getA2(), sig.getA2());
        assertArrayEquals(wns().getB2Ticket(10001).getB2(), sig.getB2());
        assertArrayEquals(a2.getA2(), agent.getUserSigList().get(10001).getA2());
        Ticket ticket = agent.getTicketWithAccount("10001");
        assertEquals(skey, ticket.getSkey());
        assertEquals(a2.getPskeys().get("qzone.qq.com"), ticket.getPskey().getString("qzone.qq.com"));

        int[] code = {-1};
        // A refresh while logged in returns 0 and issues a new skey.
        agent.refreshUserSigInfo(user, (args, result) -> code[0] = result.getResultCode());
        assertEquals(0, code[0]);
        assertNotEquals(skey, agent.getSkey(user));

        List<Object> events = new ArrayList<>();
        EventCenter.Observer observer = (source, what, param) -> events.add(what + ":" + param);
        EventCenter.getInstance().addObserver(observer, EventConstant.NetWork.EVENT_SOURCE);
        // After logoutAll the same refresh returns 1 and posts exactly one network event, 11 with
        // param 1; the observer is removed first so later events are not recorded.
        agent.logoutAll();
        agent.refreshUserSigInfo(user, (args, result) -> code[0] = result.getResultCode());
        EventCenter.getInstance().removeObserver(observer);
        assertEquals(1, code[0]);
        assertEquals("[11:1]", events.toString());

        // Push is on by default with flag 1; writing false to both keys, each a setting name
        // followed by the account, turns it off with flag 0.
        assertTrue(agent.isPushEnabled("10001"));
        assertEquals(1, agent.getPushFlag("10001"));
        PreferenceManager.getDefaultGlobalPreference(Qzone.getContext()).edit().putBoolean("pushservice_ntfc_setting10001", false)
                .putBoolean("app_push_service_setting10001", false).commit();
        assertFalse(agent.isPushEnabled("10001"));
        assertEquals(0, agent.getPushFlag("10001"));
    }

    @Test
    public void failureCodes() throws Exception {
        // None of these codes counts as a login failure, while 3 does.
        for (int code : new int[] {0, 1, 2, 4, 9, 519, 523, -55}) {
            assertFalse(agent.isThisErrorNeedBeCounted(code));
        }
        assertTrue(agent.isThisErrorNeedBeCounted(3));
        start(LoginType.PWD_LOGIN, "10001", "secret", null);
        // With the limit at 1, a single counted failure ends the process.
        agent.setMaxErrorLoginTimes(1);

        // 583 leaves the login successful and adds no result.
        wnsAnswers("10001", 583);
        assertEquals(LoginStatus.LOGIN_SUCCESS, manager.getCurrentLoginStatus());
        assertEquals(2, results.size());
        assertFalse(killed());

        // -61 logs out and adds no result, and under the limit of 1 it kills the process.
        wnsAnswers("10001", -61);
        assertEquals(LoginStatus.NOT_LOGIN, manager.getCurrentLoginStatus());
        assertEquals(2, results.size());
        assertTrue(killed());

        // Clears Robolectric's record, so killed() reports only later kills.
        ShadowProcess.clearKilledProcesses();
        // 4 is delivered as a failed result with that code and kills nothing.
        wnsAnswers("10001", 4);
        assertEquals(4, last().getReturnCode());
        assertFalse(killed());

        // 1: a sign-in with the password signature held with the account's tickets
        wnsAnswers("10001", 1);
        assertEquals(1000005, last().what);
    }

    @Test
    public void mobileQQLoginSyncsWithMsf() {
        WnsTestSupport.login("10001");
        // Saved after the login, so the record of 10001 holds uin 0 when the next login reads it.
        AccountDB.saveAccountInfo("10001", new AccountInfo("10001", 0));

        // uin 0: MSF sync, then a login that reads the uin it saved
        start(LoginType.MOBILEQQ_LOGIN, "10001", null, null);
        assertEquals(1000005, last().what);
        assertEquals(10001L, manager.getUin());

        // no tickets (result 2): MSF sync fails with its own code, not 16
        start(LoginType.MOBILEQQ_LOGIN, "30003", null, null);
        assertEquals(1000006, last().what);
        assertEquals(1, last().getReturnCode());
    }

    @Test
    public void unreliableTickets() {
        // A user built by hand, with no login behind it, has an empty A2.
        QzoneUser user = new QzoneUser();
        user.setAccount("10001");
        user.setUin(10001);
        assertEquals(0, agent.getUserSig(user).getA2().length);

        // A set with a null B2 stores nothing; after A1 is saved with B1, a second set with the
        // same B1 leaves A1 in place.
        agent.saveUnreliableTickets("A1".getBytes(), null, "G1".getBytes());
        assertEquals(0, agent.getUserSig(user).getA2().length);
        agent.saveUnreliableTickets("A1".getBytes(), "B1".getBytes(), "G1".getBytes());
        agent.saveUnreliableTickets("A2".getBytes(), "B1".getBytes(), "G1".getBytes());
        assertEquals("A1", new String(agent.getUserSig(user).getA2()));
        // Arbitrary bytes, including a zero, must come back unchanged, and a new B2 lets them
        // replace the A1 set.
        byte[] binary = {(byte) 0xC3, 0x28, (byte) 0xFF, 0};
        agent.saveUnreliableTickets(binary, "B3".getBytes(), "G3".getBytes());

        // Resetting the singletons and reading through a new agent shows the tickets outlive the
        // old instances.
        WnsTestSupport.reset();
        LoginUserSig saved = WnsLoginAgent.getInstance().getUserSig(user);
        assertArrayEquals(binary, saved.getA2());
        assertEquals("B3", new String(saved.getB2()));
    }
}
