/*
 * Keeps a static reference to itself, set in onCreate, so any code can reach the single
 * SessionPrefs through getInstance(). Before onCreate runs, getInstance() returns null. onCreate
 * also sets up the global ImageLoader once: memory and disk caching are on by default, the memory
 * cache is an LRU of one eighth of the VM heap limit, and the disk cache under cacheDir/images has
 * no size limit.
 */
package com.obvinia.hxz;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvinia.hxz.utils.SessionPrefs;

import java.io.File;

/**
 * The app's Application: a singleton that owns the one SessionPrefs and sets up the image loader.
 */
public class Application extends android.app.Application {

    private static Application instance;

    private SessionPrefs sessionPrefs;

    public static Application getInstance() {
        return instance;
    }

    public SessionPrefs getSessionPrefs() {
        return sessionPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sessionPrefs = new SessionPrefs(this);
        initImageLoader();
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // For example, a 256 MB heap limit gives a 32 MB memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                .diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
