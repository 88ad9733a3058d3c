package com.jalnovik.utils.vip;

import com.jalnovik.utils.log.QZLog;

/**
 * Statistics reports (the logged-in uin, downloads); their server is not part of this app, so
 * each report becomes a log line.
 */
public class QZoneMTAReportUtil {
    private static final String TAG = "QZoneMTAReportUtil";
    /**
     * One shared instance; each report is one info line in logcat and in the trace file.
     */
    private static final QZoneMTAReportUtil sInstance = new QZoneMTAReportUtil();

    public static QZoneMTAReportUtil getInstance() {
        return sInstance;
    }

    /**
     * The uin is written out as plain text.
     */
    public void reportLoginUin(String uin) {
        QZLog.i(TAG, "login uin=" + uin);
    }

    public void reportVideoDownload(boolean byX5Video, String url, String from) {
        QZLog.i(TAG, "download x5video=" + byX5Video + " url=" + url + " from=" + from);
    }
}
