/*
 * Checks a token with the account API: VerifyToken sends the token text, logs the raw reply and
 * forwards it through Callback to the subclass's onServiceCallback.
 */
package com.allelio.service;

import android.util.Log;

import com.allelio.callback.ServiceCallback;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class VerifyTokenService implements ServiceCallback{
    private String urlVerifyToken = "api/Account/VerifyToken";

    public  void RegisterService(){};
    /**
     * Takes the token string directly; no Register object is read or updated.
     */
    public void VerifyToken(String token){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Token",token));
            nameValuePairs.add(new BasicNameValuePair("url", urlVerifyToken));
            HttpUtility httpUtil = new HttpUtility() {
                @Override
                public void onResponseReceived(String result) {
                    Log.d("VerifyTokenService", result + "");
                    Callback(result);
                }
            };
            httpUtil.execute(nameValuePairs);
        } catch (Exception e) {
            // An exception here is printed and not rethrown.
            e.printStackTrace();
        }
    }

    private void Callback(String result){
        onServiceCallback(result);
    }
}
