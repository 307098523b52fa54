package com.obvinia.hxz.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle that rebuilds the options menu whenever the drawer opens or closes.
 */
class MainDrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * activity receives the callbacks; hostActivity is the Activity passed to the superclass
     * constructor.
     */
    MainDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }
}
