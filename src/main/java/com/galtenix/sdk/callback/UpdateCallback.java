/*
 * Declares no methods and serves only as a type.
 */
package com.galtenix.sdk.callback;

public interface UpdateCallback {
}
