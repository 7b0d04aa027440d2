/*
 * Saves an edited profile. updateUser sends the account's ID with the same profile fields the
 * registration request uses, minus the social fields, to the account API. The response handler
 * logs the reply and forwards it unchanged through Callback to the subclass's onServiceCallback.
 * Unlike registration, the Register object is not updated from the reply.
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

public abstract class UpdateUserService implements ServiceCallback{
    private String urlUpdateUser = "api/Account/UpdateUser";

    /**
     * Returns nothing; the caller learns the outcome only in onServiceCallback.
     */
    public void updateUser(Register user){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // IDAccount tells the server which existing record the fields belong to; the
            // empty-string append sends the value as text.
            nameValuePairs.add(new BasicNameValuePair("IDAccount", user.getIDAccount()+""));
            nameValuePairs.add(new BasicNameValuePair("FirstName", user.getUsername()));
            nameValuePairs.add(new BasicNameValuePair("LastName", user.getLastName()));
            nameValuePairs.add(new BasicNameValuePair("Email", user.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("Tel", user.getTelephone()));
            nameValuePairs.add(new BasicNameValuePair("Address", user.getAddress()));
            nameValuePairs.add(new BasicNameValuePair("Province", user.getProvince()+""));
            nameValuePairs.add(new BasicNameValuePair("Location", user.getLocation()   ));
            nameValuePairs.add(new BasicNameValuePair("Username", user.getUsername()));
            // The password field is sent with every update, whatever else changed.
            nameValuePairs.add(new BasicNameValuePair("Password", user.getPassword()));
            nameValuePairs.add(new BasicNameValuePair("AccountType", user.getAccountType()));
            nameValuePairs.add(new BasicNameValuePair("StatusOfAccount", user.getStatusOfAccount()+""));
            nameValuePairs.add(new BasicNameValuePair("Latitude", user.getLatitude()+""));
            nameValuePairs.add(new BasicNameValuePair("Longtitude", user.getLongtitude()+""));
            nameValuePairs.add(new BasicNameValuePair("url", urlUpdateUser));
            HttpUtility httpUtil = new HttpUtility() {
                @Override
                public void onResponseReceived(String result) {
                    // Appending an empty string keeps a null reply from reaching Log.d as a null
                    // message.
                    Log.d("VerifyToken", result + "");
                    Callback(result);
                }
            };
            httpUtil.execute(nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Callback(String result){
        onServiceCallback(result);
    }
}
