/*
 * Shows the folders and sizes from the CleanupConfig passed in the "cfg" extra, and lets the user
 * delete every matching file. Sizes are read fresh from disk each time, so they reflect any
 * deletions. The static cleaner field must be set before the screen opens, because the screen
 * reports back to it only when it is finally closed.
 */
package com.tencent.component.app.diskcleanup.cleaner;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.qzone.R;
import com.tencent.component.app.diskcleanup.CleanupConfig;
import com.tencent.component.app.diskcleanup.FileType;
import com.tencent.component.utils.FileUtils;

import java.io.File;

/**
 * The cleaner screen: each file type's folder with its size, and a button that cleans them all.
 */
public class CleanerActivity extends Activity {
    // Set by the Cleaner before it opens this screen, told when the screen is finished.
    static Cleaner cleaner;

    private CleanupConfig config;
    private TextView files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qz_activity_cleaner);
        config = (CleanupConfig) getIntent().getSerializableExtra("cfg");
        files = (TextView) findViewById(R.id.cleaner_files);
        findViewById(R.id.cleaner_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FileType type : config.getFiles()) {
                    type.cleanup();
                }
                showSizes();
            }
        });
        showSizes();
    }

    private void showSizes() {
        StringBuilder text = new StringBuilder();
        for (FileType type : config.getFiles()) {
            // Measures from disk the files directly in the folder that match the suffix, rather
            // than using the FileType's stored size.
            long size = FileUtils.sizeOf(new File(type.getDir()), type.getSuffix());
            text.append(getString(R.string.cleaner_item, type.getDir(), Formatter.formatFileSize(this, size)))
                    .append('\n');
        }
        files.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recreation, such as on rotation, also destroys the activity. Only a real finish ends the
        // cleaner's UI phase.
        if (isFinishing()) {
            cleaner.sendMessage(Cleaner.MSG_UI_CLEANER_OVER);
        }
    }
}
