package zalbero;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Parses a comma-separated text file, read from a raw resource or a file path, into the propers
 * table with one row per data line. Both constructors read every byte and pass the buffer to
 * procByteArray. splitWord is a standalone static helper. getIniKey reads the properties field,
 * which callers must set before calling it.
 */
public class CzIniReader {
	public String[][] propers;
	public Properties properties = null;

	public CzIniReader(Context context, int id) {				
		try (InputStream ins = context.getResources().openRawResource(id)) {
			// The buffer is sized by available() and filled with a single read, so the whole
			// stream is expected to be available at once.
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);			
			procByteArray(buffer);			
		}catch(IOException e) {
			e.printStackTrace();			
		}
	}
		
	public CzIniReader(String fileName) {		
		byte[] buffer;
		File file = new File(fileName);
		try (InputStream is = new FileInputStream(file)) {
			buffer = new byte[is.available()];            
            is.read(buffer);            
            procByteArray(buffer);			
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	// Empty lines and lines starting with '#' or '@' are skipped; the rest are split on commas.
	public void procByteArray(byte[] buff){
		// The bytes are decoded with the platform default charset.
		String tmp = new String(buff);
		// Splitting on "\n" leaves a trailing "\r" on the last field of each line in CRLF files.
		String[] tmpLines = tmp.split("\n");
		String tmpChar = "";
		int propers_size = 0;
		// The first pass counts data lines so the array has the exact size. The second pass uses
		// the same skip test, which keeps the indices in step. For example, the lines "#h", "a,b",
		// "" and "c" give the rows ["a","b"] and ["c"].
		for (int k = 0; k < tmpLines.length; k++) {		     
			tmpChar = tmpLines[k].isEmpty() ? "#" : tmpLines[k].substring(0, 1);
			if ((tmpChar.equals("#")) || (tmpChar.equals("@"))) {				
			}else {
				propers_size++;
            }
		}
		propers = new String[propers_size][];
		propers_size = 0;
		for (int k = 0; k < tmpLines.length; k++) {			
			tmpChar = tmpLines[k].isEmpty() ? "#" : tmpLines[k].substring(0, 1);
			if ((tmpChar.equals("#")) || (tmpChar.equals("@"))) {				
			}else {
				String[] tmps = tmpLines[k].split(",");				
				propers[propers_size] = new String[tmps.length];
				propers[propers_size] = tmps;				
				propers_size++;
            }
		}		
	}
	
	/**
	 * spliterStr is a regular expression and returnIndex counts from 1. The result is "" when the
	 * separator does not occur. For example, splitWord("a-b-c", 2, "-") returns "b", while an
	 * index beyond the pieces throws ArrayIndexOutOfBoundsException.
	 */
	public static String splitWord(String fromStr, int returnIndex,	String spliterStr) {
		String[] splitWord = fromStr.split(spliterStr);
		if ((splitWord.length <= 0) || (splitWord[0].equals(fromStr))) {
			return "";
		}
		return splitWord[(returnIndex - 1)];
	}

	public String getIniKey(String key) {
		// Returns null for a missing key; properties must be non-null first.
		if (!properties.containsKey(key)) {
			return null;
        }
		return String.valueOf(properties.get(key));
	}
}
