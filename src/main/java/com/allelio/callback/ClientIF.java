/*
 * Declares a single hook for receiving a request's result as text.
 */
package com.allelio.callback;

public interface ClientIF {
    void onResponseReceived(String result);
}
