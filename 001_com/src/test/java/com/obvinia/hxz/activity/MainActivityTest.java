package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;

import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsWithTheAppTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.hxzMain), activity.getActionBar().getTitle());
    }
}
