/*
 * Downloads a file over HTTPS into a per-package cache folder while a dialog shows the percentage,
 * then opens the file with a viewer chosen by its extension. A caller can first use checkFile,
 * which opens an existing non-empty copy and returns true only when a download is still needed,
 * and then execute the task. onPreExecute builds the dialog and its cancel button, doInBackground
 * copies the stream and publishes percentages, and onPostExecute closes the dialog and opens the
 * file on success. A volatile flag shared by the cancel button and the worker thread stops the
 * copy loop.
 */
package com.talredex.Mirivex.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class FileDownloader extends AsyncTask<Context, Integer, Integer>{
	
	private boolean isNeedToFinish;
	/**
	 * Written on the UI thread by the cancel button and read by the worker loop, hence volatile.
	 */
	private volatile boolean isCancelled =false;
	private final LayoutInflater layoutInflater;
	private ProgressBar progress;
	private TextView percentageText;
	private final String urlLocation;
	private final String filePath;
	private Dialog mDialog;
	private final Context mContext;
	private static final int bufferSize = 32 * 1024;
	
	public FileDownloader(Context context, String urlExternal)
	{
		
		// Requests use the URL with its last segment encoded, while the stored file name below
		// comes from the raw URL's path.
		urlLocation = getProperFileName(urlExternal);
		mContext = context;
	    layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		String fileExtension = Utils.getFileExtension(urlExternal);
		// Fallback name, used only when the raw URL cannot be parsed; otherwise the last path
		// segment replaces it.
		String fileName = fileExtension+"file."+fileExtension;
		
		try {
			fileName = new File(new URL(urlExternal).getPath()).getName();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		filePath = ApplicationController.ImageCacheDir + File.separator + context.getPackageName() + File.separator +fileName;
		
	}
	
	@Override
	protected void onPreExecute() {
		RelativeLayout progressLayout = (RelativeLayout)layoutInflater.inflate(R.layout.download_dialog_main, null);
		progress = (ProgressBar)progressLayout.findViewById(R.id.download_progress);
		percentageText = (TextView)progressLayout.findViewById(R.id.download_percentage);
		progressLayout.findViewById(R.id.download_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancelled = true;
				cancel(true);
				mDialog.cancel();
			}
		});

		mDialog = new Dialog(progressLayout.getContext());
		mDialog.setContentView(progressLayout);
		mDialog.setTitle("Downloading....");
		mDialog.show();
		progress.setMax(100);
	}
	
	@Override
	protected Integer doInBackground(Context... params) {	
		try {
			URL url = new URL(urlLocation);
			// The cast requires an https URL. Any other scheme throws ClassCastException, which
			// the outer catch turns into result 0 and deletes the file.
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			
			// accept the certificate only if it is valid for the requested host and for one of the app's own hosts
			urlConnection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {					
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					if(!hv.verify(hostname, session))
						return false;
					if((hv.verify(ApplicationController.hostServer, session)
						|| (hv.verify(ApplicationController.groupHost, session))))
						return true;
					return false;}
				});
			// Creates the cache folders. requireNonNull throws if filePath has no parent, and that
			// also lands in the outer catch.
			Objects.requireNonNull(new File(filePath).getParentFile()).mkdirs();
			try (InputStream inputStream = urlConnection.getInputStream();
					FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
				long totalFileSize = urlConnection.getContentLength();
				byte[] buffer = new byte[bufferSize];
				int bufferLength = 0;
				long total = 0;
				// The loop ends at end of stream, or at the next check after the cancel button
				// sets the flag.
				while(!isCancelled && ((bufferLength = inputStream.read(buffer)) != -1))
				{
					fileOutputStream.write(buffer, 0, bufferLength);
					total += bufferLength;
					// Percent is computed in long arithmetic: 49152 of 98304 bytes gives 50. When
					// the server sends no length, getContentLength returns -1 and no progress is
					// published.
					if(totalFileSize > 0)
						publishProgress((int) (total * 100 / totalFileSize));
				}
				fileOutputStream.close();
				inputStream.close();
			} finally {
				urlConnection.disconnect();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Removes any partial file so that checkFile cannot later open it as a complete
			// download.
			new File(filePath).delete();
			return 0;
		}
		// A cancelled copy is deleted. Because cancel(true) was called, AsyncTask hands the result
		// to onCancelled rather than onPostExecute, so the returned 1 never opens it.
		if(isCancelled)
		{
			File fileObject = new File(filePath); 
			if(fileObject.exists())
				fileObject.delete();
		}
		return 1;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		File fileformat = new File(filePath);					
		// Result 1 means the copy finished; result 0 means it failed and nothing is opened.
		if(result == 1)
			checkApp(mContext, fileformat);
		mDialog = null;
		percentageText = null ;
		progress = null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		/*display current progress to the user*/
		percentageText.setText(values[0]+"%");
	}

	/**
	 * When set, checkApp finishes the context after launching the viewer, so that context must
	 * then be an Activity.
	 */
	public void setActivityFinish(boolean isNeedToFinish)
	{
		this.isNeedToFinish = isNeedToFinish;
	}

	public boolean checkFile(final Context context)
	{
		File fileObject = new File(filePath);
		// A zero-length leftover counts as absent and makes the caller download again.
		if(fileObject.exists() && fileObject.length()>0)
		{
			checkApp(context, new File(filePath));
			return false;
		}
		return true;
	}
	private void checkApp(final Context context, final File fileformat) {	
		Uri fileFormatUri =  FileUtils.getFileUri(context, fileformat);
		Intent launchIntent = new Intent(Intent.ACTION_VIEW);
		// Picks the MIME type by extension (.wav, .png or .jpg, .mp4, .mp3, .pdf, .xls). Any other
		// extension leaves the intent with no data or type.
		if(fileformat.getAbsolutePath().endsWith(".wav"))
			launchIntent.setDataAndType(fileFormatUri,"audio/x-wav");
		else if (fileformat.getAbsolutePath().endsWith(".png") || fileformat.getAbsolutePath().endsWith(".jpg"))
			launchIntent.setDataAndType(fileFormatUri,"image/*");
		else if(fileformat.getAbsolutePath().endsWith(".mp4"))
			launchIntent.setDataAndType(fileFormatUri,"video/mp4");
		else if (fileformat.getAbsolutePath().endsWith(".mp3"))
			launchIntent.setDataAndType(fileFormatUri,"audio/mpeg");
		else if(fileformat.getAbsolutePath().endsWith(".pdf"))
			launchIntent.setDataAndType(fileFormatUri,"application/pdf");
		else if(fileformat.getAbsolutePath().endsWith(".xls"))
			launchIntent.setDataAndType(fileFormatUri,"application/vnd.ms-excel");
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try
		{
			context.startActivity(launchIntent);
		}
		catch (ActivityNotFoundException e) {
			// No installed app handles the intent, so the store-search dialog is offered instead.
			noPdfViewer(context);
		}
		if(isNeedToFinish)
			((Activity)context).finish();
	}
	public void noPdfViewer(final Context context) {

		final Uri marketUri = Uri.parse("market://search?q=pdf");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The Get it button appears only when some app can open the market search URI; otherwise
		// the dialog shows just the OK button.
		if(Utils.isUriIntentAvailable( context, Intent.ACTION_VIEW, marketUri )){
			builder.setMessage(R.string.noPdfViewer)
			.setPositiveButton("Get it", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					context.startActivity(marketIntent);
				}
			});
		}
		else{
			builder.setMessage(R.string.noPdfNoMarket);
		}
		builder
		.setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	public String getProperFileName(String url)
	{
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		url = url.substring(0, url.lastIndexOf('/'));
		url += "/"+(fileName.replace(" ", "%20"));
		return url;
	}
}
