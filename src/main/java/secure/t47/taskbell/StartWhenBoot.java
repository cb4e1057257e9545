/*
 * Restarts the app's two background services after the device finishes booting, only when the
 * stored session reports it is active. onReceive stores the context in a field before calling
 * isMyServiceRunning, which needs it to reach the activity manager.
 */
package secure.t47.taskbell;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartWhenBoot extends BroadcastReceiver {
	Context context;
	Tasksession ts;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		ts = new Tasksession(context);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && ts.isActive()) {
			if (!isMyServiceRunning(Runner.class)) {
				Intent serviceIntent = new Intent(context, Runner.class);
				context.startService(serviceIntent);
			}
			
			if (!isMyServiceRunning(TaskRunner.class)) {
				Intent serviceIntent = new Intent(context, TaskRunner.class);
				context.startService(serviceIntent);
			}
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and compares its class name with the requested class, so a
		// service already running is not started again.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
