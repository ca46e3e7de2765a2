/*
 * Shows a given activity score in the title and lists the group activity levels saved in
 * SpManager, one row per level with its name and score. Nothing is fetched here; without a saved
 * config the list stays empty.
 */
package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;

/** The activity score given and the group activity levels stored in SpManager. */
public class GroupActiveConfigActivity extends AppCompatActivity {

    /** Shows the levels for the activity score. */
    public static void start(Context context, long score) {
        context.startActivity(new Intent(context, GroupActiveConfigActivity.class).putExtra("score", score));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        // A start without the extra shows a score of 0.
        setTitle(getString(R.string.screens_active_score, getIntent().getLongExtra("score", 0)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.screens_list)).setAdapter(adapter);
        GroupActiveConfigurationApi.Result config = SpManager.getInstance().getGroupActiveConfig();
        // Either the config or its level list may be absent, for instance before any config has
        // been stored.
        if (config != null && config.getLevels() != null) {
            for (GroupActiveConfigurationApi.Result.LevelsDTO level : config.getLevels()) {
                // Rows keep the stored order; the score is not compared with the levels.
                adapter.add(getString(R.string.screens_active_level, level.getName(), level.getScore()));
            }
        }
    }
}
