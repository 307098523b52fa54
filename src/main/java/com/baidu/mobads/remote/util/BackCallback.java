package com.baidu.mobads.remote.util;

/**
 * A view that the BACK key takes away (see TurnplateIcon.onBackPressed).
 */
public interface BackCallback {
}
