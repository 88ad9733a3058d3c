// Stand-in for the WNS SDK's remote callbacks: how the WNS stand-in answers its callers.
package com.tencent.wns.ipc;

public class RemoteCallback {
    public interface AuthCallback {
        void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result);
    }

    public interface LoginCallback {
        void onLoginFinished(RemoteData.LoginArgs args, RemoteData.LoginResult result);
    }

    public interface LogoutCallback {
        void onLogoutFinished(RemoteData.LogoutArgs args, RemoteData.LogoutResult result);
    }

    public interface TransferCallback {
        void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result);
    }
}
