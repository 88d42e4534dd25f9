package bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online: CheckConnection gives "Connected", or "" when it is not.
 */
public class CheckInternet {
	Context _context;

	public CheckInternet(Context context) {
		this._context = context;
	}

	public String CheckConnection() {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return "Connected";
		}
		return "";
	}
}
