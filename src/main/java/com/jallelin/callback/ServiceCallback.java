/*
 * Declares the one hook the service classes leave abstract, through which callers receive a
 * result.
 */
package com.jallelin.callback;

public interface ServiceCallback {

	public abstract void onServiceCallback(String result);
}
