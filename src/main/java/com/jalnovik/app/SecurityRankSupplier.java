package com.jalnovik.app;

/**
 * Implemented by screens that say what they may do for a user who is not logged in.
 */
public interface SecurityRankSupplier {
    enum SecurityRank {
        READ_WRITE_WHEN_NOT_LOGIN
    }

    /**
     * Screens return a rank, and READ_WRITE_WHEN_NOT_LOGIN is the only rank defined.
     */
    SecurityRank supplySecurityRank();
}
