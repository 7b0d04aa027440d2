/*
 * Sends an account's ID, password and a passcode to the account API and relays the reply to the
 * subclass. Subclasses implement onServiceCallback. changePassword builds the form pairs and
 * starts an HttpUtility request. The request's response handler calls the private Callback, which
 * forwards the raw reply text.
 */
package com.allelio.service;

import com.allelio.callback.ServiceCallback;
import com.allelio.data.Register;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ChangePasswordService implements ServiceCallback{
    private String urlChangePassword = "api/Account/RequestForgetPassword";

    public  void RegisterService(){};
    /**
     * The returned boolean is false on every path; the outcome reaches the caller only through
     * onServiceCallback.
     */
    public boolean changePassword(Register user,String PassCode){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("AccountID", user.getUID()));
            nameValuePairs.add(new BasicNameValuePair("Password", user.getPassword()));
            nameValuePairs.add(new BasicNameValuePair("PassCode", PassCode));
            // The endpoint path travels as one more pair named url, not as a separate argument.
            nameValuePairs.add(new BasicNameValuePair("url", urlChangePassword));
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
            // Exceptions while building the pairs or starting the request are printed and not
            // rethrown; if that happens before execute, no callback follows.
            e.printStackTrace();
        }
        return false;
    }
    private void Callback(String result){
        onServiceCallback(result);
    }
}
