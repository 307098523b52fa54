/*
 * Shows one Douban user's profile, identified by the "user_id" extra, by starting three
 * independent GET requests in onCreate: the user, the user's groups with counts, and the user's
 * created photos. Each response goes to its own handler object, which receives this activity. Taps
 * on the album row, the group row and the profile link open other screens through the static start
 * helpers, using userId and the user and profile fields. The user's own profile also gets a logout
 * menu.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.model.PhotoList;
import com.obvinia.hxz.model.User;
import com.obvinia.hxz.model.UserProfile;
import com.obvinia.hxz.utils.HttpUtils;
import com.obvinia.hxz.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ProfileActivity extends Activity implements View.OnClickListener {
	private final String TAG = "ProfileActivity";
    TextView nameView;
    TextView idView;
    LinearLayout headerLayout;
    TextView extraView;
    ProgressBar loadingBar;
    private ActionBar actionBar;
    ImageView avatarView;
    private TextView infoView;

    FrameLayout photoContainer;
    LinearLayout photosLayout;
    ProgressBar albumLoadingBar;
    private LinearLayout albumLayout;
    private LinearLayout groupLayout;
    TextView countView;
    
    /**
     * onClick reads user and profile, which this class's methods do not assign, so they must
     * already be set before those rows are tapped.
     */
    User user;
    UserProfile profile;
    private String userId;
    DisplayImageOptions avatarOptions;
    private DisplayImageOptions photoOptions;
    PhotoList photoList;
    private TextView profileLinkView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setTheme(R.style.Theme_XZHE_Dark);
        setContentView(R.layout.profile);
        
        initActionBar();
        initViews();
        
        // 解析传递的参数
        userId = getIntent().getStringExtra("user_id");
        // 加载用户信息、用户群组、图片信息
        String informUrl = "https://api.douban.com/v2/user/" + userId;
        loadUser(informUrl);
        
        // The group URL ends in a slash, e.g. userId "42" gives ".../group/user/42/".
        String groupUrl = String.format("https://api.douban.com/v2/group/user/%1$s/", userId);
        loadUserGroups(groupUrl);
        
        String photoUrl = "https://api.douban.com/v2/photo/user_created/" + userId;
        loadUserPhotos(photoUrl);
    }
    
    public static void startBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    
    public static void startAlbumList(Context context, String userId) {
        Intent intent = new Intent(context, AlbumListActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }
    
    public static void startJoinedGroups(Context context, String userId) {
        Intent intent = new Intent(context, JoinedGroupListActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }
    
    /**
     * Passes isOriginalMode false, so PhotoPagerActivity saves from each photo's getImage URL
     * rather than getAlt.
     */
    void openPhotoPager(int position, ArrayList<Photo> list) {
        Intent intent = new Intent();
        intent.setClass(ProfileActivity.this, PhotoPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", list);
        intent.putExtra("isOriginalMode", false);
        intent.putExtra("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Thumbnails are a fixed 160x160 pixels, not dp. The click listener gets the position so it can
     * open the pager at that photo.
     */
    View createPhotoThumb(final int position, String uri) {
        LinearLayout photoLayout = new LinearLayout(this.getApplicationContext());
        photoLayout.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
        photoLayout.setGravity(Gravity.CENTER);
        photoLayout.setPadding(10, 20, 10, 20);

        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(uri,imageView,photoOptions);
        photoLayout.addView(imageView);
        
        // The listener gets this activity and the thumbnail's position to know which photo was
        // tapped.
        imageView.setOnClickListener(new ProfilePhotoClickListener(this,position));
        return photoLayout;
    }
    
    private void initActionBar(){
        actionBar = this.getActionBar();
        actionBar.setTitle(this.getString(R.string.profile));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_back);
    }
	
    private void loadUser(String url) {
        HttpUtils.get(url, new ProfileUserHandler(this));
    }
    
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.profile_avatar);
        nameView = (TextView) findViewById(R.id.profile_name);
        idView = (TextView) findViewById(R.id.profile_id);
        infoView = (TextView) findViewById(R.id.profile_info);
        countView = (TextView) findViewById(R.id.profile_count_album);
        // Starts at zero until a response fills in the real album count.
        countView.setText(String.format(getString(R.string.profile_album_count), Integer.toString(0)));
        photoContainer = (FrameLayout) findViewById(R.id.profile_photo_container);
        albumLoadingBar = (ProgressBar) findViewById(R.id.profile_album_loading);
        photosLayout = (LinearLayout) findViewById(R.id.photos_layout);
        albumLayout = (LinearLayout) findViewById(R.id.layout_album) ;
        albumLayout.setOnClickListener(this);
        groupLayout = (LinearLayout) findViewById(R.id.layout_count) ;
        groupLayout.setOnClickListener(this);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        loadingBar = (ProgressBar) findViewById(R.id.media_loading) ;
        loadingBar.setVisibility(View.VISIBLE);
        extraView = (TextView) findViewById(R.id.media_extra) ;
        // RGB_565 uses two bytes per pixel and drops transparency, halving memory compared with
        // ARGB_8888. The displayer rounds corners with a 360-pixel radius, and every loading,
        // empty or failed state falls back to the default avatar.
        avatarOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_user_avatar)
        .showImageForEmptyUri(R.drawable.default_user_avatar)
        .showImageOnFail(R.drawable.default_user_avatar)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(360))
        .build();
        photoOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.default_large_image)
		        .showImageForEmptyUri(R.drawable.default_large_image)
		        .showImageOnFail(R.drawable.default_large_image)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .build();
        profileLinkView = (TextView) findViewById(R.id.profile_link);
        profileLinkView.setOnClickListener(this);
    }
    
    private void loadUserGroups(String url) {
    	ArrayList<String> fieldNames = new ArrayList<String>() ;
    	fieldNames.add("rec_topic_count");
    	fieldNames.add("like_topic_count");
    	fieldNames.add("topic_count");
    	fieldNames.add("reply_topic_count");
    	fieldNames.add("album_count");
    	fieldNames.add("join_group_count");
    	fieldNames.add("user");
    	fieldNames.add("join_groups");
    	
    	RequestParams params = new RequestParams();
    	params.put("start", "0");
    	params.put("count", "20");
        // Each name gets a leading comma, and substring(1) drops the first one, giving
        // "rec_topic_count,like_topic_count,...,join_groups" with no stray comma.
        StringBuilder fields = new StringBuilder() ;
	    for (String field:fieldNames)
		    fields.append(",").append(field) ;
	    params.put("fields", fields.substring(1)) ;
        // The fields parameter lists the counts, the user and the joined groups that
        // ProfileGroupHandler receives in its response; start and count ask for the first 20
        // entries.
        HttpUtils.getWithParams(url, params, new ProfileGroupHandler(this));
    }
    
    private void loadUserPhotos(String url) {
        RequestParams params = new RequestParams();
        params.put("count", "20");
        HttpUtils.getWithParams(url, params, new ProfilePhotosHandler(this));
    }
    
    /**
     * Returns res unchanged if Gson throws, otherwise the parsed object.
     */
    public Object parseJson(String json, Object res, Class<?> clazz) {
        try {
            Gson gson = new Gson();
            res = gson.fromJson(json, clazz);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the signed-in user's own profile offers to log out.
        if (userId != null && userId.equals(Application.getInstance().getSessionPrefs().getUserId()))
            getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.logout:
            // RESULT_OK for request 1000 makes MainActivity relabel its drawer item as login.
            Application.getInstance().getSessionPrefs().clearSession();
            setResult(RESULT_OK);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_album:
			// The album list opens only when the profile reports at least one album; otherwise a
			// toast explains that it is empty.
			if (profile.getAlbum_count() > 0) 
		        startAlbumList(ProfileActivity.this, userId);
		    else 
		    	ToastUtils.showToast(this, getString(R.string.profile_album_empty));
			break ;
		case R.id.layout_count:
			startJoinedGroups(ProfileActivity.this, userId);
			break ;
		case R.id.profile_link:
			// Opens the mobile profile page with the user's name as the browser title.
			startBrowser(ProfileActivity.this, "http://m.douban.com/people/" + userId + "/", user.getName());
			break ;
		default:
			break ;
		}
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
