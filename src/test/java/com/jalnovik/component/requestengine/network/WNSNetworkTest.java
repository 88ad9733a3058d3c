/*
 * Sends WnsRequests through WNSNetwork.sendRequest and checks the QZoneResult each one hands to
 * its callback. Every callback adds to one blocking queue, and next waits for the result whose
 * what matches, skipping the others. setUp nulls the static instance fields of the login, outbox
 * and server-IP singletons, starts a local HTTP server that serves one fixed page, and registers
 * an observer that records network events as what:param strings. Tests log in, set the client's
 * answer for a command with setTransferAnswer, send, and then read the queues.
 */
package com.jalnovik.component.requestengine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovik.app.EventConstant;
import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.protocol.global.QZoneCode;
import com.jalnovik.component.requestengine.outbox.InvisibleOutboxManager;
import com.jalnovik.component.requestengine.request.WnsRequest;
import com.jalnovik.component.serveripreporter.WebAppIpManager;
import com.jalnovik.component.wns.WnsClientInn;
import com.jalnovik.component.wns.WnsTestSupport;
import com.jalnovik.component.wns.login.LoginManager;
import com.jalnovik.component.wns.login.LoginRequest;
import com.jalnovik.component.wns.login.WnsLoginAgent;
import com.jalnovik.proxy.operation.model.mobile_get_urlinfo_req;
import com.jalnovik.proxy.operation.model.mobile_get_urlinfo_rsp_seq;
import com.sun.net.httpserver.HttpServer;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WNSNetworkTest {
    /**
     * Served for every path; the URL-info tests expect its title, description meta and image
     * source back as title, summary and first image.
     */
    private static final String PAGE = "<html><head><title>Game</title><meta name=\"description\" content=\"Play it\">"
            + "</head><body><img src=\"/a.png\"></body></html>";

    private final LinkedBlockingQueue<QZoneResult> results = new LinkedBlockingQueue<QZoneResult>();
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    /**
     * Each event becomes a string such as 11:-4001, so a test compares it with a single
     * assertEquals.
     */
    private final EventCenter.Observer observer = (source, what, param) -> events.add(what + ":" + param);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        WnsTestSupport.reset();
        // Nulls the static sInstance of both managers, in the same way WnsTestSupport.reset does
        // for the login singletons.
        for (Class<?> type : new Class<?>[] {InvisibleOutboxManager.class, WebAppIpManager.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Port 0 lets the system pick a free port, which getUrl reads back through getAddress, and
        // a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before the bytes are written,
            // and close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        EventCenter.getInstance().addObserver(observer, EventConstant.NetWork.EVENT_SOURCE);
    }

    @After
    public void tearDown() {
        // Stopping with a delay of 0 ends the server at once, and removing the observer ends event
        // recording for this instance.
        server.stop(0);
        EventCenter.getInstance().removeObserver(observer);
    }

    /** As QzoneBrowserApi.getUrl makes it. */
    private WnsRequest getUrl() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.html";
        // The URL points at the local server's /game.html, and 1000104 is the what that
        // next(1000104) looks for.
        return new WnsRequest("getUrlInfo", new mobile_get_urlinfo_req(url), "getUrlInfo", 1000104, results::add);
    }

    private WnsRequest request(String cmd, int what) {
        // The command serves as both name and cmd; what lets next pick out this result, and the
        // URL is left empty.
        return new WnsRequest(cmd, new mobile_get_urlinfo_req(""), cmd, what, results::add);
    }

    private static void send(WnsRequest request) {
        WNSNetwork.getInstance().sendRequest(request);
    }

    private static WnsClient wns() {
        return WnsClientInn.getInstance().getWnsClient();
    }

    /** The next result for what, skipping any other. */
    private QZoneResult next(int what) throws InterruptedException {
        // Each poll waits up to ten seconds; results with another what are dropped, and a poll
        // that returns null ends the loop so the test fails.
        for (QZoneResult result; (result = results.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (result.what == what) {
                return result;
            }
        }
        throw new AssertionError("no result for " + what);
    }

    @Test
    public void replyIsDecodedAndDelivered() throws Exception {
        // A logged-in request for the local page succeeds with an empty message and a reply
        // decoded into mobile_get_urlinfo_rsp_seq.
        WnsTestSupport.login("10001");
        send(getUrl());
        QZoneResult result = next(1000104);
        assertTrue(result.isSuccess());
        assertEquals("", result.getMessage());
        mobile_get_urlinfo_rsp_seq info = (mobile_get_urlinfo_rsp_seq) result.getData();
        assertEquals("Game", info.title);
        assertEquals("Play it", info.summary);
        // The page's /a.png comes back resolved against the server, so it ends with the port
        // followed by /a.png.
        assertTrue(info.images.get(0).endsWith(server.getAddress().getPort() + "/a.png"));
    }

    @Test
    public void wnsErrorFailsWithItsMessageAndServerInfoIsApplied() throws Exception {
        WnsTestSupport.login("10001");
        // An unknown command yields a non-zero code, a message equal to Error.getErrorMessage of
        // that code, and no data.
        send(request("noSuchCommand", 7));
        QZoneResult result = next(7);
        assertNotEquals(0, result.getReturnCode());
        assertEquals(Error.getErrorMessage(result.getReturnCode()), result.getMessage());
        assertNull(result.getData());
        // applied on the same thread right after the delivery
        for (int i = 0; i < 100 && WebAppIpManager.getInstance().getServerIp() == null; i++) {
            // Up to 100 waits of 20 ms, about two seconds, for the server IP to be set.
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", WebAppIpManager.getInstance().getServerIp());
    }

    @Test
    public void unsendableRequestsAreDroppedOrFailWith63() throws Exception {
        // Without a login, the empty command yields no result at all while feeds fails with -63;
        // results.size is read at once, so both outcomes are settled before send returns.
        send(request("", 1));
        send(request("feeds", 2));
        assertEquals(1, results.size());
        QZoneResult noUser = results.poll();
        assertEquals(2, noUser.what);
        assertEquals(-63, noUser.getReturnCode());
        assertEquals(QZoneCode.getMessage(-63), noUser.getMessage());

        WnsTestSupport.login("10001");
        WnsRequest request = request("feeds", 3);
        // The request is sent from inside the logout callback, while logout is still running, and
        // it also fails with -63; poll does not wait here, so that failure is delivered before
        // logout returns.
        WnsLoginAgent.getInstance().logout(logout -> send(request), "10001", false);
        QZoneResult loggingOut = results.poll();
        assertEquals(3, loggingOut.what);
        assertEquals(-63, loggingOut.getReturnCode());
    }

    @Test
    public void reloginCodesPostEvent11UnlessLoggingIn() throws Exception {
        WnsTestSupport.login("10001");
        // Answers are keyed by QzoneNewService. plus the cmd; in both cases the non-zero number is
        // the code the result carries, -4001 for expired and 1903 for kicked.
        wns().setTransferAnswer("QzoneNewService.expired", 0, -4001);
        wns().setTransferAnswer("QzoneNewService.kicked", 1903, 0);
        send(request("expired", 1));
        QZoneResult expired = next(1);
        assertEquals(-4001, expired.getReturnCode());
        assertEquals(Error.getErrorMessage(-4001), expired.getMessage());
        // The relogin code is posted as event 11 with the code as its param.
        assertEquals("11:-4001", events.poll(10, TimeUnit.SECONDS));
        assertNull("one result for one request", results.poll(1, TimeUnit.SECONDS));
        assertEquals("127.0.0.1", WebAppIpManager.getInstance().getServerIp());

        // A password login that waits for its verify code is still logging in.
        LoginRequest relogin = new LoginRequest(result -> { }, LoginRequest.LoginType.PWD_LOGIN, "10001");
        LoginManager.getInstance().login(relogin);
        relogin.setPassword("pw");
        LoginManager.getInstance().login(relogin);
        assertEquals(LoginManager.LoginStatus.LOGGING, LoginManager.getInstance().getCurrentLoginStatus());
        // While the status is LOGGING the request still gets -4001, but no event is posted for it,
        // since the next event read is the one for kicked.
        send(request("expired", 2));
        assertEquals(-4001, next(2).getReturnCode());

        // Completing the verify code ends the LOGGING state, so the kicked code posts its event
        // again.
        WnsLoginAgent.getInstance().loginWithVerifyCode("10001", wns().getVerifyCode("10001"));
        send(request("kicked", 3));
        assertEquals(1903, next(3).getReturnCode());
        assertEquals("11:1903", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void brokenNetworkIsRetriedWithinItsBoundThenFails() throws Exception {
        WnsTestSupport.login("10001");
        // feeds always answers 532; the override counts each call of backgroundInit, once per send
        // of the request.
        wns().setTransferAnswer("QzoneNewService.feeds", 532, 0);
        AtomicInteger sends = new AtomicInteger();
        WnsRequest request = new WnsRequest("feeds", new mobile_get_urlinfo_req(""), "feeds", 5, results::add) {
            @Override
            public void backgroundInit() {
                sends.incrementAndGet();
                super.backgroundInit();
            }
        };
        send(request);
        QZoneResult result = next(5);
        assertEquals(532, result.getReturnCode());
        assertEquals(Error.getErrorMessage(532), result.getMessage());
        // One first send plus each retry the request allows: with a retry count of 2, sends must
        // be 3.
        assertEquals(1 + request.getRetryInfoRetryCount(), sends.get());
    }

    @Test
    public void requestWithoutSessionIsParkedAndResentAfterFastLogin() throws Exception {
        long uin = WnsTestSupport.login("10001").getUin();
        // The client logs the session out while the manager still holds the user, so the request
        // cannot go out at once.
        wns().logout(uin, false, null);
        WnsRequest request = getUrl();
        send(request);
        QZoneResult result = next(1000104);
        assertTrue(result.isSuccess());
        assertEquals("Game", ((mobile_get_urlinfo_rsp_seq) result.getData()).title);
        // Wrapped, with its wrapper no longer in the invisible box and the manager back at
        // LOGIN_SUCCESS, the request has been parked and then resent after the fast login.
        assertTrue(request.isWrapped());
        assertFalse(request.getWrapper().isInInVisibleBox());
        assertEquals(LoginManager.LoginStatus.LOGIN_SUCCESS, LoginManager.getInstance().getCurrentLoginStatus());
    }

    @Test
    public void replyToAnotherAccountsRequestIsDroppedWith65() throws Exception {
        WnsTestSupport.login("10001");
        // The request is built while 10001 is logged in and sent only after 10002 logs in, so its
        // reply is dropped with -65 and no data.
        WnsRequest request = getUrl();
        WnsTestSupport.login("10002");
        send(request);
        QZoneResult result = next(1000104);
        assertEquals(-65, result.getReturnCode());
        assertNull(result.getData());
    }
}
