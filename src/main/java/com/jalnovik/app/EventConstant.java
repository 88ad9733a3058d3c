/*
 * Holds event source names; NetWork.EVENT_SOURCE tags the network events that WnsNetworkAgent
 * posts through EventCenter.
 */
package com.jalnovik.app;

public class EventConstant {
    public static class NetWork {
        public static final String EVENT_SOURCE = "NetWork";
    }
}
