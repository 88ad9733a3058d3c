/*
 * Calls QzoneApi.refreshSkey three times in a row and checks each call's outcome by its index in
 * answers. The answers are read straight after the calls, so every callback must have run before
 * refreshSkey returned.
 */
package com.jalnovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.appdownload.IRefreshTicketsCallback;
import com.jalnovik.component.wns.WnsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QzoneApiTest {
    /**
     * Each entry holds the callback's success flag, message, uin and ticket, at indexes 0 to 3;
     * ticket(i) reads index 3.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final IRefreshTicketsCallback callback = new IRefreshTicketsCallback.Stub() {
        @Override
        public void onFinished(boolean success, String msg, String account, long uin, Ticket ticket, boolean exit) {
            answers.add(new Object[] {success, msg, uin, ticket});
        }
    };

    @Before
    public void setUp() {
        WnsTestSupport.reset();
    }

    private Ticket ticket(int answer) {
        return (Ticket) answers.get(answer)[3];
    }

    @Test
    public void refreshSkey() {
        WnsTestSupport.login("10001");
        String skey = QzoneApi.getTicketWithAccount("10001").getSkey();

        // The three calls are a refresh of the logged-in account with the flag false, the same
        // account with the flag true, and an account that never logged in.
        QzoneApi.refreshSkey("10001", false, callback);
        QzoneApi.refreshSkey("10001", true, callback);
        QzoneApi.refreshSkey("40004", false, callback);

        assertEquals(3, answers.size());
        assertEquals(true, answers.get(0)[0]);
        assertEquals(10001L, answers.get(0)[2]);
        assertEquals(skey, ticket(0).getSkey());

        // Only with the flag true does the skey change, and the new skey is also what
        // getTicketWithAccount returns afterwards.
        assertEquals(true, answers.get(1)[0]);
        assertNotEquals(skey, ticket(1).getSkey());
        assertEquals(QzoneApi.getTicketWithAccount("10001").getSkey(), ticket(1).getSkey());

        // The account with no login fails with a non-empty message and no ticket.
        assertEquals(false, answers.get(2)[0]);
        assertFalse(((String) answers.get(2)[1]).isEmpty());
        assertNull(ticket(2));
    }
}
