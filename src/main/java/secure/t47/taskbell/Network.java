/*
 * Keeps the Runner service in step with session state and connectivity. Each broadcast rebuilds a
 * Tasksession from the incoming context. Runner is started only when the session is active, a
 * network is connected and Runner is not already listed as running; every other case stops it.
 */
package secure.t47.taskbell;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class Network extends BroadcastReceiver {
	Context context;
	Tasksession session;

	@Override
	public void onReceive(Context con, Intent in) {
		// Must be stored before isMyServiceRunning runs, because that helper reads this field
		// instead of taking a context parameter.
		this.context = con;
		session = new Tasksession(context);
		Log.d("ts", String.valueOf(session.isActive()));
		if (session.isActive()) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && cm.getActiveNetworkInfo() != null
					&& cm.getActiveNetworkInfo().isConnected()) {

				if (!isMyServiceRunning(Runner.class)) {
					con.startService(new Intent(con, Runner.class));
				}

			} else {
				con.stopService(new Intent(con, Runner.class));
			}
		} else {
			con.stopService(new Intent(con, Runner.class));
		}

	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// Compares fully qualified class names against every service the ActivityManager
			// reports; Integer.MAX_VALUE puts no cap on that list.
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
