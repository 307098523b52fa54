/*
 * Keeps one receiver per application context, registered at runtime for package-added broadcasts
 * with the package data scheme. AdManager.installApp adds a package name before it starts the
 * installer. When that package's broadcast arrives, the name is removed and the app is opened, so
 * each registration opens the app at most once. If the package also has an entry in the download
 * prefs, that entry gets is 1.
 */
package com.baidu.mobads.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a registered package once it is installed (PACKAGE_ADDED, registered at runtime) and marks
 * it opened ("is":1) in the download prefs.
 */
public class InstallReceiver extends BroadcastReceiver {
    private static InstallReceiver instance;
    private final Context context;
    /**
     * A synchronized set, so adding and removing from different threads needs no extra lock.
     */
    private final Set<String> packs = Collections.synchronizedSet(new HashSet<String>());

    private InstallReceiver(Context context) {
        this.context = context;
    }

    public static synchronized InstallReceiver getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A call with a different application context builds and registers a new receiver, which
        // replaces the stored instance.
        if (instance == null || instance.context != app) {
            instance = new InstallReceiver(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            app.registerReceiver(instance, filter);
        }
        return instance;
    }

    public void addPackMap(String pkg) {
        packs.add(pkg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package: URI, the scheme-specific part is the package name.
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        Logger.log("InstallReceiver added: " + pkg);
        // remove both tests and clears the entry, so a repeated broadcast for the same package
        // opens nothing.
        if (pkg != null && packs.remove(pkg)) {
            AdManager.openApp(context, pkg);
            if (DLPrefsHelper.getAllPkgPref(context).has(pkg)) {
                HashMap<String, Object> opened = new HashMap<String, Object>();
                opened.put("is", 1);
                DLPrefsHelper.saveAkey(context, pkg, opened);
            }
        }
    }
}
