/*
 * Requests a session token by sending a username, password and product ID to the account API. The
 * response handler logs that a reply arrived and forwards the raw reply to onServiceCallback, and
 * the subclass must read the token from that reply.
 */
package com.allelio.service;

import android.util.Log;

import com.allelio.callback.ServiceCallback;
import com.allelio.data.Register;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class RequestTokenService implements ServiceCallback{
    private String urlRequestToken = "api/Account/RequestToken";

    public  void RegisterService(){};
    /**
     * Returns false on every path; the token is not stored on user here.
     */
    public boolean requestToken(Register user){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Username",user.getUsername()));
            nameValuePairs.add(new BasicNameValuePair("Password",user.getPassword()));
            // The product ID is converted to text by appending an empty string.
            nameValuePairs.add(new BasicNameValuePair("ProductID",user.getProductId()+""));
            nameValuePairs.add(new BasicNameValuePair("url",urlRequestToken));
            HttpUtility httpUtil = new HttpUtility()
            {
                @Override
                public void onResponseReceived(String result)
                {
                    // The log line records only that a reply came, not its content.
                    Log.d("RequestTokenService","RequestToken : response received");
                    Callback(result);
                }
            };
            httpUtil.execute(nameValuePairs);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    private void Callback(String result){
        onServiceCallback(result);
    }
}
