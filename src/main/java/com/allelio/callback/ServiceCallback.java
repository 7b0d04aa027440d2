/*
 * Declares the hook through which each account service delivers a server reply.
 */
package com.allelio.callback;

public interface ServiceCallback {
    void onServiceCallback(String msg);
}
