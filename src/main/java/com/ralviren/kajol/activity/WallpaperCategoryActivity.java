/*
 * Lists the sister apps in a ListView backed by moreActressAdapter, with names in arrDrawerItemMA
 * and feed paths in arrDrawerUrlMA, all inherited from BaseActivity. A tap writes the chosen name
 * and full feed URL into the static Constant fields, then brings MainActivity back and finishes
 * this screen. Because the choice travels through static fields rather than Intent extras, the
 * home screen has to read Constant when it resumes or restarts.
 */
package com.ralviren.kajol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.Application;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.utils.Utils;

/**
 * Apps Category: the sister apps of the drawer's third list. Tapping one selects it and brings
 * the home screen back, which then loads that app's feed.
 */
public class WallpaperCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listOfApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_category);
        getSupportActionBar().hide();
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listOfApps = (ListView) findViewById(R.id.listOfApps);
        listOfApps.setAdapter(moreActressAdapter);
        listOfApps.setOnItemClickListener(this);
        // The counter in Utils is bumped once for each creation of this screen, not for each tap.
        Utils.onClickAppsCategory(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes arrDrawerItemMA and arrDrawerUrlMA alike, so both lists must stay
        // parallel to the adapter's rows.
        Constant.LAST_SELECTED_APP = arrDrawerItemMA.get(position);
        // The stored entry is a path relative to MAIN_URL, so the full feed URL is built here.
        Constant.GET_ALL_FRAME = Application.MAIN_URL + arrDrawerUrlMA.get(position);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and closes whatever sits above it,
        // instead of stacking a second home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
