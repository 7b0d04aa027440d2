/* Stand-in for the Facebook Android SDK 3 (a sign-in service that cannot be had here): only the members this project calls. */
package com.facebook;

/**
 * Extends RuntimeException directly, where the SDK's class extends FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {
}
