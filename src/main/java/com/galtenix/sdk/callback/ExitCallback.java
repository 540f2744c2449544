/*
 * One method, onExit, with no arguments and no result.
 */
package com.galtenix.sdk.callback;

public interface ExitCallback {

    void onExit();
}
