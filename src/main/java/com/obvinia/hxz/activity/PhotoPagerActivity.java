/*
 * Shows a list of photos passed in the intent as a swipeable pager that starts at a given
 * position, and can save the current photo to a new image file. The title shows a one-based
 * "index/total" counter and is updated whenever a page is selected. Saving copies the already
 * downloaded file out of the image loader's disk cache instead of downloading it again.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.FileUtils;
import com.obvinia.hxz.utils.ImageUtils;
import com.obvinia.hxz.utils.ToastUtils;
import com.obvinia.hxz.view.HackyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoPagerActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ActionBar actionBar;
    private ViewPager viewPager;
    /**
     * Read from the "data" extra in onCreate; setupViewPager and savePhoto both rely on it being
     * non-null.
     */
    ArrayList<Photo> photos;
    private int currentPosition = 0;    
    /**
     * Picks which of a photo's two URLs savePhoto looks up in the cache: true uses getAlt, false
     * uses getImage. Callers pass false from ProfileActivity, and the default is true when the
     * extra is missing.
     */
    boolean originalMode = false;

    private void savePhoto(Context context) {
    	Photo photo = photos.get(currentPosition);
        // 调取已缓存的图片
        String uri = originalMode ? photo.getAlt() : photo.getImage();
        File src = ImageLoader.getInstance().getDiskCache().get(uri);
        // The destination's parent folders are created if needed, before the source check.
        File dest = FileUtils.createImageFile(context);
        if (!dest.getParentFile().exists())
            dest.getParentFile().mkdirs();
        
        // A photo that was never cached has no file to copy, so the user is told and nothing is
        // written.
        if (!src.exists()) {
            ToastUtils.showToast(this, "照片不存在！");
            return;
        }
        
        try {
            FileUtils.copyFile(src, dest);
            // Scanning the copied file makes it appear to the media store, for example in gallery
            // apps.
            ImageUtils.scanMediaFile(getApplication(), dest.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy says so, and the saved-to toast is not shown.
            ToastUtils.showToast(this, "照片保存失败！");
            return;
        }
        ToastUtils.showToast(this, "照片已保存到：" + dest.toString());
    }
    
    private void initActionBar(){
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.ic_action_back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Must run after initActionBar and after photos is set, since it writes the title and counts
     * photos. Example: position 2 of 5 photos shows "3/5".
     */
    public void setupViewPager(){
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(this));
        viewPager.setOnPageChangeListener(this);
        actionBar.setTitle(Integer.toString(currentPosition + 1) + "/" + photos.size());
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Kept in sync so savePhoto saves the page currently on screen.
        currentPosition = position;
        actionBar.setTitle(Integer.toString(position+1) +"/"+photos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Requested before super.onCreate and setContentView, as Android requires window features
    	// to be set before content is added.
    	requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pager);
        
        originalMode = getIntent().getBooleanExtra("isOriginalMode", true);
        currentPosition = getIntent().getIntExtra("position", 0);
        photos = (ArrayList<Photo>) getIntent().getExtras().getSerializable("data");
        AppLogger.debug("PhotoPagerActivity",photos.toString());

        initActionBar();
        setupViewPager();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.saved_photo, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.save_photo:
            savePhoto(PhotoPagerActivity.this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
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
