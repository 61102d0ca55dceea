/*
 * Helpers for the updater: filtering the lines of the version list, storing ints in
 * SharedPreferences, and creating directories.
 */
package updateapk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CzUpdateUnity {
	/**
	 * Decodes with the platform default charset. It drops lines containing # or ! and empty lines,
	 * optionally keeps only the text after the first =, and returns the lines left. If every line
	 * is dropped, split yields one empty string, not an empty array; null comes back only after an
	 * IOException.
	 */
	public static String[] readLongText(String respone,boolean rmKey){
		InputStream in=new ByteArrayInputStream(respone.getBytes());
		BufferedReader br=new BufferedReader(new InputStreamReader(in));
		String[] display=null;
		try {
			String linetext;
			int dspnum=0;
			StringBuffer sb=new StringBuffer();
			while((linetext=br.readLine())!= null){
				if(linetext.contains("#") || linetext.contains("!") || linetext.equals("\n") || linetext.equals("\r") || linetext.equals(""))continue;
				if(rmKey&&linetext.contains("=")){
					linetext=linetext.substring(linetext.indexOf("=")+1);
				}
				sb.append(linetext+"\n");
				dspnum++;
			}
			display=new String[dspnum];
			display=sb.toString().split("\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				br.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return display;
	}

	public static void setIntValueByKey(Context context,String key,int value) {
		// The key names both the preferences file and the entry inside it, so each key gets its
		// own file; commit writes synchronously.
		SharedPreferences.Editor sp = context.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
		sp.putInt(key, value);
		sp.commit();
	}
	public static int getIntValueByKeyAndDefReturn(Context context,String key,int def) {
		SharedPreferences sp = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		return sp.getInt(key, def);
	}

	/**
	 * Same trailing-slash handling and directory creation as the private CzUpdateAPK helper, but
	 * it sets no permissions and returns early when the path exists.
	 */
	public static void makeDirector(String path) {
		String lastChar=String.valueOf(path.charAt(path.length()-1));
		if(lastChar.equals("/"))path=path.substring(0,path.length()-1);
		
		File file=new File(path);
		if(file.exists())
			return;
		file.mkdirs();
	}
}
