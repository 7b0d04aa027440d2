/*
 * Declares a hook that hands a loaded Drawable image to its receiver.
 */
package com.allelio.callback;

import android.graphics.drawable.Drawable;

public interface ServiceCallbackLoadImage {
    void CallbackLoadImage(Drawable bitmapImg);
}
