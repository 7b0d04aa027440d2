/*
 * Hosts the game and connects it to the NicePlay bridge. onCreate gives the bridge this activity,
 * then inits it and starts the login. onActivityResult sorts the results of what the bridge
 * started by their request code.
 */
package cn.torletia.darkage.thai;

import android.content.Intent;
import android.os.Bundle;

import com.allelio.data.Register;
import com.melnetia.dark.NicePlay;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it starts the bridge, and hands the login and billing results back to it.
 */
public class AppActivity extends Cocos2dxActivity {
	// NicePlay's request codes: the login, and the Google Play purchase flow
	private static final int LOGIN_CODE = 1;
	private static final int PURCHASE_CODE = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NicePlay.setContext(this);
		NicePlay.init();
		NicePlay.login();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_CODE) {
			// A cancelled login, or one with no data, never reaches the bridge.
			if (resultCode == RESULT_OK && data != null) {
				Register register = (Register) data.getSerializableExtra("register");
				NicePlay.onlogin(register.getUID(), register.getToken());
			}
		} else if (requestCode == PURCHASE_CODE) {
			// The purchase result goes through whole, whether cancelled or not.
			NicePlay.onGoogleCallback(requestCode, resultCode, data);
		}
	}
}
