/*
 * Loads a text file from the app's assets into a single string, decoding it as UTF-8. initAssets
 * opens the named asset and passes its stream to getString, and its try-with-resources closes the
 * stream afterwards.
 */
package privacy;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrivacyCenter {
	private Context context;
	public PrivacyCenter(Context context) {
		this.context = context;
	}
	
	public String initAssets(String file) {
		String str = null;
		AssetManager am = context.getAssets();
		try (InputStream is = am.open(file)) {
		    str = getString(is);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		// Returns null when the asset cannot be opened.
		return str;
	}
	
	public String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			// readLine strips each line ending and a "\n" is appended in its place, so "\r\n"
			// endings come out as "\n" and non-empty text always ends in a newline. A read error
			// partway through returns the text read so far.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
