/*
 * Runs a background fetch of one image: it takes the value of the pair named "url"
 * (case-insensitive) from the first list passed to execute, downloads and decodes it into a
 * Drawable, and hands the result to CallbackLoadImage, which concrete subclasses must supply.
 */
package com.allelio.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.allelio.callback.ServiceCallbackLoadImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class DownloadFile extends AsyncTask<List<NameValuePair>, Void, Drawable> implements ServiceCallbackLoadImage {
    @Override
    protected Drawable doInBackground(List<NameValuePair>... urls) {
        Drawable d = null;
        try {
            String text = "";
            // Only urls[0] is read, and the loop does not break, so if several pairs are named
            // "url" the last one wins.
            for (int i = 0; i < urls[0].size(); i++) {
                if (urls[0].get(i).getName().equalsIgnoreCase("url")) {
                    text = urls[0].get(i).getValue();
                }
            }
            // A missing or whitespace-only URL skips the network entirely and leaves d null.
            if (text.trim().length() == 0) {
            } else {
                URL url = new URL(text);
                InputStream input = url.openConnection().getInputStream();
                d = Drawable.createFromStream(input,
                        null);
                input.close();
            }


        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(StaticData.androidPath + StaticData.backgroundFileName + " not downloaded");
        }
        return d;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        // Runs on the UI thread; result is null when no URL was given or the download failed.
        CallbackLoadImage(result);
    }

}
