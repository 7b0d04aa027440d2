/* Stand-in for Cocos2d-x's Cocos2dxActivity (the game engine, not rebuilt here): a plain Activity. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
