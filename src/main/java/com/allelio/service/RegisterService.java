/*
 * Registers a new account. registerUser sends the profile fields to the account API. The response
 * handler then parses the JSON reply, records success or failure on the same Register object, and
 * only then calls onServiceCallback with the raw text. Because the Register is updated before the
 * callback, a subclass's onServiceCallback can read its status, token and message.
 */
package com.allelio.service;

import android.util.Log;

import com.allelio.callback.ServiceCallback;
import com.allelio.data.Register;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class RegisterService implements ServiceCallback{
    private String urlRegister = "api/Account/RegisterUser";

    public  void RegisterService(){};
    /**
     * user is final so the anonymous response handler can write the outcome back into it; the
     * boolean returned is false on every path.
     */
    public boolean registerUser(final Register user){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("FirstName", user.getUsername()));
            nameValuePairs.add(new BasicNameValuePair("LastName", user.getLastName()));
            nameValuePairs.add(new BasicNameValuePair("Email", user.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("Tel", user.getTelephone()));
            nameValuePairs.add(new BasicNameValuePair("Address", user.getAddress()));
            // Appending an empty string converts the value to text, as for the other non-string
            // fields below.
            nameValuePairs.add(new BasicNameValuePair("Province", user.getProvince()+""));
            nameValuePairs.add(new BasicNameValuePair("Location", user.getLocation()   ));
            nameValuePairs.add(new BasicNameValuePair("Username", user.getUsername()));
            nameValuePairs.add(new BasicNameValuePair("Password", user.getPassword()));
            nameValuePairs.add(new BasicNameValuePair("AccountType", user.getAccountType()));
            nameValuePairs.add(new BasicNameValuePair("StatusOfAccount", user.getStatusOfAccount()+""));
            nameValuePairs.add(new BasicNameValuePair("Latitude", user.getLatitude()+""));
            nameValuePairs.add(new BasicNameValuePair("Longtitude", user.getLongtitude()+""));
            // Plain registration sends SocialType and SocialID as empty strings;
            // RegisterSocialUserService is the one that fills them.
            nameValuePairs.add(new BasicNameValuePair("SocialType",""));
            nameValuePairs.add(new BasicNameValuePair("SocialID",""));
            nameValuePairs.add(new BasicNameValuePair("url", urlRegister));
            HttpUtility httpUtil = new HttpUtility()
            {
                @Override
                public void onResponseReceived(String result)
                {
                    // The reply is parsed into a map so its Message and ResultCode entries can be
                    // read by key.
                    Map map = HttpUtility.JSONtoMap(result);
                    if (map == null) {
                        // No reply: the server can't be reached, a failure.
                        user.setStatus(false);
                        callback(result);
                        return;
                    }
                    String token = map.get("Message").toString();
                    Log.d("RegisterService","RegisterUser response received");
                    // ResultCode decides the outcome: a reply with ResultCode 1 reaches the
                    // success branch, while 0 or -2 both fall into the failure branch.
                    int intStatus = Integer.parseInt(map.get("ResultCode").toString());
                    if(intStatus<=0){
                        user.setStatus(false);
                    }
                    else {
                        // On success the Message text is stored both as the token and as the
                        // message status.
                        user.setToken(token);
                        user.setStatus(true);
                        user.setMessageStatus(map.get("Message").toString());
                    }
                    // Runs for both outcomes, after the user's status has been set.
                    callback(result);
                }
            };
            httpUtil.execute(nameValuePairs);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    private void callback(String result){
        onServiceCallback(result);
    }
}
