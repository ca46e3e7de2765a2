/*
 * Lets the user tick files from two app folders and returns their paths. onCreate wires the
 * multiple-choice list and the Send button, then a background thread lists the plain files of the
 * internal files folder and the external Download folder. The main thread then appends them to
 * files and to the adapter together, so list row i and files.get(i) stay aligned. Send gathers the
 * checked rows into pathList and ends with RESULT_OK.
 */
package com.obsarex.im.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.im.chat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists the files in the app's files folder and its external Download folder to check; Send returns their paths as "pathList". */
public class FileSelectorActivity extends AppCompatActivity {

    /**
     * Changed only on the main thread; its index order matches the adapter's rows.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        ListView list = findViewById(R.id.screens_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        Button send = findViewById(R.id.screens_action);
        send.setVisibility(View.VISIBLE);
        send.setText(R.string.screens_send);
        send.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            // A tap on Send before the scan finishes returns an empty pathList, since files is
            // still empty.
            for (int i = 0; i < files.size(); i++) {
                if (list.isItemChecked(i)) {
                    paths.add(files.get(i).getPath());
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
            finish();
        });
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            for (File dir : new File[]{getFilesDir(), getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}) {
                // getExternalFilesDir can return null when shared storage is unavailable, and
                // listFiles returns null for a missing or unreadable folder, so both are skipped;
                // File::isFile drops subfolders.
                File[] children = dir == null ? null : dir.listFiles(File::isFile);
                if (children != null) {
                    found.addAll(Arrays.asList(children));
                }
            }
            runOnUiThread(() -> {
                files.addAll(found);
                for (File file : found) {
                    adapter.add(file.getName());
                }
            });
        }).start();
    }
}
