/*
 * Background service that polls the task endpoint every 30 seconds while a network is connected
 * and turns each returned task into a system-level alert with a tone and vibration. onStartCommand
 * builds the session, mailer and task store and schedules a TimerTask whose work is posted to the
 * handler. process sends the session email and parses the JSON reply. Accepting a task stores it
 * through Task, updates the launcher badge and emails the sender; rejecting only emails the
 * sender. The called and waiting fields stagger alerts over time.
 */
package secure.t47.taskbell;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Runner extends Service {
	/**
	 * Bound to the thread that builds the service, so posted work, including the dialogs, runs
	 * there and not on the timer thread.
	 */
	final Handler handler = new Handler();
	Timer timer = new Timer();
	TimerTask scanTask;
	Tasksession session;
	SendEmail mailer;
	Task receivedTasks;
	/**
	 * Set to 1 once an alert is shown and back to 0 by its Accept or Reject handling; while it is
	 * 1, further tasks are posted with a delay instead of being shown at once.
	 */
	int called = 0;
	// Alerts posted to show later, each 2 s after the one before.
	int waiting = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		session = new Tasksession(this);
		mailer = new SendEmail(this);
		receivedTasks = new Task(this);
		// Cancelling the previous task keeps a repeated start command from running two polling
		// loops on the same timer.
		if (scanTask != null) {
			scanTask.cancel();
		}
		scanTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						int sec = Calendar.getInstance().get(Calendar.SECOND);
						process(sec);
					}
				});
			}

		};
		// The first poll runs at once and then every 30,000 ms; START_STICKY asks the system to
		// recreate the service if it is killed.
		timer.schedule(scanTask, 0, 30000);
		return START_STICKY;

	}

	public void process(int sec) {
		ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null
				&& cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() ) {
			UserConnection uc = new UserConnection(1);

			uc.setupValues("email", session.get("email"));

			uc.setConnectionStatusChanged(new ConnectionStatusListener() {

				@Override
				public void onStart(String message) {

				}

				@Override
				public void onStop(String result) {
					try {
						// get all tasks
						JSONArray jsonArray = new JSONArray(result);
						// Element 0 must hold task_count.task_count as a numeric string N, and
						// element 1 must hold objects task_1 to task_N; for N = 3 the loop reads
						// task_1, task_2 and task_3 from element 1.
						JSONObject first = jsonArray.getJSONObject(0);
						JSONObject task_count = first.getJSONObject("task_count");
						String count = task_count.getString("task_count");
						int num = Integer.parseInt(count);
						if (num > 0) {
							for (int i = 1; i <= num; i++) {
								JSONObject second = jsonArray.getJSONObject(1);
								JSONObject jobj = second.getJSONObject("task_" + i);
								String sender = jobj.getString("sender");
								String sender_name = jobj.getString("sender_name");
								String task = jobj.getString("task");
								String priority = jobj.getString("priority");
								String frequency = jobj.getString("frequency");
								String taskDay = jobj.getString("day");
								String taskMonth = jobj.getString("month");
								String taskYear = jobj.getString("year");
								int tday = Integer.parseInt(taskDay);
								int tmonth = Integer.parseInt(taskMonth);
								int tyear = Integer.parseInt(taskYear);
								if (called == 0) {
									alertUser(sender_name, sender, task,
											frequency, priority, tday, tmonth,
											tyear);
									called = 1;
								} else {
									// For a three-task reply with no alert showing, task_1 is
									// shown at once, and task_2 and task_3 are posted 2 s and 4 s
									// later; each run decrements waiting.
									waiting++;
									handler.postDelayed(new Runnable() {
										public void run() {
											waiting--;
											alertUser(sender_name, sender, task,
													frequency, priority, tday,
													tmonth, tyear);
											called = 1;
										}
									}, 2000 * waiting);
								}
							}
						}

					} catch (JSONException e1) {

						e1.printStackTrace();
					}
				}

				@Override
				public void onProgressUpdate(int progress) {

				}

				@Override
				public void onError(String error) {

				}
			});
			uc.startConnection("https://tasks.example/tb/retrieve-task.php");
		}
	}

	public static void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		// If no launcher activity exists for this package, no badge broadcast is sent.
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			// Returns the first launcher activity that belongs to this package, matched
			// case-insensitively, or null if none matches.
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}

	public void alertUser(final String senderName, final String senderEmail,
			final String task, final String frequency, final String priority,
			final int tday, final int tmonth, final int tyear) {
		// The session is checked again when the alert is shown, so alerts queued before the
		// session ended are dropped here.
		if (session.isActive()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("New Task received from " + senderName);
			alertDialogBuilder.setMessage("Task : " + task);
			alertDialogBuilder.setIcon(R.drawable.ic_launchertask);

			MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.tone);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Each alert creates its own player and releases it when the tone finishes.
					mp.release();
				}
			});
			mPlayer.start();

			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(400);
			alertDialogBuilder.setPositiveButton("Accept",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							boolean added = receivedTasks.AddReceivedTask(
									senderEmail, senderName, task, frequency,
									priority, tday, tmonth, tyear);

							// The badge update, the email and the reset of called happen only when
							// AddReceivedTask reports success.
							if (added) {
								setBadge(Runner.this,
										receivedTasks.getReceivedTaskCount());
								mailer.sendEmailToUser(senderEmail,
										senderName,
										"Task accepted by "
												+ session.get("name"),
										"Task: ("
												+ task
												+ ") accepted by "
												+ session.get("name") + "("
												+ session.get("email") + ")");
								dialog.dismiss();
								// Resetting called lets the next poll show its first task at once
								// again.
								called = 0;
							}
						}
					});

			alertDialogBuilder.setNegativeButton("Reject",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mailer.sendEmailToUser(senderEmail, senderName,
									"Task rejected by " + session.get("name"),
									"Task: (" + task + ") rejected by "
											+ session.get("name") + "("
											+ session.get("email") + ")");
							dialog.dismiss();
							called = 0;
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// TYPE_SYSTEM_ALERT lets the dialog appear from a service, which has no activity
			// window of its own.
			alertDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alertDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer ends the polling loop started in onStartCommand.
		timer.cancel();
		super.onDestroy();
		this.stopSelf();
	}

}
