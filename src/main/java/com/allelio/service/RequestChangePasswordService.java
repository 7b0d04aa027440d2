/*
 * Changes an account's password by sending its ID, current password and new password to the
 * account API. The raw reply is handed to the subclass's onServiceCallback through the private
 * Callback.
 */
package com.allelio.service;

import com.allelio.callback.ServiceCallback;
import com.allelio.data.Register;
import com.allelio.util.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class RequestChangePasswordService implements ServiceCallback{
    private String urlRequestChangePassword = "api/Account/ChangePassword";

    public  void RegisterService(){};
    /**
     * The current password is read from the Register object and the new one from the argument, so
     * user must still hold the old password when this is called; returns false on every path.
     */
    public boolean requestChangePassword(Register user,String newPassword){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("AccountID", user.getUID()));
            nameValuePairs.add(new BasicNameValuePair("CurrentPassword", user.getPassword()));
            nameValuePairs.add(new BasicNameValuePair("NewPassword", newPassword));
            nameValuePairs.add(new BasicNameValuePair("url", urlRequestChangePassword));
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
            e.printStackTrace();
        }
        return false;
    }
    private void Callback(String result){
        onServiceCallback(result);
    }
}
