/*
 * Starts password recovery by sending only an account's email to the account API and forwarding
 * the raw reply to the subclass's onServiceCallback.
 */
package com.allelio.service;

import com.allelio.callback.ServiceCallback;
import com.allelio.data.Register;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class RequestForgetPasswordService implements ServiceCallback{
    private String urlRequestForgetPassword = "api/Account/RequestForgetPassword";

    public  void RegisterService(){};
    /**
     * Always returns false; success or failure can be read only from the reply text passed to
     * onServiceCallback.
     */
    public boolean requestForgetPassword(Register user){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Email", user.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("url", urlRequestForgetPassword));
            HttpUtility httpUtil = new HttpUtility()
            {
                @Override
                public void onResponseReceived(String result)
                {
                    Callback(result);
                }
            };
            httpUtil.execute(nameValuePairs);
        }
        catch (Exception e){
            // Failures before execute are printed and swallowed, so no callback is made for them.
            e.printStackTrace();
        }
        return false;
    }
    private void Callback(String result){
        onServiceCallback(result);
    }
}
