/*
 * File and stream helpers. One group writes bytes to a temp file under external storage or to any
 * stream. The other reads a stream fully as bytes, as a string with line breaks dropped, or as a
 * string with each line ended by the system separator. Each reader closes the stream it is given.
 */
package com.mirivan.android.common.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtils {

	private static final String TAG = "IO";

	public static File createTempFile(Activity activity, String fileName, byte[] data) 
	{
		FileOutputStream fos = null;

		try 
		{
			File file = null;
			// mkdir creates only this last directory. If it cannot be made, createTempFile throws,
			// the exception is caught below, and null is returned.
			File directory = new File(Environment.getExternalStorageDirectory(), "sharing"); //todo:resolve as resource string
			
			if (!directory.exists())
			{
				directory.mkdir();
			}
			// The name gets a generated part between "message" and ".png", for example
			// message123.png.
			file = File.createTempFile("message", ".png", directory); //todo:resolve as resource string 
			fos= new FileOutputStream(file);
			fos.write(data);
			fos.flush();			
			Log.d("IOUtils", "File written: " + Uri.fromFile(file).toString());
			
			return file;
			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			if ( fos != null )
			{
				try
				{
					fos.close();
				}
				catch (IOException e) {}
			}
		}

		return null;
	}

	/**
	 * FileNotFoundException from opening the file reaches the caller. Once the stream is open, the
	 * overload below closes it.
	 */
	public static boolean write(File file, byte[] data) throws FileNotFoundException
	{
		return write(new FileOutputStream(file), data);
	}

	/**
	 * Returns true only when both write and flush complete. The given stream is closed in every
	 * case, because closing the buffer also closes the stream it wraps.
	 */
	public static boolean write(OutputStream outputStream, byte[] data)
	{
		BufferedOutputStream fos = null;
		boolean success = false;
		try
		{
			fos = new BufferedOutputStream(outputStream);
			fos.write(data);
			fos.flush();
			success = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException iOEx) 
		{
			iOEx.printStackTrace();
		}
		finally
		{
			if ( fos != null )
			{
				try
				{
					fos.close();
				}
				catch (IOException e) 
				{ 
					e.printStackTrace();
				} // ignore: IOEx (close)
			}
		}
		return success;
	}

	
	/**
	 * The default buffer size.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	/**
	 * The stream's bytes, or null when reading fails.
	 */
	public static byte[] readBytes(InputStream is) {
		ByteArrayOutputStream byteArrayOutputStream = null; 
		byte[] tempRaw = null;
		try {
			// Reads in chunks of 2048 bytes (8192 / 4). An empty stream gives an empty array,
			// while an IOException or OutOfMemoryError gives null.
			byteArrayOutputStream = new ByteArrayOutputStream(
					DEFAULT_BUFFER_SIZE/4);
			tempRaw = new byte[DEFAULT_BUFFER_SIZE/4];
			int numRead = 0;

			while ((numRead = is.read(tempRaw)) > -1) {
				byteArrayOutputStream.write(tempRaw, 0, numRead);
			}

			byteArrayOutputStream.flush();
			tempRaw = byteArrayOutputStream.toByteArray();
		}catch(OutOfMemoryError e) {
			Log.d(TAG,Log.getStackTraceString(e));
			tempRaw = null;
		}catch (IOException e) {
			Log.d(TAG,Log.getStackTraceString(e));
			tempRaw = null;
		}finally {
			try {
				if(is != null){
					is.close();
				}				
			} catch (IOException closeException) {}	
		}
		return tempRaw;
	}


	/**
	 * Decodes with the platform default charset and returns null on an IOException.
	 */
	public static String read(InputStream in) {

		StringBuilder sb = new StringBuilder();

		BufferedReader buffIn = new BufferedReader(new InputStreamReader(in),1000);
		try {
			String line = null;

			while ((line = buffIn.readLine()) != null) {
				// readLine strips line terminators, so "a\nb" comes back as "ab".
				sb.append(line);
			}

			in.close();

			return sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				buffIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * The system line separator string.
	 */
	public static final String LINE_SEPARATOR;

	static {
		// Read once when the class loads, and used by readString to end each line.
		LINE_SEPARATOR = System.getProperty("line.separator");
	}

	/**
	 * Get the contents of an <code>InputStream</code> as a String using the
	 * platform's default character encoding.
	 *
	 * @param input
	 *            the <code>InputStream</code> to read from
	 * @return the requested String
	 */
	public static String readString(final InputStream input) throws IOException 
	{
		// A null stream gives null rather than an exception.
		String answer = null;
		if ( input != null )
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(input), DEFAULT_BUFFER_SIZE);
			StringBuilder stringBuilder = new StringBuilder();

			try 
			{
				String line = null;
				while ((line = reader.readLine()) != null) {
					// A separator follows every line, including the last, so "a\nb" becomes "a" +
					// sep + "b" + sep.
					stringBuilder.append(line).append(LINE_SEPARATOR);
				}

				// Read errors pass to the caller, but a failure while closing is only logged.
				answer = stringBuilder.toString();
			} 
			finally 
			{
				try 
				{
					input.close();
				} 
				catch (IOException ioEx) // ignore this IOEx
				{
					Log.d(TAG, "IOException caught: " + ioEx.getMessage());
				}
			}
		}
		return answer;
	}

}
