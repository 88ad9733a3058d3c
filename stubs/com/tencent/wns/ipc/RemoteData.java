// Stand-in for the WNS SDK's remote call data: the arguments and results of the WNS stand-in's
// sign-in, session and transfer calls.
package com.tencent.wns.ipc;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

public class RemoteData {
    public static class AuthArgs {
        private final String nameAccount;
        private final int action;

        public AuthArgs(String nameAccount, int action) {
            this.nameAccount = nameAccount;
            this.action = action;
        }

        public String getNameAccount() {
            return nameAccount;
        }

        public int getAction() {
            return action;
        }
    }

    public static class AuthResult {
        private final int resultCode;
        private final AccountInfo accountInfo;
        private final A2Ticket ticket;
        private final byte[] verifyCode;
        private final String errorMessage;

        public AuthResult(int resultCode, AccountInfo accountInfo, A2Ticket ticket, byte[] verifyCode, String errorMessage) {
            this.resultCode = resultCode;
            this.accountInfo = accountInfo;
            this.ticket = ticket;
            this.verifyCode = verifyCode;
            this.errorMessage = errorMessage;
        }

        public int getResultCode() {
            return resultCode;
        }

        public AccountInfo getAccountInfo() {
            return accountInfo;
        }

        public A2Ticket getTicket() {
            return ticket;
        }

        /** PNG image of the code to type. */
        public byte[] getVerifyCode() {
            return verifyCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static class LoginArgs {
        private final String nameAccount;

        public LoginArgs(String nameAccount) {
            this.nameAccount = nameAccount;
        }

        public String getNameAccount() {
            return nameAccount;
        }
    }

    public static class LoginResult {
        private final int resultCode;
        private final AccountInfo accountInfo;

        public LoginResult(int resultCode, AccountInfo accountInfo) {
            this.resultCode = resultCode;
            this.accountInfo = accountInfo;
        }

        public int getResultCode() {
            return resultCode;
        }

        public AccountInfo getAccountInfo() {
            return accountInfo;
        }
    }

    public static class LogoutArgs {
    }

    public static class LogoutResult {
    }

    public static class TransferArgs {
        private long accountUin;
        private byte[] busiData;
        private String command;
        private int timeout;
        private Object extra;

        public long getAccountUin() {
            return accountUin;
        }

        public void setAccountUin(long accountUin) {
            this.accountUin = accountUin;
        }

        public byte[] getBusiData() {
            return busiData;
        }

        public void setBusiData(byte[] busiData) {
            this.busiData = busiData;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        /** Milliseconds; the stand-in's HTTP calls wait this long (0 = no limit). */
        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        // The in-process channel does not compress, retry, order by priority or split replies
        // into pieces, so these settings change nothing here.

        public void setNeedCompress(boolean needCompress) {
        }

        public void setRetryFlag(int retryFlag) {
        }

        public void setRetryCount(int retryCount) {
        }

        public void setRetryPkgId(long retryPkgId) {
        }

        public void setTlvFlag(boolean tlv) {
        }

        public void setPriority(int priority) {
        }
    }

    public static class TransferResult {
        private final int wnsCode;
        private final int bizCode;
        private final byte[] bizBuffer;
        private final Object value;

        public TransferResult(int wnsCode, int bizCode, byte[] bizBuffer, Object value) {
            this.wnsCode = wnsCode;
            this.bizCode = bizCode;
            this.bizBuffer = bizBuffer;
            this.value = value;
        }

        public int getWnsCode() {
            return wnsCode;
        }

        public int getBizCode() {
            return bizCode;
        }

        public byte[] getBizBuffer() {
            return bizBuffer;
        }

        /** Encoded UniAttribute holding "server_info". */
        public Object getValue() {
            return value;
        }

        /** Replies come whole, never in pieces. */
        public boolean isTlv() {
            return false;
        }

        public boolean isHasNext() {
            return false;
        }

        @Override
        public String toString() {
            return "TransferResult[wnsCode=" + wnsCode + ", bizCode=" + bizCode + "]";
        }
    }
}
