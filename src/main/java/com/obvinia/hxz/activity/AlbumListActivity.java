/*
 * Lists the albums created by the user named in the "user_id" extra. onCreate hides the list
 * behind a spinner and requests at most 100 albums. AlbumListHandler parses the reply with
 * parseJson, appends the albums to the list and reveals either the list or the status view.
 * Because the handler works on this activity's package-private fields, initViews must run before
 * loadAlbums. Tapping a row passes that album's id and title to AlbumPhotosActivity.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Album;
import com.obvinia.hxz.model.AlbumList;
import com.obvinia.hxz.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The albums a user created; an album opens its photos.
 */
public class AlbumListActivity extends Activity implements AdapterView.OnItemClickListener {

    private ActionBar actionBar;
    ListView listView;
    ProgressBar progressBar;
    TextView statusView;
    AlbumList albumList;
    ArrayList<Album> albums;
    AlbumListAdapter albumAdapter;
    private String userId;

    private void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_back);
        actionBar.setTitle(getString(R.string.album_list_title));
    }

    private void initViews() {
        albums = new ArrayList<Album>();
        albumAdapter = new AlbumListAdapter(this, albums);
        listView = (ListView) findViewById(R.id.album_list);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);
        statusView = (TextView) findViewById(R.id.status_view);
    }

    private void loadAlbums(String url) {
        RequestParams params = new RequestParams();
        params.put("start", "0");
        params.put("count", "100");
        // Only one page, starting at 0 and holding at most 100 albums, is requested.
        HttpUtils.getWithParams(url, params, new AlbumListHandler(this));
    }

    /**
     * Returns the parsed object, or the passed-in result when Gson throws, so a caller that passes
     * its previous value keeps it on malformed JSON. Gson gives null for an empty body.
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
        // position indexes albums directly because this ListView has no header views.
        Album album = albums.get(position);
        Intent intent = new Intent(this, AlbumPhotosActivity.class);
        intent.putExtra("album_id", album.getId());
        intent.putExtra("title", album.getTitle());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        this.setContentView(R.layout.activity_album_list);
        userId = getIntent().getStringExtra("user_id");
        setupActionBar();
        initViews();
        // The id is placed straight into the path, so a missing extra yields a url ending in
        // "null".
        loadAlbums("https://api.douban.com/v2/album/user_created/" + userId);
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
        // Paired with the call in onResume so the analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
