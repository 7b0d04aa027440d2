/*
 * Submits an email, a new password and a passcode to the account API and passes the raw reply on
 * to the subclass's onServiceCallback. forgetPassword builds the pairs and starts the request. The
 * anonymous HttpUtility handler logs the reply before forwarding it through Callback.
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

public abstract class ForgetPasswordService implements ServiceCallback{
    private String urlForgetPassword = "api/Account/ForgetPassword";

    /**
     * Returns nothing; the outcome is known only when onServiceCallback runs.
     */
    public void forgetPassword(Register user,String passcode){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Email", user.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("NewPassword", user.getPassword()));
            nameValuePairs.add(new BasicNameValuePair("Passcode", passcode));
            nameValuePairs.add(new BasicNameValuePair("url", urlForgetPassword));
            HttpUtility httpUtil = new HttpUtility()
            {
                @Override
                public void onResponseReceived(String result)
                {
                    // Appending an empty string turns a null reply into the text null, since Log.d
                    // rejects a null message.
                    Log.d("ForgetPasswordService",result + "");
                    Callback(result);
                }
            };
            httpUtil.execute(nameValuePairs);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void Callback(String result){
        onServiceCallback(result);
    }
}
