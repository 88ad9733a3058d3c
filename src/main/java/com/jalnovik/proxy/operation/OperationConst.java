package com.jalnovik.proxy.operation;

public class OperationConst {
    /**
     * Extra names for the photo picker's intent and for its result.
     */
    public static class SelectPhoto {
        /** Extra: how many photos may be chosen. */
        public static final String EXTRA_MAX_COUNT = "select_photo_max";
        /** Result extra: the chosen photos, an ArrayList of LocalImageInfo. */
        public static final String EXTRA_RESULT = "select_photo_result";
    }
}
