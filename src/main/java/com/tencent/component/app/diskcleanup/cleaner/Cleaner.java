/*
 * Drives disk cleanup as a state machine that reacts to the app moving between foreground and
 * background. Construction registers five flat states and starts in the initial state. A
 * foreground or background message then moves the machine to the foreground state, which watches
 * each configured directory with FileObservers and cleans a file type once its count or size
 * reaches the limits. Entering the background state does a full pass at most once per configured
 * interval. When the total size stays under the limit, that pass is followed by a report state,
 * which computes directory sizes on a worker thread and posts back to the initial state. The last
 * clean and report times are stored in a shared preference, so these intervals persist across
 * restarts.
 */
package com.tencent.component.app.diskcleanup.cleaner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.base.util.Maps;
import com.tencent.component.app.diskcleanup.CleanupConfig;
import com.tencent.component.app.diskcleanup.FileType;
import com.tencent.component.app.diskcleanup.ICleanupReporter;
import com.tencent.component.app.diskcleanup.IImageDiskCache;
import com.tencent.component.app.diskcleanup.Logger;
import com.tencent.component.utils.FileUtils;
import com.tencent.component.utils.preference.PreferenceManager;
import com.tencent.component.utils.statemachine.StateMachine;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Cleaner extends StateMachine
{
    /**
     * Message codes consumed by the states below. MSG_TRANSITION_TO carries the target state in
     * msg.obj, and MSG_UI_CLEANER_OVER is how the cleanup screen hands control back.
     */
    public static final int MSG_ENTER_FOREGROUND = 1;
    public static final int MSG_ENTER_BACKGROUND = 2;
    public static final int MSG_TRANSITION_TO = 3;
    public static final int MSG_SHOW_UI = 4;
    public static final int MSG_UI_CLEANER_OVER = 5;

    private Context ctx;
    private InitialState initialState;
    private ForegroundCleaner foregroundCleaner;
    private BackgroundCleaner backgroundCleaner;
    private UICleaner uiCleaner;
    private ReportState reportState;
    private ICleanupReporter reporter;
    private IImageDiskCache imageDiskCache;
    private SharedPreferences pref;

    protected Cleaner(String name, Looper looper, CleanupConfig foregroundCfg, CleanupConfig backgroundCfg,
            CleanupConfig uiConfig, ICleanupReporter reporter, Context ctx, IImageDiskCache imageDiskCache)
    {
        super(name, looper);
        init(foregroundCfg, backgroundCfg, uiConfig, reporter, ctx, imageDiskCache);
    }

    /**
     * With no thread supplied, the machine runs on the main looper, so the background pass and the
     * foreground recounts run there. The machine is started before it is returned, so callers can
     * send messages straight away.
     */
    public static Cleaner makeCleaner(CleanupConfig foregroundCfg, CleanupConfig backgroundCfg,
            CleanupConfig uiConfig, ICleanupReporter reporter, Context ctx, IImageDiskCache imageDiskCache,HandlerThread cleaner_thread)
    {
        Cleaner cleaner = new Cleaner("Cleaner", cleaner_thread==null?Looper.getMainLooper():cleaner_thread.getLooper(), foregroundCfg, backgroundCfg, uiConfig, reporter, ctx, imageDiskCache);
        cleaner.start();
        return cleaner;
    }

    private void init(CleanupConfig foregroundCfg, CleanupConfig backgroundCfg, CleanupConfig uiConfig,
            ICleanupReporter reporter, Context ctx, IImageDiskCache imageDiskCache)
    {
        this.ctx = ctx;
        this.imageDiskCache = imageDiskCache;

        // The preference must be loaded before the states are built, because the background and
        // report state constructors read their saved timestamps from it.
        pref = PreferenceManager.getGlobalPreference(ctx, "cleaner");
        foregroundCleaner = new ForegroundCleaner(foregroundCfg);
        backgroundCleaner = new BackgroundCleaner(backgroundCfg);
        uiCleaner = new UICleaner(uiConfig);
        initialState = new InitialState();
        reportState = new ReportState();
        this.reporter = reporter;
        // No state is given a parent, so each state handles its messages alone or passes them to
        // the base class and the unhandled hook.
        addState(foregroundCleaner);
        addState(backgroundCleaner);
        addState(uiCleaner);
        addState(initialState);
        addState(reportState);
        setInitialState(initialState);
    }

    public void stop()
    {
        super.quit();
        // the observers outlive the foreground state, so they end with the machine
        if (foregroundCleaner.observers != null)
        {
            for (FileObserver observer : foregroundCleaner.observers.keySet())
            {
                observer.stopWatching();
            }
        }
    }

    /**
     * The cleanup result is ignored by every caller in this class.
     */
    private boolean cleanFile(FileType bundle)
    {
        return bundle.cleanup();
    }

    private long getFileSize(FileType bundle)
    {
        // Measured by FileUtils over the type's directory and suffix. Each call walks the
        // directory again, so repeated calls cost a full scan.
        File file = new File(bundle.getDir());
        return FileUtils.sizeOf(file, bundle.getSuffix());
    }

    private int getFileCount(FileType bundle)
    {
        File file = new File(bundle.getDir());
        return FileUtils.countOf(file, bundle.getSuffix());
    }

    /**
     * Lets a show-UI request move the machine to the UI state from any state that did not consume
     * it. Other codes go to the default handling.
     */
    @Override
    protected void unhandledMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_SHOW_UI:
                transitionTo(uiCleaner);
                break;
            default:
                super.unhandledMessage(msg);
        }
    }

    class InitialState extends BaseCleanerState
    {
        public InitialState()
        {
            super();
        }

        public InitialState(CleanupConfig cfg)
        {
            super(cfg);
        }

        /**
         * After a possible transition, the result still comes from the base class, so the
         * transition does not by itself mark the message handled.
         */
        @Override
        public boolean processMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ENTER_FOREGROUND:
                    transitionTo(foregroundCleaner);
                    break;

                case MSG_ENTER_BACKGROUND:
                    transitionTo(backgroundCleaner);
                    break;
            }
            return super.processMessage(msg);
        }
    }

    class ForegroundCleaner extends BaseCleanerState
    {
        /**
         * Maps each live observer to the file type it watches, so the handler can find the
         * counters to update from the observer passed in msg.obj.
         */
        private Map<FileObserver, FileType> observers;
        private FileObserverHandler handler;

        /**
         * MOVED_FROM and DELETE are also delivered, but the handler's switch ignores them, so
         * removals never lower a stored count.
         */
        int fileMask = FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE
                | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;

        protected ForegroundCleaner(CleanupConfig cfg)
        {
            super(cfg);
        }

        class ForegroundFileObserver extends FileObserver
        {
            /**
             * Kept only for the log line written when the observer stops.
             */
            private String parent = null;

            public ForegroundFileObserver(String path, int mask)
            {
                super(path, mask);
                this.parent = path;
            }

            @Override
            public void onEvent(int event, String path)
            {
                // 此处为子线程，所以不能有UI操作
                handler.obtainMessage(event, this).sendToTarget();
            }
        }

        private class FileObserverHandler extends Handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                int event = msg.what;
                // The cast holds because only ForegroundFileObserver.onEvent sends to this
                // handler.
                ForegroundFileObserver fHost = (ForegroundFileObserver) msg.obj;

                FileType bundle;
                switch (event)
                {
                    case FileObserver.MOVED_TO:
                    case FileObserver.CREATE:
                        bundle = observers.get(fHost);
                        if (bundle != null)
                        {
                            // Adds a fresh full count to the stored count, so the stored value can
                            // overshoot. The exact recount below confirms before cleaning. For
                            // example, with a stored 10, 11 files now present and a max of 20, the
                            // stored value becomes 21 and the recount gives 11. Since 11 is below
                            // 20, nothing is cleaned.
                            bundle.setFileCount(bundle.getFileCount() + getFileCount(bundle));
                            // The size compared here is whatever was last stored, because this
                            // path never remeasures size.
                            if (bundle.getFileSize() >= bundle.getFileSizeMax()
                                    || bundle.getFileCount() >= bundle.getFileCountMax())
                            {
                                // 真实检查一次
                                bundle.setFileCount(getFileCount(bundle));
                                if (bundle.getFileSize() >= bundle.getFileSizeMax()
                                        || bundle.getFileCount() >= bundle.getFileCountMax())
                                {
                                    Logger.i("Cleaner", getName() + " cleaning " + bundle);
                                    cleanFile(bundle);
                                }
                            }
                        }
                        break;
                    case FileObserver.DELETE_SELF:
                    case FileObserver.MOVE_SELF:
                        // Once the watched directory itself is deleted or moved, its observer is
                        // dropped. The directory is only watched again after the map empties and
                        // enter() rebuilds it.
                        Logger.i("Cleaner", "stopping observer " + fHost.parent);
                        fHost.stopWatching();
                        observers.remove(fHost);
                        break;
                }
            }
        }

        @Override
        public void enter()
        {
            super.enter();
            // The no-argument Handler constructor binds to the looper of the thread calling
            // enter(), and the handler is created only once per foreground state.
            if (handler == null)
            {
                handler = new FileObserverHandler();
            }

            // Observers survive exit(), so re-entering the foreground reuses them. The map is
            // rebuilt only when it is missing or empty, and it stays null when the config lists no
            // files.
            if (observers == null || observers.isEmpty())
            {
                if (config.getFiles().size() > 0)
                {
                    observers = Maps.newHashMap();
                    for (FileType bundle : config.getFiles())
                    {
                        // Seeds the count baseline that the event handler later adds to.
                        bundle.setFileCount(getFileCount(bundle));
                        FileObserver observer = new ForegroundFileObserver(bundle.getDir(), fileMask);
                        observers.put(observer, bundle);
                        observer.startWatching();
                    }
                }
            }
        }

        @Override
        public void exit()
        {
            super.exit();
        }

        @Override
        public boolean processMessage(Message msg)
        {
            // A repeated foreground message is not consumed here and goes to the base class
            // instead.
            switch (msg.what)
            {
                case MSG_ENTER_BACKGROUND:
                    transitionTo(backgroundCleaner);
                    return true;
                case MSG_ENTER_FOREGROUND:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName()
        {
            return super.getName();
        }
    }

    class UICleaner extends BaseCleanerState
    {
        public UICleaner(CleanupConfig cfg)
        {
            super(cfg);
        }

        @Override
        public void enter()
        {
            super.enter();
            Intent intent = new Intent();
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(ctx, CleanerActivity.class);
            intent.putExtra("cfg", config);
            // A static reference gives the started activity a way to send MSG_UI_CLEANER_OVER back
            // to this machine. It is set before the start so the activity sees it.
            CleanerActivity.cleaner = Cleaner.this;
            ctx.startActivity(intent);
        }

        @Override
        public boolean processMessage(Message msg)
        {
            boolean handled = true;
            switch (msg.what)
            {
                // A second show-UI request while the screen is already up is consumed and ignored.
                case MSG_SHOW_UI:
                    break;
                case MSG_UI_CLEANER_OVER:
                    transitionTo(initialState);
                    break;
                default:
                    handled = super.processMessage(msg);
            }
            return handled;
        }
    }

    class BackgroundCleaner extends BaseCleanerState
    {
        private static final String CLEAN_TIME = "clean_time";
        private long lastCleanTime;

        public BackgroundCleaner(CleanupConfig cfg)
        {
            super(cfg);
            // Read once at construction. After that, only enter() updates the field and the
            // preference.
            lastCleanTime = pref.getLong(CLEAN_TIME, 0);
        }

        @Override
        public void enter()
        {
            super.enter();
            // A clean runs if none has been recorded or the elapsed milliseconds exceed the
            // frequency. For example, a frequency of 3600000 with the last clean 1000 ms ago skips
            // the pass.
            if (lastCleanTime == 0
                    || System.currentTimeMillis() - lastCleanTime > config.getCleanFreq())
            {
                // The timestamp is saved before cleaning, so a pass that fails midway still counts
                // toward the interval.
                lastCleanTime = System.currentTimeMillis();
                pref.edit().putLong(CLEAN_TIME, System.currentTimeMillis()).commit();
            }
            else
            {
                Logger.i("Cleaner", "clean interval less than " + config.getCleanFreq());
                // When skipped, the machine stays in the background state and no report is made.
                return;
            }

            doClean();
        }

        @Override
        public void exit()
        {
            super.exit();
        }

        @Override
        public boolean processMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ENTER_FOREGROUND:
                    transitionTo(foregroundCleaner);
                    return true;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName()
        {
            return super.getName();
        }

        private void doClean()
        {
            // Adds each type's stored size after its cleanup call.
            long totalSize = 0;
            for (FileType bundle : config.getFiles())
            {
                bundle.setFileSize(getFileSize(bundle));
                bundle.setFileCount(getFileCount(bundle));

                // Either limit on its own is enough to trigger cleanup of that type.
                if (bundle.getFileSize() >= bundle.getFileSizeMax()
                        || bundle.getFileCount() >= bundle.getFileCountMax())
                {
                    Logger.i("Cleaner", "cleaning " + bundle);
                    cleanFile(bundle);
                }

                totalSize += bundle.getFileSize();
            }

            // The report follows only when the combined size is under the config maximum.
            // Otherwise the machine remains in the background state.
            if (totalSize < config.getFileSizeMax())
            {
                transitionTo(reportState);
            }
        }
    }

    class ReportState extends BaseCleanerState
    {
        private static final String REPORT_TIME = "report_time";

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private static final long REPORT_INTERVAL = 24 * 60 * 60 * 1000;
        private long lastReportTime;
        private Thread reportThread;

        ReportState()
        {
            super();
            lastReportTime = pref.getLong(REPORT_TIME, 0);
            reportThread = null;
        }

        @Override
        public void enter()
        {
            super.enter();

            // Unlike the background check, this one uses >=, so exactly 86,400,000 ms after the
            // last report already allows a new one.
            if (lastReportTime == 0 || System.currentTimeMillis() - lastReportTime >= REPORT_INTERVAL)
            {
                lastReportTime = System.currentTimeMillis();
                pref.edit().putLong(REPORT_TIME, System.currentTimeMillis()).commit();
            }
            else
            {
                Logger.i("Cleaner", "report interval less than " + REPORT_INTERVAL);
                // Within the interval, the machine returns straight to the initial state without
                // starting a thread.
                transitionTo(initialState);
                return;
            }

            // Interrupts a worker still running from an earlier entry before a new worker replaces
            // the reference.
            stopReportThread();

            reportThread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // Parent of the internal files directory, so the app's whole internal data
                        // tree is scanned.
                        File fileDir = ctx.getFilesDir().getParentFile();
                        Map<String, Long> sizes = getDirSize(fileDir.getPath());

                        // If getExternalCacheDir() returns null, the NullPointerException is
                        // caught below and no transition is posted, so the machine stays in this
                        // state.
                        File cacheDir = ctx.getExternalCacheDir().getParentFile();
                        sizes.putAll(getDirSize(cacheDir.getPath()));
                        // The interrupt flag set by stopReportThread is checked here, so a
                        // cancelled scan sends no report.
                        if (Thread.currentThread().isInterrupted())
                            throw new InterruptedException("thread interrupted");

                        reporter.reportFileSize(sizes);

                        if (imageDiskCache != null)
                        {
                            Logger.i("Cleaner",
                                    "image read times=" + imageDiskCache.getReadTimes() + ",hit times="
                                            + imageDiskCache.getReadHitTimes());
                            // The read counters are reset only when the reporter returns true, so
                            // a failed report carries its counts into the next one.
                            if (reporter.reportImageHit(imageDiskCache.getReadTimes(),
                                    imageDiskCache.getReadHitTimes()))
                            {
                                imageDiskCache.clearAllTimes();
                            }
                        }
                        else
                        {
                            Logger.w("Cleaner", "please set an " + IImageDiskCache.class.getSimpleName());
                        }

                        // Control goes back through a message, because the transition must run on
                        // the machine's own thread and not on this worker.
                        sendMessage(MSG_TRANSITION_TO, initialState);
                    }
                    catch (Exception e)
                    {
                        // Any failure, including interruption, ends the worker without posting a
                        // transition, leaving the machine in this state until another message
                        // arrives.
                        Logger.e("Cleaner", "", e);
                    }
                }
            }, "cleaner-report-thread");
            reportThread.start();
        }

        @Override
        public void exit()
        {
            super.exit();
            // Leaving the state cancels an unfinished scan.
            stopReportThread();
        }

        @Override
        public boolean processMessage(Message msg)
        {
            boolean handled = true;
            switch (msg.what)
            {
                case MSG_ENTER_FOREGROUND:
                    stopReportThread();
                    transitionTo(foregroundCleaner);
                    break;
                case MSG_TRANSITION_TO:
                    // The transition is recorded, then the message also goes to the base class,
                    // whose result becomes the return value.
                    transitionTo((BaseCleanerState) msg.obj);
                    // falls through to the default handling
                default:
                    handled = super.processMessage(msg);
                    break;
            }
            return handled;
        }

        private void stopReportThread()
        {
            // interrupt() only sets the flag. The worker stops when getDirSize or run next checks
            // it.
            if (reportThread != null && reportThread.isAlive())
            {
                try
                {
                    reportThread.interrupt();
                }
                catch (Exception e)
                {
                    Logger.e("Cleaner", "", e);
                }
            }
        }

        /**
         * Each directory's entry holds only the sizes of its direct files, and subdirectories get
         * entries of their own. For example, /a holding a 10-byte file and /a/b holding a 5-byte
         * file yields {"/a": 10, "/a/b": 5}.
         */
        private Map<String, Long> getDirSize(String path) throws InterruptedException
        {
            // Checked on every recursive call, so cancellation takes effect at the next directory
            // visited.
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException("thread interrupted");
            Map<String, Long> dirMap = new HashMap<String, Long>();
            File dir = new File(path);
            long size = 0;

            if (dir.isDirectory())
            {
                File[] files = dir.listFiles();
                // listFiles() returns null when the directory cannot be read, and that directory
                // is then recorded with size 0.
                if (files != null)
                {
                    for (File file : files)
                    {
                        if (file.isDirectory())
                        {
                            dirMap.putAll(getDirSize(file.getPath()));
                        }
                        else
                        {
                            size += FileUtils.sizeOf(file);
                        }
                    }
                }
                dirMap.put(path, size);
            }
            else
            {
                // A path that is not a directory contributes no entries.
                dirMap = Collections.emptyMap();
            }

            return dirMap;
        }
    }
}
