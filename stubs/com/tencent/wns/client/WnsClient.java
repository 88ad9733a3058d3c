// Stand-in for the WNS SDK client and, behind it, the WNS sign-in service and server: plain,
// in-process, its state in memory and fresh for each new client (as a new process would be).
package com.tencent.wns.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;

import QMF_PROTOCAL.QmfServerInfo;

import com.jalnovik.proxy.operation.model.mobile_get_urlinfo_req;
import com.jalnovik.proxy.operation.model.mobile_get_urlinfo_rsp_seq;
import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Error;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.util.WupTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wns_proxy.EnumHttpMethod;
import wns_proxy.HttpReq;
import wns_proxy.HttpRsp;

public class WnsClient {
    private static final String TAG = "WnsClient";
    private static final int ACTION_PASSWORD = 100;
    private static final int ACTION_MSF = 103;
    private static final int ACTION_SUBMIT_CODE = 105;
    private static final int ACTION_REFRESH_CODE = 106;
    private static final int ACTION_REFRESH_TICKETS = 107;
    private static final int ACTION_A1 = 109;
    private static final int NO_LOGIN = 1;
    private static final int NEED_CODE = 2;
    private static final int PASSWORD_REFUSED = 3;
    private static final int A1_REFUSED = 15;
    private static final int NOT_LOGGED_IN = 524;
    private static final int UNKNOWN_COMMAND = 526;
    private static final int HTTP_FAILED = 580;
    private static final int NO_NETWORK = -55;
    private static final String[] PSKEY_DOMAINS = {"qzone.qq.com", "qzone.com", "mqq.tenpay.com"};
    private static final String TOKEN_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    // 3x5 pixel digits 0-9, one bit a pixel, row by row from the top left (bit 14)
    private static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);

    private final SecureRandom random = new SecureRandom();
    /** Accounts whose last password try was refused: their next try must pass a verify code. */
    private final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
    private final Set<Long> sessions = Collections.synchronizedSet(new HashSet<Long>());
    private final Map<String, int[]> transferAnswers = new ConcurrentHashMap<String, int[]>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "wns-transfer");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    public WnsClient(Context context) {
        this.context = context;
        WnsTracer.setLogDir(new File(context.getFilesDir(), "wns"));
        AccountDB.reset();
    }

    public void authPassword(String account, String password, RemoteCallback.AuthCallback callback) {
        if (TextUtils.isEmpty(password)) {
            refused.add(account);
            answer(callback, ACTION_PASSWORD, account, PASSWORD_REFUSED, null, null, null);
        } else if (refused.remove(account) || verifyCodes.containsKey(account)) {
            askCode(callback, ACTION_PASSWORD, account, NEED_CODE);
        } else {
            signIn(ACTION_PASSWORD, account, callback);
        }
    }

    public void authSubmitCode(String account, byte[] code, RemoteCallback.AuthCallback callback) {
        if (new String(code).equals(verifyCodes.get(account))) {
            signIn(ACTION_SUBMIT_CODE, account, callback);
        } else {
            askCode(callback, ACTION_SUBMIT_CODE, account, NEED_CODE);
        }
    }

    public void authRefreshCode(String account, RemoteCallback.AuthCallback callback) {
        askCode(callback, ACTION_REFRESH_CODE, account, 0);
    }

    public void authFastLoginA1(String account, byte[] a1, RemoteCallback.AuthCallback callback) {
        if (a1 == null || a1.length == 0) {
            answer(callback, ACTION_A1, account, A1_REFUSED, null, null, null);
        } else {
            signIn(ACTION_A1, account, callback);
        }
    }

    /** A temporary A1 is checked the same way. */
    public void authFastLoginA1Temp(String account, byte[] a1Temp, RemoteCallback.AuthCallback callback) {
        authFastLoginA1(account, a1Temp, callback);
    }

    /** Mobile QQ shares its sign-in only for an account that holds tickets. */
    public void authSyncWithMsf(String account, RemoteCallback.AuthCallback callback) {
        if (getA2Ticket(account) == null) {
            answer(callback, ACTION_MSF, account, NO_LOGIN, null, null, null);
        } else {
            signIn(ACTION_MSF, account, callback);
        }
    }

    /** Signs in again with the signature of the password held with the account's tickets. */
    public void authPasswordSig(String account, RemoteCallback.AuthCallback callback) {
        if (getA2Ticket(account) == null) {
            answer(callback, ACTION_PASSWORD, account, NO_LOGIN, null, null, null);
        } else {
            signIn(ACTION_PASSWORD, account, callback);
        }
    }

    /** Renews the skey, sid and pskeys of a live session. */
    public void authRefreshTickets(String account, RemoteCallback.AuthCallback callback) {
        A2Ticket held = getA2Ticket(account);
        if (held == null || !sessions.contains(AccountDB.toUin(account))) {
            answer(callback, ACTION_REFRESH_TICKETS, account, NO_LOGIN, null, null, null);
            return;
        }
        A2Ticket renewed = newA2Ticket(held);
        AccountDB.getStorage().updateA2Ticket(account, renewed);
        answer(callback, ACTION_REFRESH_TICKETS, account, 0, AccountDB.getAccountInfo(account), renewed, null);
    }

    /** Push settings and the guest flag change nothing in the stand-in. */
    public void login(String account, boolean guest, boolean pushEnabled, int pushFlag, RemoteCallback.LoginCallback callback) {
        RemoteData.LoginArgs args = new RemoteData.LoginArgs(account);
        if (offline()) {
            log("login " + account + ": no network");
            callback.onLoginFinished(args, new RemoteData.LoginResult(NO_NETWORK, null));
            return;
        }
        if (getA2Ticket(account) == null) {
            log("login " + account + ": no tickets");
            callback.onLoginFinished(args, new RemoteData.LoginResult(NEED_CODE, null));
            return;
        }
        long uin = AccountDB.toUin(account);
        sessions.add(uin);
        // a copy, as an answer across the SDK's process boundary: the caller's changes reach
        // AccountDB only when it saves them
        AccountInfo held = AccountDB.getAccountInfo(account);
        AccountInfo info = new AccountInfo(account, held != null ? held.getUin() : uin);
        if (held != null) {
            info.setLoginType(held.getLoginType());
            info.setLoginTime(held.getLoginTime());
        }
        log("login " + account + ": session started");
        callback.onLoginFinished(args, new RemoteData.LoginResult(0, info));
    }

    public void login(String account, boolean guest, boolean pushEnabled, int pushFlag, RemoteCallback.LoginCallback callback,
            int scene, boolean fromMsf) {
        login(account, guest, pushEnabled, pushFlag, callback);
    }

    public void logout(long uin, boolean tellServer, RemoteCallback.LogoutCallback callback) {
        sessions.remove(uin);
        loggedOut("logout " + uin, callback);
    }

    public void logoutAll(boolean tellServer, RemoteCallback.LogoutCallback callback) {
        sessions.clear();
        loggedOut("logout all", callback);
    }

    public void logoutExcept(String account, boolean tellServer, RemoteCallback.LogoutCallback callback) {
        sessions.retainAll(Collections.singleton(AccountDB.toUin(account)));
        loggedOut("logout all but " + account, callback);
    }

    public A2Ticket getA2Ticket(String account) {
        return AccountDB.getStorage().getA2Ticket(account);
    }

    public B2Ticket getB2Ticket(long uin) {
        return AccountDB.getStorage().getB2Ticket(uin);
    }

    public HashMap<AccountInfo, A2Ticket> getA2TicketList() {
        return AccountDB.getStorage().getA2TicketList();
    }

    /** Answers on the stand-in's worker thread. */
    public void transfer(final RemoteData.TransferArgs args, final RemoteCallback.TransferCallback callback) {
        worker.execute(() -> {
            RemoteData.TransferResult result = serve(args);
            log("transfer " + args.getCommand() + ": " + result);
            callback.onTransferFinished(args, result);
        });
    }

    /** Test hook: the verify code last issued to the account. */
    public String getVerifyCode(String account) {
        return verifyCodes.get(account);
    }

    /** Test hook: every transfer of the command gets these codes and no body. */
    public void setTransferAnswer(String command, int wnsCode, int bizCode) {
        transferAnswers.put(command, new int[] {wnsCode, bizCode});
    }

    private void signIn(int action, String account, RemoteCallback.AuthCallback callback) {
        if (offline()) {
            answer(callback, action, account, NO_NETWORK, null, null, null);
            return;
        }
        refused.remove(account);
        verifyCodes.remove(account);
        long uin = AccountDB.toUin(account);
        A2Ticket a2 = newA2Ticket(null);
        AccountDB.getStorage().updateA2Ticket(account, a2);
        AccountDB.getStorage().updateB2Ticket(uin, new B2Ticket(token(64).getBytes(), token(32).getBytes()));
        AccountInfo info = new AccountInfo(account, uin);
        AccountDB.saveAccountInfo(account, info);
        answer(callback, action, account, 0, info, a2, null);
    }

    private void askCode(RemoteCallback.AuthCallback callback, int action, String account, int code) {
        if (offline()) {
            answer(callback, action, account, NO_NETWORK, null, null, null);
            return;
        }
        String verifyCode = String.format(Locale.US, "%04d", random.nextInt(10000));
        verifyCodes.put(account, verifyCode);
        answer(callback, action, account, code, null, null, drawCode(verifyCode));
    }

    private void answer(RemoteCallback.AuthCallback callback, int action, String account, int code, AccountInfo info,
            A2Ticket ticket, byte[] image) {
        log("auth " + action + " " + account + ": " + code);
        String message = Error.getErrorMessage(image != null ? NEED_CODE : code);
        callback.onAuthFinished(new RemoteData.AuthArgs(account, action), new RemoteData.AuthResult(code, info, ticket, image, message));
    }

    /** Without a network no call reaches the server: it answers -55 and issues nothing. */
    private boolean offline() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    private void loggedOut(String what, RemoteCallback.LogoutCallback callback) {
        log(what);
        if (callback != null) {
            callback.onLogoutFinished(new RemoteData.LogoutArgs(), new RemoteData.LogoutResult());
        }
    }

    /** Fresh skey, sid and pskeys; the other parts are kept from a held ticket, else fresh too. */
    private A2Ticket newA2Ticket(A2Ticket held) {
        Map<String, String> pskeys = new HashMap<String, String>();
        for (String domain : PSKEY_DOMAINS) {
            pskeys.put(domain, token(44));
        }
        byte[] skey = ("@" + token(9)).getBytes();
        byte[] sid = token(24).getBytes();
        if (held != null) {
            return new A2Ticket(held.getA2(), skey, sid, held.getStSig(), held.getStKey(), held.getOpenid(), held.getOpenkey(), pskeys);
        }
        return new A2Ticket(token(64).getBytes(), skey, sid, token(48).getBytes(), token(16).getBytes(), token(32), token(32), pskeys);
    }

    private String token(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length()));
        }
        return new String(chars);
    }

    /** The code's digits in black blocks on white, as a PNG. */
    private static byte[] drawCode(String code) {
        int scale = 6;
        int width = (code.length() * 4 + 1) * scale;
        int height = 7 * scale;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int col = x / scale - 1;
                int row = y / scale - 1;
                boolean ink = col >= 0 && col % 4 < 3 && col / 4 < code.length() && row >= 0 && row < 5
                        && (DIGITS[code.charAt(col / 4) - '0'] >> (14 - row * 3 - col % 4) & 1) == 1;
                pixels[y * width + x] = ink ? Color.BLACK : Color.WHITE;
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private RemoteData.TransferResult serve(RemoteData.TransferArgs args) {
        String command = args.getCommand();
        int[] fixed = transferAnswers.get(command);
        if (fixed != null) {
            return result(fixed[0], fixed[1], null);
        }
        if (!sessions.contains(args.getAccountUin())) {
            return result(NOT_LOGGED_IN, 0, null);
        }
        try {
            if (command.startsWith("httpproxy.")) {
                HttpReq req = WupTool.decodeWup(HttpReq.class, args.getBusiData());
                int end = req.header.indexOf("\r\n");
                String path = (end < 0 ? req.header : req.header.substring(0, end)).split(" ")[1];
                String method = req.method == EnumHttpMethod.ePOST.value() ? "POST" : "GET";
                HttpRsp rsp = fetch(method, "http://" + req.host + path, end < 0 ? "" : req.header.substring(end + 2), req.body,
                        args.getTimeout());
                return result(0, 0, WupTool.encodeWup(rsp));
            }
            if (command.equals("QzoneNewService.getUrlInfo")) {
                UniAttribute in = new UniAttribute();
                in.decode(args.getBusiData());
                mobile_get_urlinfo_req req = in.get("getUrlInfo");
                HttpRsp page = fetch("GET", req.url, "", null, args.getTimeout());
                if (page.status >= 400) {
                    return result(HTTP_FAILED, 0, null);
                }
                UniAttribute out = new UniAttribute();
                out.put("msg", "");
                out.put("getUrlInfo", urlInfo(req.url, page.body));
                return result(0, 0, out.encode());
            }
            return result(UNKNOWN_COMMAND, 0, null);
        } catch (IOException e) {
            log("transfer " + command + " failed: " + e);
            return result(HTTP_FAILED, 0, null);
        }
    }

    private static RemoteData.TransferResult result(int wnsCode, int bizCode, byte[] bizBuffer) {
        UniAttribute value = new UniAttribute();
        value.put("server_info", new QmfServerInfo("127.0.0.1"));
        return new RemoteData.TransferResult(wnsCode, bizCode, bizBuffer, value.encode());
    }

    /** head: the request's "Name: value" lines. */
    private static HttpRsp fetch(String method, String url, String head, String body, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).trim();
                // the connection sets these two itself
                if (colon > 0 && !name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")) {
                    conn.setRequestProperty(name, line.substring(colon + 1).trim());
                }
            }
            if (method.equals("POST") && body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            StringBuilder headers = new StringBuilder();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                for (String value : field.getKey() == null ? Collections.<String>emptyList() : field.getValue()) {
                    headers.append(field.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            String type = conn.getContentType();
            int at = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
            String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].replace("\"", "").trim();
            return new HttpRsp(status, headers.toString(), bytes.toString(charset));
        } finally {
            conn.disconnect();
        }
    }

    /** The page's title, meta description and image addresses (made absolute). */
    private static mobile_get_urlinfo_rsp_seq urlInfo(String url, String html) throws MalformedURLException {
        mobile_get_urlinfo_rsp_seq info = new mobile_get_urlinfo_rsp_seq();
        Matcher title = TITLE.matcher(html);
        if (title.find()) {
            info.title = text(title.group(1));
        }
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            if (attr(meta.group(), "name").equalsIgnoreCase("description")) {
                info.summary = text(attr(meta.group(), "content"));
                break;
            }
        }
        URL base = new URL(url);
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            String src = text(attr(img.group(), "src"));
            if (!src.isEmpty()) {
                try {
                    info.images.add(new URL(base, src).toString());
                } catch (MalformedURLException e) {
                    // not a fetchable address (data:, javascript:...)
                }
            }
        }
        return info;
    }

    /** The tag's attribute value, "" when absent. */
    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1).replaceAll("^[\"']|[\"']$", "") : "";
    }

    /** HTML text with its entities decoded. */
    private static String text(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    private static void log(String msg) {
        WnsTracer.log('I', TAG, msg, null);
    }
}
