package com.tencent.component.hdasync;

/**
 * What a step of an HdAsync chain hands on to the next.
 */
public class HdAsyncResult {
    final Object value;

    /**
     * Package-private, so steps make one only through doNext.
     */
    HdAsyncResult(Object value) {
        this.value = value;
    }
}
