package com.baidu.mobads.remote.resource;

import java.net.URL;

import com.baidu.mobads.remote.util.ConfigHelper;

/**
 * Embedded images of the component, looked up through ConfigHelper.
 */
public class ResourceHelper {

    public static URL getResource(String name) {
        return ConfigHelper.getResource(name);
    }
}
