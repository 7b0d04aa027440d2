/*
 * Declares a single hook for passing a text message to UI code.
 */
package com.allelio.callback;

public interface UICallback {
    void onUICallback(String msg);
}
