// Stands in for the ad network's engine part: the light-weight ad mode that AdView only holds.
package com.baidu.mobads.remote;

public class Lite {
}
