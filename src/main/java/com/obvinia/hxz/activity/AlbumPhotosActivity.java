/*
 * Shows in a grid the photos of the album named in the "album_id" extra. The title comes from the
 * "title" extra, or falls back to the album list title when that extra is empty. onCreate requests
 * at most 100 photos, and the reply goes to AlbumPhotosHandler, which is given this activity and
 * so can reach photoGrid, photoList and photoAdapter. A tap copies the photos into a new ArrayList
 * and passes it, serialized, to PhotoPagerActivity together with the tapped position.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.model.PhotoList;
import com.obvinia.hxz.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.PhotoGridAdapter;

/**
 * The photos of one album in a grid; a photo opens the pager at it.
 */
public class AlbumPhotosActivity extends Activity implements AdapterView.OnItemClickListener {

    private ActionBar actionBar;
    GridView photoGrid;
    PhotoList photoList;
    PhotoGridAdapter photoAdapter;
    private String albumId;

    private void setupActionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_back);
        actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.album_list_title) : title);
    }

    private void loadPhotos(String url) {
        RequestParams params = new RequestParams();
        params.put("start", "0");
        params.put("count", "100");
        // One page, starting at 0 and holding at most 100 photos, is all that is requested.
        HttpUtils.getWithParams(url, params, new AlbumPhotosHandler(this));
    }

    /**
     * Opens the pager in non-original mode, as ProfileActivity does for the same kind of photos.
     */
    private void openPhotoPager(int position, ArrayList<Photo> list) {
        Intent intent = new Intent();
        intent.setClass(AlbumPhotosActivity.this, PhotoPagerActivity.class);
        Bundle bundle = new Bundle();
        // The list travels as a Serializable in the bundle, and the pager opens at position within
        // it.
        bundle.putSerializable("data", list);
        intent.putExtra("isOriginalMode", false);
        intent.putExtra("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns Gson's result, or the passed-in value unchanged when parsing throws.
     */
    public Object parseJson(String json, Object result, Class<?> clazz) {
        try {
            result = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A fresh ArrayList gives the bundle a list of its own, separate from photoList, and of
        // the ArrayList type that the pager receives.
        openPhotoPager(position, new ArrayList<Photo>(photoList.getPhotos()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        this.setContentView(R.layout.activity_album_photos);
        albumId = getIntent().getStringExtra("album_id");
        setupActionBar(getIntent().getStringExtra("title"));
        photoGrid = (GridView) findViewById(R.id.photo_grid);
        photoGrid.setOnItemClickListener(this);
        // The id is placed straight into the path of the photos url.
        loadPhotos("https://api.douban.com/v2/album/" + albumId + "/photos");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
