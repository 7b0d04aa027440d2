package com.jallelin.util;

import com.jallelin.callback.HttpCallback;

/**
 * The wallet services' name for com.allelio.util.HttpUtility: the same request, posted to
 * com.allelio.util.StaticData.domain.
 */
public abstract class HttpUtility extends com.allelio.util.HttpUtility implements HttpCallback {
}
