/*
 * Photo picker. onCreate collects image files from the album folder and the public pictures folder
 * and sorts them newest first. It shows their names in a multiple-choice list, which stays in the
 * same order as images. A click that would go past the maximum count is undone. Done maps each
 * checked position back to its file and returns the paths as LocalImageInfo.
 */
package com.jalnovik.module.operation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qzone.R;
import com.jalnovik.proxy.operation.OperationConst;
import com.jalnovik.utils.AlbumUtil;
import com.tencent.component.utils.image.LocalImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photo picker: lists the images in the album folder and the pictures folder, newest first,
 * and answers RESULT_OK with the chosen ones (at most OperationConst.SelectPhoto.EXTRA_MAX_COUNT of them) as
 * LocalImageInfo under OperationConst.SelectPhoto.EXTRA_RESULT.
 */
public class SelectPhotoActivity extends Activity {
    /**
     * Positions in this list are the list view's positions, because names is built from it in the
     * same order.
     */
    private final List<File> images = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qz_activity_select_photo);
        for (File dir : new File[] {new File(AlbumUtil.ALBUM_DIR),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}) {
            // listFiles gives null for a missing or unreadable folder, and that folder is skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The file name is lowercased, and the whole name must end in an image
                    // extension. Example: "IMG_1.JPG" matches, while "a.jpg.txt" does not.
                    if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                        images.add(file);
                    }
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            public int compare(File a, File b) {
                // b is compared before a so that newer files come first; Long.compare avoids the
                // overflow of subtracting timestamps.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File image : images) {
            names.add(image.getName());
        }
        // With no extra, the limit is Integer.MAX_VALUE, so any number may be checked.
        final int max = getIntent().getIntExtra(OperationConst.SelectPhoto.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        final ListView list = (ListView) findViewById(R.id.photo_list);
        list.setEmptyView(findViewById(R.id.photo_empty));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the item, so exceeding max means this click made
                // one too many. Example: with max 2, a third check makes the count 3 and is
                // cleared.
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                }
            }
        });
        findViewById(R.id.photo_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<LocalImageInfo> chosen = new ArrayList<LocalImageInfo>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    // Only the checked positions are taken, so unchecked or never-touched items
                    // are left out.
                    if (checked.get(i)) {
                        chosen.add(new LocalImageInfo(images.get(i).getAbsolutePath()));
                    }
                }
                // An empty choice still returns RESULT_OK, with an empty list.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(OperationConst.SelectPhoto.EXTRA_RESULT, chosen));
                finish();
            }
        });
    }
}
