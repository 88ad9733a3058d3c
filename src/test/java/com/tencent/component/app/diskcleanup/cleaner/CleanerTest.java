/*
 * Tests Cleaner's state machine against real temporary folders. Each test builds a cleaner with
 * make, sends it messages and idles the main looper. It then checks the folder contents, the
 * current state's name (read by reflection from StateMachine), and what arrived through the
 * reporter and image-cache methods that this class implements. waitFor covers work that runs on
 * other threads and posts back to the main looper. After each test, stop() quits the cleaner, so
 * every test must call make.
 */
package com.tencent.component.app.diskcleanup.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qzone.R;
import com.tencent.component.app.diskcleanup.CleanupConfig;
import com.tencent.component.app.diskcleanup.FileType;
import com.tencent.component.app.diskcleanup.ICleanupReporter;
import com.tencent.component.app.diskcleanup.IImageDiskCache;
import com.tencent.component.utils.statemachine.State;
import com.tencent.component.utils.statemachine.StateMachine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The test is also the cleaner's reporter and image cache. */
@RunWith(RobolectricTestRunner.class)
public class CleanerTest implements ICleanupReporter, IImageDiskCache {
    /**
     * BIG (1 MB) is the size limit on every type, so only the file counts trigger cleaning here.
     */
    private static final long HOUR = 3600000, BIG = 1 << 20;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private Cleaner cleaner;
    private Map<String, Long> sizes;
    /**
     * reportedHits stays -1 until reportImageHit is called; clearAllTimes zeroes reads and hits.
     */
    private long reads = 10, hits = 7, reportedHits = -1;
    /**
     * What reportImageHit returns; only when it is true does the cleaner clear the counters.
     */
    private boolean accept;

    public void reportFileSize(Map<String, Long> sizes) {
        this.sizes = sizes;
    }

    public boolean reportImageHit(long readTimes, long hitTimes) {
        reportedHits = hitTimes;
        return accept;
    }

    public long getReadTimes() {
        return reads;
    }

    public long getReadHitTimes() {
        return hits;
    }

    public void clearAllTimes() {
        reads = hits = 0;
    }

    @After
    public void stop() {
        cleaner.stop();
        idle();
    }

    @Test
    public void foregroundCleansAFolderAtItsCountLimitOnANewFile() throws Exception {
        // The folder holds one file and has a count limit of 3.
        FileType t = type("fg", 1, 3);
        make(HOUR, BIG, t);
        cleaner.sendMessage(Cleaner.MSG_ENTER_FOREGROUND);
        idle();
        // Robolectric's FileObserver watches the folder for real, on its own thread.
        fill(t, "b");
        // The folder observer updates the count on its own thread, so the test polls until it
        // moves off 1.
        waitFor(() -> t.getFileCount() != 1);
        // The estimate 1 + 2 reached the limit; the recount (2) did not: nothing cleaned.
        assertEquals(2, t.getFileCount());
        assertEquals(2, count(t));
        fill(t, "c");
        // With a third file the recount reaches 3, and the whole folder is emptied.
        waitFor(() -> count(t) == 0);
    }

    @Test
    public void backgroundCleansOverLimitTypesOncePerInterval() throws Exception {
        // "over" already holds 3 files against its limit of 3; "under" holds 2.
        FileType over = type("over", 3, 3), under = type("under", 2, 3);
        // 5 files of 10 bytes are not under the overall 50: no report.
        make(HOUR, 50, over, under);
        cleaner.sendMessage(Cleaner.MSG_ENTER_BACKGROUND);
        idle();
        // An over-limit folder is emptied entirely, while the other is left as it was.
        assertEquals(0, count(over));
        assertEquals(2, count(under));
        assertEquals("BackgroundCleaner", state());
        // The clean time is saved: a new cleaner within getCleanFreq() does nothing.
        cleaner.stop();
        fill(over, "a", "b", "c");
        // The new cleaner reads the same saved clean time, so it skips cleaning even though "over"
        // holds 3 files again.
        make(HOUR, 50, over);
        cleaner.sendMessage(Cleaner.MSG_ENTER_BACKGROUND);
        idle();
        assertEquals(3, count(over));
    }

