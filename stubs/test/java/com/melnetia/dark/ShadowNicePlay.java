/* Stand-in for the game's native side of NicePlay (the game engine, not rebuilt here): a Robolectric shadow, named in robolectric.properties, that records each native call with its arguments. */
package com.melnetia.dark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NicePlay.class)
public class ShadowNicePlay {
	/** Each call as its method name followed by its arguments. */
	public static final List<List<String>> calls = Collections.synchronizedList(new ArrayList<List<String>>());

	@Implementation
	public void initCallBackJL(String resultCode, String resultMessage) {
		calls.add(Arrays.asList("initCallBackJL", resultCode, resultMessage));
	}

	@Implementation
	public void loginCallBack9s(String resultCode, String resultInfo) {
		calls.add(Arrays.asList("loginCallBack9s", resultCode, resultInfo));
	}
}
