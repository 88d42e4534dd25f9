package bean;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object under a key in the app's files, so a screen can show its last
 * server data offline.
 */
public class StorageCache {

	public static void writeObject(Context context, String key, Object object) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
		try {
			out.writeObject((Serializable) object);
		} finally {
			out.close();
		}
	}

	public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
