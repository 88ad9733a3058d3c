/*
 * Runs a Cleaner end to end over temporary folders and prints what happens rather than asserting
 * anything. It writes five files into each of two folders and builds one config, and each message
 * it sends is followed by idling the main looper so the cleaner's state machine handles it. The
 * reporter prints non-zero folder sizes and the image counters, and it releases a latch once the
 * image hits arrive. The cache answers fixed counters of 40 reads and 31 hits.
 */
package com.tencent.component.app.diskcleanup.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.component.app.diskcleanup.CleanupConfig;
import com.tencent.component.app.diskcleanup.FileType;
import com.tencent.component.app.diskcleanup.ICleanupReporter;
import com.tencent.component.app.diskcleanup.IImageDiskCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives a Cleaner over a temporary folder: mvn -q test -Dtest=CleanerExample */
@RunWith(RobolectricTestRunner.class)
public class CleanerExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's folders are temporary under Robolectric; the report walks them too.
        File root = new File(app.getCacheDir(), "example");
        File images = new File(root, "images"), logs = new File(root, "logs");
        images.mkdirs();
        logs.mkdirs();
        // Each folder gets files 0 to 4: 1024-byte images and 100-byte logs, so the images are
        // over their count limit of 3.
        for (int i = 0; i < 5; i++) {
            Files.write(new File(images, i + ".jpg").toPath(), new byte[1024]);
            Files.write(new File(logs, i + ".log").toPath(), new byte[100]);
        }
        // At most 3 images and 1 MB of logs; clean at most hourly; report under 10 MB in all.
        CleanupConfig cfg = new CleanupConfig(Arrays.asList(new FileType(images.getPath(), ".jpg", 1 << 20, 3),
                new FileType(logs.getPath(), ".log", 1 << 20, 100)), 3600000, 10 << 20);
        // The report may come from another thread, so the test waits on this latch; the await at
        // most lasts 5 s, and a timeout is ignored.
        final CountDownLatch reported = new CountDownLatch(1);
        ICleanupReporter reporter = new ICleanupReporter() {
            public void reportFileSize(Map<String, Long> sizes) {
                for (Map.Entry<String, Long> e : sizes.entrySet()) {
                    // Only non-empty folders are printed, which keeps the output short.
                    if (e.getValue() > 0) {
                        System.out.println("reported " + e.getKey() + ": " + e.getValue() + " B");
                    }
                }
            }

            public boolean reportImageHit(long readTimes, long hitTimes) {
                System.out.println("reported image reads " + readTimes + ", hits " + hitTimes);
                reported.countDown();
                // Returning true accepts the report, which lets the cleaner clear the cache's
                // counters.
                return true;
            }
        };
        IImageDiskCache cache = new IImageDiskCache() {
            public long getReadTimes() {
                return 40;
            }

            public long getReadHitTimes() {
                return 31;
            }

            public void clearAllTimes() {
                System.out.println("image counters cleared");
            }
        };
        // One config fills all three config slots.
        Cleaner cleaner = Cleaner.makeCleaner(cfg, cfg, cfg, reporter, app, cache, null);
        print("before", images, logs);
        cleaner.sendMessage(Cleaner.MSG_ENTER_BACKGROUND);
        // Idling runs the message on the main looper, so the background clean is done before the
        // second print.
        shadowOf(Looper.getMainLooper()).idle();
        print("after background", images, logs);
        reported.await(5, TimeUnit.SECONDS);
        cleaner.sendMessage(Cleaner.MSG_ENTER_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idle();
        // Three new images reach the count limit of 3 while in the foreground.
        for (int i = 5; i < 8; i++) {
            Files.write(new File(images, i + ".jpg").toPath(), new byte[1024]);
        }
        // The folder's observer reports the new files from its own thread.
        for (int i = 0; i < 250 && images.list().length > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("3 new images in foreground", images);
        // stop() posts the quit, and the idle that follows lets it run.
        cleaner.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String when, File... dirs) {
        for (File dir : dirs) {
            System.out.println(when + ": " + dir.getName() + " holds " + dir.list().length + " files");
        }
    }
}
