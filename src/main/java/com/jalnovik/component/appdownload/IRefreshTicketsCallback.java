package com.jalnovik.component.appdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.jalnovik.app.internal.Ticket;

/**
 * Told when a ticket refresh ends: success, a message to show, the account and its uin, the
 * tickets, and whether the caller should close.
 */
public interface IRefreshTicketsCallback extends IInterface {
    void onFinished(boolean success, String msg, String account, long uin, Ticket ticket, boolean exit) throws RemoteException;

    /**
     * The stub is its own binder, so calls made on it stay in the calling process.
     */
    abstract class Stub extends Binder implements IRefreshTicketsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
