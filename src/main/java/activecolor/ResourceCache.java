/*
 * Loads resources from the classpath root as bytes or images by path. It can keep the bytes in a
 * Hashtable keyed by path, so later loads of that path return the same array.
 */
package activecolor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import dorbedor.debug.DebugLog;

public final class ResourceCache
{
	Hashtable cache = new Hashtable();

	public final Image loadImage(String file, boolean doCache)
	{
		byte[] bytes = loadBytes(file, doCache);
		if (bytes != null)
		{
			return Image.createImage(bytes, 0, bytes.length);
		}
		return null;
	}
	
	public final byte[] loadBytes(String file,boolean doCache)
	{
		byte[] ret = null;

		// A cached path is returned even when the caller passes doCache as false.
		if (cache.containsKey(file))
		{
			return (byte[]) cache.get(file);
		}

		try
		{
			ret = readStream(getClass().getResourceAsStream("/" + file));
			if (doCache && ret != null)
			{
				cache.put(file, ret);
			}
		}
		catch(Exception ex)
		{
		}		
		
		return ret;
	}

	private static byte[] readStream(InputStream in)
	{
		
		int ch;
		byte[] ret = null;
		try
		{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Reads one byte at a time until -1 is returned. A null stream throws here, and that
			// is logged and gives null.
			while((ch = in.read()) >= 0)
			{
				bOut.write(ch);
			}
			in.close();
			ret = bOut.toByteArray();
		}
		catch(Exception ex)
		{
			DebugLog.error("ERROR READING STREAM " + ex.getMessage());
			ex.printStackTrace();
		}

		return ret;
	}
	
}
