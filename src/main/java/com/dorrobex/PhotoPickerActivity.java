/*
 * Walks all of external storage recursively when the activity is created, sorts the image paths it
 * collects, and shows them in a multiple-choice list. The Done button gathers the ticked rows in
 * list order into a String array and finishes with it as the result. The search runs in onCreate
 * before the list is shown, so start-up time grows with the number of files on storage.
 */
package com.dorrobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's picker for "testerica.ACTION_MULTIPLE_PICK". It lists the images (jpg, jpeg, png) on
 * external storage; Done returns RESULT_OK with the ticked paths as the String[] extra "all_path",
 * and Back returns RESULT_CANCELED.
 */
public class PhotoPickerActivity extends Activity {

    ListView pickerList;
    /**
     * Filled by findImages and sorted before it becomes the adapter's data, so row i of the list
     * is always imagePaths.get(i), which the Done handler relies on.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);

        findImages(Environment.getExternalStorageDirectory());
        // The sort is lexicographic on the full absolute path, so files end up grouped by folder.
        Collections.sort(imagePaths);

        pickerList = (ListView) findViewById(R.id.pickerList);
        pickerList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, imagePaths));

        findViewById(R.id.doneB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<String>();
                // Holds only the positions whose state was ever set; get(i) returns false for the
                // rest, so untouched rows count as not ticked.
                SparseBooleanArray ticked = pickerList.getCheckedItemPositions();
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (ticked.get(i))
                        picked.add(imagePaths.get(i));
                }
                setResult(RESULT_OK, new Intent().putExtra("all_path", picked.toArray(new String[0])));
                finish();
            }
        });
    }

    /** Hidden files and folders are left out. */
    private void findImages(File folder) {
        // listFiles returns null for an unreadable folder or on an I/O error, which quietly ends
        // that branch.
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isHidden())
                continue;
            // Folders are searched depth-first. For files, the lowercased name must end in .jpg,
            // .jpeg or .png, so "A.JPG" is kept while "a.jpg.txt" and "a.gif" are not.
            if (file.isDirectory())
                findImages(file);
            else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)"))
                imagePaths.add(file.getAbsolutePath());
        }
    }
}
