/*
 * Runs one form POST per task. doInBackground, on a worker thread, builds the target and body from
 * the pairs, sends them and reads the whole reply. onPostExecute then gives that text, or null on
 * an I/O failure, to the subclass's onResponseReceived on the UI thread. As an AsyncTask, each
 * instance runs only once, so callers make a new one per request. The static helpers turn reply
 * text into maps for the callers.
 */
package com.allelio.util;

import android.os.AsyncTask;

import com.allelio.callback.ClientIF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a list of pairs, form-encoded, to StaticData.domain + the value of the pair named "url",
 * and hands the reply text to onResponseReceived on the UI thread.
 */
public abstract class HttpUtility extends AsyncTask<List<NameValuePair>, Void, String> implements ClientIF {
    @Override
    protected String doInBackground(List<NameValuePair>... params) {
        // With no "url" pair, the POST goes to StaticData.domain itself.
        String url = "";
        StringBuilder form = new StringBuilder();
        try {
            // Only the first list given to execute is read; if there are several "url" pairs, the
            // last one wins.
            for (NameValuePair pair : params[0]) {
                if (pair.getName().equals("url")) {
                    url = pair.getValue();
                } else {
                    // Example: (UserID, "7"), (url, "api/Wallet/LocalPayment"), (RoleID, "a b")
                    // give the body "UserID=7&RoleID=a+b", since URLEncoder writes a space as '+'.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                    // A null value still sends its name, as "Reference=".
                    if (pair.getValue() != null) {
                        form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                }
            }
            // Domain and path are joined as they are, with no slash added between them.
            HttpURLConnection connection = (HttpURLConnection) new URL(StaticData.domain + url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // A response code of 400 or more makes getInputStream throw, so a server error also
            // ends as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // No reply: the callers treat null as "can not connect to server".
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onResponseReceived(result);
    }

    /**
     * The reply's top-level keys. A nested object or array stays JSON text through toString().
     * Returns null when the text is not a JSON object, as when there was no reply (null).
     */
    public static Map<String, Object> JSONtoMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For {"ResultCode":1,"Data":{}} the map holds Integer 1 and a JSONObject; a JSON
                // null comes back as JSONObject.NULL, not as Java null.
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One map of text values for each object of a JSON array; empty when the text is not one.
     */
    public static ArrayList<Map<String, String>> JSONtoMapArray(String json) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws here, so the list keeps only the maps built before
                // it.
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value becomes text: 1 gives "1", and a JSON null gives "null".
                    map.put(key, object.get(key).toString());
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
