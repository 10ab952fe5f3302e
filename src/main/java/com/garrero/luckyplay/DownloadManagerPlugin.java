/*
 * Downloads a zip archive over HTTP into the app's external files directory, unpacks it into a
 * themes folder, deletes the archive and reports the outcome on the caller's Cordova callback.
 * Each download runs on its own new thread, while listing and path queries answer on the calling
 * thread. The base and themes paths are computed on the first execute call of any action, and
 * every later step reads them. The byte counters and downloadList are shared plugin state that
 * every request writes.
 */
package com.garrero.luckyplay;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadManagerPlugin extends CordovaPlugin {

	/**
	 * Null until the first execute call sets it to the external files directory path.
	 */
	private String externalWWWPath = null;
	private String themesPath = null;

	/**
	 * Written by download threads. downloadedSize adds up the bytes of every download and is never
	 * reset. totalSize holds the latest reported content length, which HttpURLConnection gives as
	 * -1 when unknown.
	 */
	int downloadedSize = 0;
	int totalSize = 0;

	/**
	 * Keyed by zip file name, so a second request with the same name replaces the earlier entry.
	 */
	HashMap<String, DownloadUnit> downloadList =  new HashMap<String, DownloadUnit>();

	/**
	 * Holds one request's arguments and its callback, so the worker thread can report back to the
	 * right caller.
	 */
	class DownloadUnit
	{
		public String urlString;
		public String zipFileName;
		public String unzipPath;
		public CallbackContext callbackContext;

		public DownloadUnit(String url, String zipFileNameParam, String unzipPathParam, CallbackContext callbackContextParam) {
			callbackContext = callbackContextParam;
			urlString = url;
			zipFileName = zipFileNameParam;
			unzipPath = unzipPathParam;
		}
	}

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		if (externalWWWPath == null)
		{
			externalWWWPath = ""+cordova.getActivity().getApplicationContext().getExternalFilesDir(null);
			// For example, a base path of /x/files gives
			// /x/files/DynamicDownload/MultilineSlotsExtended/themes/.
			themesPath = externalWWWPath + "/DynamicDownload/MultilineSlotsExtended/themes/";
		}

		Log.d("DownloadManagerPlugin", "---ACTION: " + action);
		if (action.equalsIgnoreCase("downloadFile"))
		{
			Log.d("DownloadManagerPlugin", "---ENTRY POINT downloadFile-----------");

			// remember the call parameters and callback context, keyed by zip file name
			final DownloadUnit downloadUnit = new DownloadUnit(args.getString(0), args.getString(1), themesPath, callbackContext);
			downloadList.put(args.getString(1), downloadUnit);

			Log.d("DownloadManagerPlugin", "execute - downloadFile - URL " + args.getString(0) + " - zip file name " + args.getString(1) + " - unzip_path " + themesPath);

			// start download, unzip and delete - result to callback
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					DownloadAndUnzip(downloadUnit);
				}
			});
			thread.start();
		}
		else if (action.equalsIgnoreCase("listContentOfFolder"))
		{
			Log.d("DownloadManagerPlugin", "---ENTRY POINT listContentOfFolder-----------");
			GetListContentOfFolder(callbackContext);
		}
		else if (action.equalsIgnoreCase("getDocumentsPath"))
		{
			callbackContext.success(externalWWWPath);
		}

		// Returns true for any action, so an unrecognized action gets no reply at all.
		return true;
	}

	/**
	 * Returns the names of the themes folder's direct children, both files and folders, as a JSON
	 * array, or an error when the folder is missing.
	 */
	void GetListContentOfFolder(CallbackContext callbackContext)
	{
		try
		{
			Log.v("DownloadManagerPlugin", "---START listContentOfFolder---");

			File sourceDir = new File(themesPath);

			if (sourceDir.exists())
			{
				// listFiles returns null on an I/O error. The resulting exception is caught below
				// and reported as an error.
				File[] files = sourceDir.listFiles();
				JSONArray jsonArrayObj = new JSONArray();
				for(int i=0;i<files.length;i++)
				{
					Log.d("DownloadManagerPlugin", "--- DirName:" + files[i].getName());
					jsonArrayObj.put(i, files[i].getName());
				}
				callbackContext.success(jsonArrayObj);
			}
			else
			{
				Log.v("DownloadManagerPlugin","--- THEME folder doesn't exist");
				callbackContext.error("theme doesn't exist");
			}
			Log.v("DownloadManagerPlugin", "---FINISH listContentOfFolder---");
		}
		catch (Exception e)
		{
			Log.v("DownloadManagerPlugin","listContentOfFolder - Exception>>> " + e.toString());
			e.printStackTrace();
			callbackContext.error("listContentOfFolder error");
		}
	}

	/**
	 * Each step runs only if the one before it succeeded, and each failure has its own error text.
	 * Success is reported whatever the delete does.
	 */
	void DownloadAndUnzip(DownloadUnit downloadUnit)
	{
		if (DownloadFile(downloadUnit.urlString, externalWWWPath, downloadUnit.zipFileName))
		{
			if (UnpackZip(externalWWWPath, downloadUnit.unzipPath, downloadUnit.zipFileName))
			{
				DeleteDownloadedZip(externalWWWPath + "/" + downloadUnit.zipFileName);
				downloadUnit.callbackContext.success("download and unzip success");
			}
			else
			{
				downloadUnit.callbackContext.error("unzip error");
			}
		}
		else
		{
			downloadUnit.callbackContext.error("DOWNLOAD_ERROR");
		}
	}

	/**
	 * Streams the response body to savePath/fName and returns true only after an HTTP 200 and a
	 * full copy.
	 */
	boolean DownloadFile(String urlString,  String savePath, String fName)
	{
		HttpURLConnection httpConnection = null;
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try
		{
			Log.d("DownloadManagerPlugin", "---START DOWNLOAD---"+fName);
			URL url = new URL(urlString);

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.connect();

			// Any status other than 200, such as 404 or 206, fails before the file is created.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.d("DownloadManagerPlugin", "ERROR--- Server returned HTTP " + httpConnection.getResponseCode()
						+ " " + httpConnection.getResponseMessage());
				return false;
			}

			File zip = new File(savePath, fName);
			outputStream = new FileOutputStream(zip);

			inputStream = httpConnection.getInputStream();

			totalSize = httpConnection.getContentLength();

			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// The loop ends when read returns -1 at end of stream, or 0.
			while ( (bufferLength = inputStream.read(buffer)) > 0 )
			{
				outputStream.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
			}

			// Closing here flushes the file before true is returned. The second close in finally
			// then has no effect.
			outputStream.close();

			Log.d("DownloadManagerPlugin", "---FINISH DOWNLOAD--- " + fName);
			return true;
		}
		catch (MalformedURLException e)
		{
			Log.v("DownloadManagerPlugin", "MalformedURLException>>> " + e.toString() );
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.v("DownloadManagerPlugin", "IOException>>> " + e.toString() );
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Runtime failures such as a bad cast also end in a false result.
			Log.v("DownloadManagerPlugin", "Exception>>> " + e.toString() );
		}
		finally
		{
			try
			{
				if (outputStream != null) outputStream.close();
				if (inputStream != null) inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (httpConnection != null) httpConnection.disconnect();
		}
		return false;
	}

	/**
	 * Extracts every entry of zipPath/zipFileName under destPath and returns false on the first
	 * entry that would land outside it, or on any I/O error.
	 */
	private boolean UnpackZip(String zipPath, String destPath, String zipFileName)
	{
		Log.d("DownloadManagerPlugin", "---START TO UNZIP---" + zipFileName);
		InputStream is;
		ZipInputStream zis = null;
		FileOutputStream fout = null;

		try
		{
			String filename;
			is = new FileInputStream(zipPath + "/" +zipFileName);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			NeedCreateDir(destPath+ "/");
			// A canonical path resolves "." and "..". For example, with a destination of
			// /a/themes, the entry "../evil" becomes /a/evil, which fails the prefix check.
			String destCanonicalPath = new File(destPath).getCanonicalPath();
			while ((ze = zis.getNextEntry()) != null)
			{
				filename = ze.getName();

				// Zip Slip Vulnerability Security - Need to iterate over each entry in the zip and perform the check

				if (ze.isDirectory())
				{
					File destinationFile = new File(destPath, filename);
					String destinationCanonicalPath = destinationFile.getCanonicalPath();
					// A folder entry may equal the destination itself, such as "./", or lie
					// strictly inside it.
					if (!destinationCanonicalPath.equals(destCanonicalPath)
							&& !destinationCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
						throw new SecurityException("Unzipped file is outside the target directory");
					}
					destinationFile.mkdirs();
					continue;
				}

				// File entries must lie strictly inside the destination, and the separator suffix
				// rejects a sibling such as /a/themesX.
				if (!new File(destPath, filename).getCanonicalPath().startsWith(destCanonicalPath + File.separator)) {
					throw new SecurityException("Unzipped file is outside the target directory");
				}

				// Parent folders are not created here. A file entry whose folder was neither
				// created by an earlier entry nor already on disk throws an IOException, and the
				// method returns false.
				fout = new FileOutputStream(destPath +"/"+ filename);
				while ((count = zis.read(buffer)) != -1)
				{
					fout.write(buffer, 0, count);
				}
				fout.close();
				zis.closeEntry();
			}

			Log.d("DownloadManagerPlugin", "---FINISH TO UNZIP---"+zipFileName);
			zis.close();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (fout != null) fout.close();
				if (zis != null) zis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * File.delete reports failure by returning false rather than throwing, and that result is
	 * ignored here.
	 */
	void DeleteDownloadedZip(String file)
	{
		try
		{
			Log.d("DownloadManagerPlugin", "---START TO DELETE ZIP---" + file);
			File zip = new File(file);
			zip.delete();
			Log.d("DownloadManagerPlugin", "---FINISH TO DELETE ZIP---" + file);
		}
		catch (Exception e)
		{
			Log.v("DownloadManagerPlugin", "Exception>>> " + e.toString() + file);
		}
	}

	/**
	 * mkdirs also creates any missing parent folders.
	 */
	private void NeedCreateDir(String path)
	{
		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}
}
