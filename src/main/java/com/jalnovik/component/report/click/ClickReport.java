/*
 * Turns click reports into log lines through one shared instance. The short report form fills the
 * remaining fields with empty strings, zeros and the build's QUA, then calls the full form.
 */
package com.jalnovik.component.report.click;

import com.jalnovik.app.AppConfig;
import com.jalnovik.proxy.browser.WebUtil;
import com.jalnovik.utils.log.QZLog;

/**
 * Click reports. Their server is not here: each report becomes a log line.
 */
public class ClickReport {
    private static final String TAG = "ClickReport";
    private static final ClickReport sInstance = new ClickReport();

    public static ClickReport getInstance() {
        return sInstance;
    }

    /**
     * qua is AppConfig.QUA and reportNow is false. For example, report("a", "b", "c", true) logs
     * action=a/b/c with toUin=0, count=0 and sample=true.
     */
    public void report(String actionType, String subActionType, String reserve, boolean isNeedSample) {
        report(actionType, subActionType, reserve, "", "", "", "", 0L, 0, AppConfig.QUA, "", "", isNeedSample, false);
    }

    public void report(String actionType, String subActionType, String reserve, String percentageId, String url,
            String reserve2, String reserve3, long toUin, int count, String qua, String source, String extra,
            boolean isNeedSample, boolean reportNow) {
        // The url goes through WebUtil.maskTickets with "***" before it is written to the log.
        QZLog.i(TAG, "action=" + actionType + "/" + subActionType + "/" + reserve + " cell=" + percentageId
                + " url=" + WebUtil.maskTickets(url, "***") + " " + reserve2 + " " + reserve3 + " toUin=" + toUin
                + " count=" + count + " qua=" + qua + " " + source + " " + extra + " sample=" + isNeedSample
                + " now=" + reportNow);
    }
}
