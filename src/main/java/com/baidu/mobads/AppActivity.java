/*
 * Hosts page objects that are not Activities themselves. onCreate reads a class name from the
 * remote_activity extra, builds that class through its Activity constructor and passes this in.
 * Each lifecycle callback then forwards to the page method of the same name by reflection: after
 * super for the starting callbacks and before super for the stopping ones. If the page cannot be
 * built, the Activity finishes and page stays null, so every forward does nothing.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The proxy Activity of the ad component. Its pages are plain classes that wrap an Activity: the
 * one named by the {@code remote_activity} extra is created with this Activity and gets its
 * lifecycle calls.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    /**
     * Null until onCreate builds it, and it stays null if that fails.
     */
    private Object page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, so Class.forName throws and the Activity finishes like any
        // other failure.
        String name = getIntent().getStringExtra("remote_activity");
        try {
            Class<?> pageClass = Class.forName(name, true, getClassLoader());
            page = pageClass.getConstructor(Activity.class).newInstance(this);
        } catch (Exception e) {
            Log.w(TAG, "cannot create page " + name, e);
            finish();
            return;
        }
        // Runs only once the page exists; a page without onCreate(Bundle) is skipped.
        forward("onCreate", new Class<?>[] { Bundle.class }, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        forward("onStart", new Class<?>[0]);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        forward("onRestart", new Class<?>[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        forward("onResume", new Class<?>[0]);
    }

    @Override
    protected void onPause() {
        // Here the page is told before super runs, the reverse of the order used in onStart,
        // onRestart and onResume.
        forward("onPause", new Class<?>[0]);
        super.onPause();
    }

    @Override
    protected void onStop() {
        forward("onStop", new Class<?>[0]);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        forward("onDestroy", new Class<?>[0]);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any result other than Boolean.TRUE, including a page without onKeyDown, falls through to
        // super.
        Object handled = forward("onKeyDown", new Class<?>[] { int.class, KeyEvent.class }, keyCode, event);
        if (Boolean.TRUE.equals(handled)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the page's method of that name, protected ones included; a page without it is skipped.
     * What the page throws is thrown on here.
     */
    private Object forward(String name, Class<?>[] types, Object... args) {
        if (page == null) {
            return null;
        }
        Method method;
        try {
            // getDeclaredMethod finds only methods declared on the page's own class, not inherited
            // ones, and only with exactly these parameter types.
            method = page.getClass().getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(page, args);
        } catch (InvocationTargetException e) {
            // Unchecked causes are rethrown as they are, so a crash shows the page's own
            // exception; checked causes are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