    @Test
    public void reportSendsSizesAndImageHitsOnceADay() throws Exception {
        Files.write(new File(app.getFilesDir(), "a").toPath(), new byte[100]);
        // Interval 0 and no types, so only the report path runs.
        make(0, BIG);
        cleaner.sendMessage(Cleaner.MSG_ENTER_BACKGROUND);
        idle();
        // The report runs off the main thread, and the machine returns to InitialState once it is
        // done.
        waitFor(() -> "InitialState".equals(state()));
        assertEquals(100L, (long) sizes.get(app.getFilesDir().getPath()));
        assertTrue(sizes.containsKey(app.getExternalCacheDir().getPath()));
        assertEquals(7, reportedHits);
        // accept is still false, so the counters are kept at 10 reads.
        assertEquals(10, reads);
        // Within 24 h: back to the initial state without a report.
        sizes = null;
        cleaner.sendMessage(Cleaner.MSG_ENTER_BACKGROUND);
        idle();
        assertNull(sizes);
        assertEquals("InitialState", state());
        // A day later a reporter that accepts has the counters cleared.
        app.getSharedPreferences("cleaner", 0).edit()
                .putLong("report_time", System.currentTimeMillis() - 25 * HOUR).commit();
        accept = true;
        // The old cleaner is stopped before a new one is made, so only one machine reads the
        // preferences.
        cleaner.stop();
        make(0, BIG);
        cleaner.sendMessage(Cleaner.MSG_ENTER_BACKGROUND);
        idle();
        waitFor(() -> reads == 0 && "InitialState".equals(state()));
    }

    @Test
    public void cleanerScreenCleansAndReturnsTheMachine() throws Exception {
        FileType t = type("ui", 2, 10);
        make(HOUR, BIG, t);
        cleaner.sendMessage(Cleaner.MSG_SHOW_UI);
        // The second SHOW_UI starts no second screen, as the null below shows.
        cleaner.sendMessage(Cleaner.MSG_SHOW_UI);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanerActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        ActivityController<CleanerActivity> screen = Robolectric.buildActivity(CleanerActivity.class, intent).setup();
        TextView list = screen.get().findViewById(R.id.cleaner_files);
        // Two files of 10 bytes each are listed as 20 B, after a full-width colon.
        assertTrue(list.getText().toString().contains(t.getDir() + "：20 B"));
        screen.get().findViewById(R.id.cleaner_clean).performClick();
        assertEquals(0, count(t));
        assertTrue(list.getText().toString().contains(t.getDir() + "：0 B"));
        screen.get().finish();
        // Destroying the screen and then idling returns the machine to InitialState.
        screen.destroy();
        idle();
        assertEquals("InitialState", state());
    }

    @Test
    public void stopQuitsTheMachine() {
        make(HOUR, BIG);
        cleaner.stop();
        // A stopped machine handles no more messages, so no screen starts.
        cleaner.sendMessage(Cleaner.MSG_SHOW_UI);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void make(long freq, long max, FileType... types) {
        CleanupConfig cfg = new CleanupConfig(Arrays.asList(types), freq, max);
        cleaner = Cleaner.makeCleaner(cfg, cfg, cfg, this, app, this, null);
    }

    private FileType type(String name, int files, int countMax) throws IOException {
        // Each type's folder comes from the TemporaryFolder rule; the suffix is null, the size
        // limit is BIG and the count limit is given by the caller.
        FileType t = new FileType(tmp.newFolder(name).getPath(), null, BIG, countMax);
        for (int i = 0; i < files; i++) {
            fill(t, "f" + i);
        }
        return t;
    }

    private static void fill(FileType t, String... names) throws IOException {
        for (String name : names) {
            Files.write(new File(t.getDir(), name).toPath(), new byte[10]);
        }
    }

    private static int count(FileType t) {
        return new File(t.getDir()).list().length;
    }

    private String state() {
        try {
            // current is private to StateMachine; any reflection failure is turned into an
            // AssertionError, so the test fails instead of the helper declaring a checked
            // exception.
            Field current = StateMachine.class.getDeclaredField("current");
            current.setAccessible(true);
            return ((State) current.get(cleaner)).getName();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For work on other threads that posts back to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 500 × 10 ms = 5 s, idling each round so posted results run; the final assert
        // fails the test if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
