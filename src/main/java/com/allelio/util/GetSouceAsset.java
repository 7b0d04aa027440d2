/*
 * Copies the bundled "maphilight-master" assets into a destination folder and downloads single
 * files from a server into a folder, leaving any file that already exists untouched. copyAssets
 * works synchronously on the calling thread, while downloadFromUrl starts a Downloader task and
 * returns at once. The directory field is set only by the two-argument constructor, which also
 * calls mkdirFolder().
 */
package com.allelio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class GetSouceAsset {

	private Context context;

	private String directory;

	public GetSouceAsset(Context context,String directory) {
		this.context = context;
		this.directory = directory;
		mkdirFolder();
	}

	public GetSouceAsset(Context context) {
		this.context = context;
	}

	/**
	 * Returns a fixed list of nine names; the copy below lists the asset folder itself instead of
	 * using this list.
	 */
	public String[] getListFile() {
		
		String[] listfile = new String[9];
		
		listfile[0] = "jquery.maphilight.js";
		listfile[1] = "jquery.maphilight.js.bak";
		listfile[2] = "jquery.maphilight.min.js";
		listfile[3] = "jquery.maphilight1";
		listfile[4] = "jquery.maphilight1.bak";
		listfile[5] = "jquery-1.11.2.js";
		listfile[6] = "MIT-LICENSE.txt";
		listfile[7] = "package.json";
		listfile[8] = "README.rst";

		return listfile;
	}

	public void mkdirFolder() {

		File folder = new File(directory);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folderFile = new File(folder, "");
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(folderFile);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}

	}

	/**
	 * Creates Destinations together with any missing parent folders; existing folders are left
	 * alone.
	 */
	public void mkdirFolder(String Destinations) {

		File folder = new File(Destinations);
		if (!folder.exists()) {
			folder.mkdirs();
		}

	}

	/**
	 * Destinations is joined to "maphilight-master/" without a separator, so it must end with one.
	 */
	public boolean copyAssets(String Destinations) {

		// These fixed paths are created one level at a time with mkdir, so the inner folder
		// depends on the outer one being created first.
		File assetsDataFolder = new File("/sdcard/assetsdata/");
		if (!assetsDataFolder.exists()) {
			assetsDataFolder.mkdir();
			
		}

		File maphilightFolder = new File("/sdcard/assetsdata/maphilight-master/");
		if (!maphilightFolder.exists()) {
			maphilightFolder.mkdir();
		}
		mkdirFolder(Destinations + "maphilight-master/");

		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("maphilight-master");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open("maphilight-master/" + filename);
				File file = new File(Destinations + "maphilight-master/",
						filename);
				if (!file.exists()) {
					out = new FileOutputStream(Destinations + "maphilight-master/"
							+ filename);
				}else{
					// an asset that is already present is kept, and the rest are still copied
					Log.d("Exists file ",Destinations+"/"+filename);
					continue;
				}
				copyFile(in, out);
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
				// The first copy failure stops the loop, so later assets are not copied.
				return false;
			}finally{
				try {
					if(in != null)in.close();
					if(out != null)out.close();				
				} catch (IOException e) {
					// A failed close also makes the method report false.
					return false;
				} 
			}
		}
		return true;

	}

	/**
	 * Moves data in chunks of up to 1024 bytes until read returns -1; neither stream is closed
	 * here, the caller does that.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public boolean downloadFromUrl(String url, String Destinations,
			final String outputFileName) {
		File folder = new File(Destinations);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// The anonymous subclass only adds a log line with the outcome, since the caller never
		// receives the task's result.
		Downloader download = new Downloader() {
			@Override
			protected void onPostExecute(Boolean result) {
				Log.d("Download onPostExecute ", "file : " + Destinations + "/"
						+ outputFileName + " result : " + result);
				super.onPostExecute(result);
			}
		};
		// Argument order must match doInBackground: sUrl[0] is the folder, sUrl[1] the file name,
		// sUrl[2] the base URL.
		download.execute(Destinations, outputFileName, url);
		// Returns before the download has run, so false here says nothing about the transfer.
		return false;
	}

	public class Downloader extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}

		@Override
		protected Boolean doInBackground(String... sUrl) {

			String Destinations = sUrl[0];
			String outputFileName = sUrl[1];
			String url = sUrl[2];

			String urlString = url + "/" + outputFileName;

			InputStream input = null;
			OutputStream output = null;

			try {
				
				File folder = new File(Destinations);
				if (!folder.exists()) {
					folder.mkdir();
				}

				File file = new File(Destinations, outputFileName);

				// An existing file is treated as done and reported as success without contacting
				// the server.
				if (!file.exists()) {

					URL fileUrl = new URL(urlString);
					URLConnection connection = fileUrl.openConnection();
					connection.connect();

					input = connection.getInputStream();
					output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					input.close();
					output.flush();
					output.close();

					return true;

				}

				return true;

			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(outputFileName + " not downloaded");
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (IOException closeError) {
				}
				// a partial file would count as present, so a retry must fetch it again
				new File(Destinations, outputFileName).delete();
				return false;
			}

		}
	}

}
