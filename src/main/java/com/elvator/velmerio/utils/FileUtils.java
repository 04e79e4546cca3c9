/*
 * Saves one Java-serialized object to a private file in app storage and reads it back by file
 * name. writeObject replaces the file's contents, and any error is swallowed. getObjectByName
 * returns the deserialized object, or null when the file is missing or unreadable, so callers must
 * cast it and check for null.
 */
package com.elvator.velmerio.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {
	public static void writeObject(Object object,String fileName, Context activity){
		try {
		    FileOutputStream fos = activity.openFileOutput(fileName,Context.MODE_PRIVATE);
		    try {
		        ObjectOutputStream oos = new ObjectOutputStream(fos);
		        // An object that is not Serializable throws here, so nothing is written and the
		        // caller is not told.
		        oos.writeObject(object);
		        oos.flush();
		    } finally {
		        fos.close();
		    }
		} catch (Exception e) {
		    // failures are ignored
		}
	}
	
	public static Object getObjectByName(String fileName, Context activity){
		try{
		    FileInputStream fis;
			fis = activity.openFileInput(fileName);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object object = ois.readObject();
				return object;
			} finally {
				fis.close();
			}
		} catch (Exception e) {
		    // missing or unreadable file yields null
		}
		return null;
	}
}
