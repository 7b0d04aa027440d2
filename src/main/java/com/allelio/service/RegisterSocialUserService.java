/*
 * Links an email to a social-login account by sending the email, the social network type and its
 * ID to the account API. The raw reply is then forwarded to the subclass's onServiceCallback.
 * registerSocialUser builds the pairs and starts the request. The response handler calls Callback,
 * which passes the text on.
 */
package com.allelio.service;

import com.allelio.callback.ServiceCallback;
import com.allelio.data.Register;
import com.allelio.util.HttpUtility;
import com.allelio.util.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class RegisterSocialUserService implements ServiceCallback{
    private String urlRegisterSocialUser = "api/Account/RegisterSocialUser";

    public  void RegisterSocialUserService(){};
    /**
     * Returns false on every path; the result comes only through onServiceCallback.
     */
    public boolean registerSocialUser(Register user,StaticData.SocialTypeEnum socialType,String socialId){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Email", user.getEmail()));
            // The type is sent as its enum ordinal, so reordering SocialTypeEnum's constants
            // changes the number the server receives.
            nameValuePairs.add(new BasicNameValuePair("SocialType", socialType.ordinal()+""));
            nameValuePairs.add(new BasicNameValuePair("SocialID", socialId));
            nameValuePairs.add(new BasicNameValuePair("url", urlRegisterSocialUser));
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
