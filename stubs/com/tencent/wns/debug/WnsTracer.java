// Stand-in for the WNS SDK's tracer: appends timestamped lines to a log file in the folder the
// WNS client gives it, and copies a time window of them into a report file.
package com.tencent.wns.debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WnsTracer {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static File sLogDir;

    /** Called by the WNS client with its log folder; lines before that are not kept. */
    public static synchronized void setLogDir(File dir) {
        dir.mkdirs();
        sLogDir = dir;
    }

    public static synchronized void log(char level, String tag, String msg, Throwable tr) {
        if (sLogDir == null) {
            return;
        }
        StringBuilder line = new StringBuilder(new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date()))
                .append(' ').append(level).append('/').append(tag).append(": ").append(msg);
        if (tr != null) {
            StringWriter trace = new StringWriter();
            tr.printStackTrace(new PrintWriter(trace));
            line.append('\n').append(trace.toString().trim());
        }
        Writer out = null;
        try {
            out = new FileWriter(new File(sLogDir, "wns.log"), true);
            out.write(line.append('\n').toString());
        } catch (IOException e) {
            // the log cannot log its own failure
        } finally {
            close(out);
        }
    }

    /**
     * Writes the lines logged in [time - span, time] to a report file and returns it; the file
     * does not exist when there is no log yet.
     */
    public static synchronized File prepareReportLogFileByTime(long time, long span) {
        File report = new File(sLogDir == null ? new File(System.getProperty("java.io.tmpdir")) : sLogDir, "wns_report.log");
        report.delete();
        File log = sLogDir == null ? null : new File(sLogDir, "wns.log");
        if (log == null || !log.exists()) {
            return report;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        BufferedReader in = null;
        Writer out = null;
        try {
            in = new BufferedReader(new FileReader(log));
            out = new FileWriter(report);
            boolean inWindow = false;
            String line;
            while ((line = in.readLine()) != null) {
                if (line.length() >= TIME_FORMAT.length()) {
                    try {
                        long at = format.parse(line.substring(0, TIME_FORMAT.length())).getTime();
                        inWindow = at >= time - span && at <= time;
                    } catch (ParseException e) {
                        // a stack trace line belongs to the line before it
                    }
                }
                if (inWindow) {
                    out.write(line + "\n");
                }
            }
        } catch (IOException e) {
            report.delete();
        } finally {
            close(in);
            close(out);
        }
        return report;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
