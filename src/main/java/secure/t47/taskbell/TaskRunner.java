package secure.t47.taskbell;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started-only service: onBind returns null, and START_STICKY asks the system to restart it after
 * it is killed.
 */
public class TaskRunner extends Service {
	final Handler handler = new Handler();
	Timer timer = new Timer();
	int called=0;
	// Alerts posted to show later, each 2 s after the one before.
	int waiting=0;
	Task task;
	int count,td,tm,ty;
	Tasksession session;
	SendEmail mailer;
	TimerTask scanTask;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		mailer=new SendEmail(TaskRunner.this);
		session=new Tasksession(TaskRunner.this);
		if(scanTask!=null){
			scanTask.cancel();
		}

		scanTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts the work. The scan, the preference reads and the
				// dialogs run on the thread that owns handler.
				handler.post(new Runnable() {
					public void run() {

						task=new Task(TaskRunner.this);
						count=task.getReceivedTaskCount();
						if(count>0){
							
							Time now = new Time(Time.getCurrentTimezone());
							now.setToNow();
							
							int d = now.monthDay;
							int m = now.month;
							int y = now.year;
							
							//loop through the tasks for overdue
							for(int i=1;i<=count;i++){
								td=task.getReceivedTaskDate(i);
								tm=task.getReceivedTaskMonth(i);
								ty=task.getReceivedTaskYear(i);
								//check if task not completed
								if(task.getTaskStatus(i) == 0){
									
									// Overdue means one of two cases. With today's day at or past
									// the stored day, the month and year must both be reached, or
									// the year must be later. With an earlier day, the month must
									// be later, or the year must be later.
									if(d>=td){
										if(m>=tm && y>=ty){
											//finally an overdue task
											process(i);
										}else if(y>ty){
											process(i);
										}
										
									}else{
										
										if(m>tm && y>=ty){
											//finally an overdue task
											process(i);
										}else if(y>ty){
											process(i);
										}
										
									}
									
								}
								
							}
							
						}

					}


				});
			}
		};

		// The first scan runs after 60 s. An interval of 600 gives one scan every 60 s.
		timer.schedule(scanTask, 60000, session.getInterval()*100);
		return START_STICKY;  
	}

	/**
	 * If an alert is already pending (called is 1), the next one is posted to the handler to show
	 * 2 s after the one before. Either dialog button resets called to 0.
	 */
	public void process(final int i){
		
		if(called==0){
			alertUser(i);
			called=1;
		}else{
			waiting++;
			handler.postDelayed(new Runnable() {
				public void run() {
					waiting--;
					alertUser(i);
					called=1;
				}
			}, 2000*waiting);
		}

	}
	
	public void alertUser(final int i){
		
		// When the session is not active, no alert is shown.
		if(session.isActive()){
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			String senderName=task.getReceivedTaskFname(i);
			String taskName=task.getReceivedTaskName(i);
			
			MediaPlayer mPlayer = MediaPlayer.create(TaskRunner.this, R.raw.tone );
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mPlayer.start();
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 400 ms
			v.vibrate(400);
			alertDialogBuilder.setTitle(senderName+":");

			// set dialog message
			alertDialogBuilder
			.setMessage("Is this task over?\n"+taskName)
			.setIcon(R.drawable.ic_launchertask)
			.setPositiveButton("Completed",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked

					//update task status if necessary

					if(task.getReceivedTaskFrequency(i).matches("1")){

						// Status 1 stops further alerts for this task. The sender is emailed only
						// if the commit succeeded.
						if(task.ComplettedTask(i)){
							//notify the task's sender
							mailer.sendEmailToUser(task.getReceivedTaskFrom(i), task.getReceivedTaskFname(i),
									"Task completed by "+session.get("name"),
									"Task: ("+task.getReceivedTaskName(i)+") successfully completed by "+session.get("name")+" ("+session.get("email")+")");
							dialog.dismiss();
						}

					}else{

						// Recurring tasks stay at status 0 with a later date, so they come due
						// again.
						if(task.UpdateDate(i)){
							//update successfull
							dialog.dismiss();
							//notify the task's sender
							if(task.getReceivedTaskFrequency(i).matches("2")){
								mailer.sendEmailToUser(task.getReceivedTaskFrom(i), task.getReceivedTaskFname(i),
										"Task completed by "+session.get("name"),
										"Task: ("+task.getReceivedTaskName(i)+") completed for this week by "+session.get("name")+" ("+session.get("email")+")");
							}else{
								mailer.sendEmailToUser(task.getReceivedTaskFrom(i), task.getReceivedTaskFname(i),
										"Task completed by "+session.get("name"),
										"Task: ("+task.getReceivedTaskName(i)+") completed for this month by "+session.get("name")+" ("+session.get("email")+")");
							}
						}

					}

					called=0;// set global "called"

				}
			})
			.setNegativeButton("i'll do",new DialogInterface.OnClickListener() {
				// The task is left untouched, so the next scan alerts for it again.
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked
					dialog.dismiss();
					called=0;// set global "called"

				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// A service has no activity window, so the dialog is shown as a system alert window.
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			// show it
			alertDialog.show();
			
		}

	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

}
