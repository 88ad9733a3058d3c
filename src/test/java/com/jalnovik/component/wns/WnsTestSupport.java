/*
 * Clears static singleton fields by reflection and runs one password login through LoginManager,
 * failing the test with the last result unless it ends with what 1000005.
 */
package com.jalnovik.component.wns;

import static org.junit.Assert.assertEquals;

import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.wns.account.QzoneUser;
import com.jalnovik.component.wns.login.LoginManager;
import com.jalnovik.component.wns.login.LoginRequest;
import com.jalnovik.component.wns.login.WnsLoginAgent;

import java.lang.reflect.Field;

/** Test helper: fresh WNS client and login singletons; a password login through LoginManager. */
public class WnsTestSupport {
    public static void reset() {
        clear(WnsClientInn.class, "sInstance");
        clear(WnsLoginAgent.class, "sLoginAgent");
        clear(LoginManager.class, "sInstance");
    }

    /**
     * A renamed or missing field becomes an AssertionError, so the test fails at once instead of
     * running with old state.
     */
    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static QzoneUser login(String account) {
        // A one-element array lets the lambda store the result; only the last result is kept, and
        // it must be set before login returns or the assertion fails on null.
        QZoneResult[] last = new QZoneResult[1];
        LoginRequest request = new LoginRequest(result -> last[0] = result, LoginRequest.LoginType.PWD_LOGIN, account);
        // The password is pw plus the account, for example pw10001.
        request.setPassword("pw" + account);
        LoginManager.getInstance().login(request);
        assertEquals("login " + account + ": " + last[0], 1000005, last[0].what);
        return (QzoneUser) last[0].getData();
    }
}
