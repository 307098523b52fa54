/*
 * Checks that MainActivity, after a full setup, shows the hxzMain string resource as its action
 * bar title.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;

import com.obvinia.hxz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheAppTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.hxzMain), activity.getActionBar().getTitle());
    }
}
