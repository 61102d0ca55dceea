/*
 * Downloads a named zip package from a fixed server into the app's files directory, unpacks it
 * into a folder of the same name, and reports each step as a Handler Message. initSaveDir must run
 * first so that saveDir is set, and setDownLoadMsgHandle must come before downFileByName because
 * every step sends a message. downFileByName checks the isDownLoading flag and connectivity on the
 * caller's thread, then runs downLoadPackage on a new thread, which calls downloadFile and then
 * ZipUtils.upZipFile. The message codes are 0 for started, 1 for progress, 2 for downloaded, 3 for
 * unpacked and -1 for failure.
 */
package zalbero;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CzDownLoadManager {
	protected swkdApp theApp;
	/**
	 * The download thread writes these byte counters. Progress messages (code 1) carry no numbers,
	 * so handlers read the counters from these public fields.
	 */
	public int curDownFileSize = 0;
	public int curDownTotalSize = 0;
	private Handler handler;
	private Activity baseContext;	
	public static String saveDir = "";
	public boolean isDownLoading = false;
	private static final String serverRoot = "http://dl.appvendor.example/swkd_android/book2/";

	public static void initSaveDir(Activity thisContext){		
		saveDir = thisContext.getFilesDir().getAbsolutePath();
		// Appends "/" when it is missing so that file names can be joined directly; for example
		// "…/files" becomes "…/files/".
		String lastChar=String.valueOf(saveDir.charAt(saveDir.length() - 1));
		if (!lastChar.equals("/")){
			saveDir = saveDir + "/";
        }		
	}
	
	public static String getSaveDir() {		
		return saveDir;
	}
	
	public CzDownLoadManager(Activity thisContext){		
		setActivityPoint(thisContext);	
	}
	
	public void setActivityPoint(Activity currentContext) {
		baseContext = currentContext;
	}
	
	/**
	 * Checks only that the unpacked folder exists, not that its contents are complete.
	 */
	public boolean isFileExise(String fileName) {
		File directory = new File(saveDir + fileName + "/");
		if (directory.exists()) {
			return true;
        }else {
			return false;
        }
	}
	
	public void setDownLoadMsgHandle(Handler hand) {
		handler = hand;
	}

	// Any active connection reports 2; 0 means no connection.
	private int checkNetworkInfo() {
		int netState = 0;
		ConnectivityManager conMan = (ConnectivityManager) baseContext.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netState = 2;
        }
		return netState;
	}

	public void downFileByName(final String pakeageName) {
		if (isDownLoading){
			return;
        }

		if (baseContext == null) {
			Log.e("DOWN_ERROR", "Error:Please Set Context...");
			return;
		}
		
		int netState = checkNetworkInfo();
		switch (netState) {
		// With no connection, the method fails at once with a -1 message, before the busy flag is
		// set.
		case 0:
			Log.e("DOWN_ERROR", "Error:Please Check the Network...");
			Toast.makeText(baseContext.getApplicationContext(), "下载失败,请检查网络", Toast.LENGTH_LONG).show();
			sendMsg(-1, 0, 0);
			return;
		case 1:
			Toast.makeText(baseContext.getApplicationContext(), "当前使用的是3G网络,请注意流量", Toast.LENGTH_LONG).show();
			break;
		case 2:
			break;
	    }
		
		// The flag is set before the thread starts, so a second call returns at the check above.
		// It is a plain field, so this guard holds only for calls made from one thread.
		isDownLoading = true;
		new Thread() {
			public void run() {
				try {
					downLoadPackage(pakeageName);
				} catch (Exception e) {
					// Any exception that escapes, runtime ones included, becomes a -1 message, so
					// isDownLoading is reset.
					sendMsg(-1, 0, 0);
				}
			}
		}.start();
	}
	
	private void downLoadPackage(String fileName) {
		File directory = new File(saveDir);		
		if(!directory.exists()){			
			directory.mkdir();
        }
		String filepath= saveDir + fileName + ".zip";
		File doneFile = new File(filepath);
		// The zip file is created empty in advance, and downloadFile truncates and overwrites it.
		if (!doneFile.exists()) {
			try {
				doneFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sendMsg(0, 0, 0);
		int downState = downloadFile(getServerRoot() + fileName + ".zip", doneFile);
		if (downState == 1) {
			sendMsg(-1, 0, 0);
		}else {
			// Code 2 carries the bytes read and the reported total. isDownLoading stays true until
			// unzipping ends with code 3 or -1.
			sendMsg(2, curDownFileSize, curDownTotalSize);
			if (doneFile.exists()) {
				try {
					File unpack = new File(saveDir + fileName + "/");
					if (!unpack.exists()) {
						unpack.mkdir();
                    }
					// Extracts into saveDir/fileName/. The zip is deleted on success and also on
					// an IOException, which sends -1 instead of 3.
					ZipUtils.upZipFile(doneFile, saveDir + fileName + "/");
					doneFile.delete();
					sendMsg(3, 0, 0);
				} catch (IOException e) {
					e.printStackTrace();
					doneFile.delete();
					sendMsg(-1, 0, 0);
	            }
	       }
		}
	}
	
	private int downloadFile(String fileUrl, File targetFile) {
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Asking for the identity encoding stops the server from compressing, so
			// getContentLength matches the bytes written. That length is -1 when the server sends
			// none.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setDoInput(true);
			conn.connect();
			int respCode = conn.getResponseCode();
			if (respCode != HttpURLConnection.HTTP_OK) {
				return 1;
			}
			try (InputStream is = conn.getInputStream();
					FileOutputStream outStream = new FileOutputStream(targetFile)) {
				int bufflen = 1024;
				byte[] buff = new byte[bufflen];
				curDownTotalSize = conn.getContentLength();
				curDownFileSize = 0;
				int readCount = 0;
				// Each read of up to 1024 bytes adds to curDownFileSize and posts a code-1
				// message; a 10,240-byte file gives at least 10 such messages.
				while ((readCount = is.read(buff)) > 0) {
					outStream.write(buff, 0, readCount);
					curDownFileSize += readCount;
					sendMsg(1, 0, 0);
				}
				outStream.flush();
			} finally {
				conn.disconnect();
			}
			// After a full read the progress is set to the reported total, so an unknown length
			// leaves both counters at -1.
			curDownFileSize = curDownTotalSize;
		} catch (IOException e) {
			return 1;
		}
		return 0;
	}
	
	private void sendMsg(int what, long value1, long value2) {
		Message sendmsg = new Message();
		sendmsg.what = what;
		sendmsg.arg1 = (int) value1;
		sendmsg.arg2 = (int) value2;
		// Only the two final codes release the busy guard.
		if (what == -1 || what == 3) {	// the download has ended
			isDownLoading = false;
		}
		handler.sendMessage(sendmsg);
	}

	public static String getServerRoot() {
		return serverRoot;
	}
}
