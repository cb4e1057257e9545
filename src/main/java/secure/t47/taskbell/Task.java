/*
 * Keeps sent and received tasks in the "user_login_data" preferences file as numbered groups of
 * keys, one group per task, with a counter per list ("sentcount", "receivedcount") that holds the
 * highest index in use. The add methods raise the counter and write a group at the new index, and
 * the getters read one field by index. The delete methods copy each later group down one slot and
 * lower the counter, so indexes run from 1 to the count with no gaps. All writes go through one
 * editor made in the constructor, so any pending edits are written by whichever commit comes next.
 * Received tasks also carry a completion flag and a due day, month and year, which UpdateDate
 * moves forward for repeating tasks.
 */
package secure.t47.taskbell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

public class Task {
	Context ctx;
	/**
	 * Shared by every write method; each commit on it flushes whatever has been put on it so far,
	 * from any method.
	 */
	SharedPreferences.Editor localEditor;
	public Task(Context c) {
		this.ctx=c;
		localEditor= ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE).edit();

	}
	
	public boolean AddSentTask(String to,String task,String frequency,String priority,String date){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		// The counter starts at 0, so the first task gets index 1 and the counter always equals
		// the last index used.
		int count=localSharedPreferences.getInt("sentcount",0);
		
		count++;
		
		// The new counter and all five fields go out in one commit, and its true or false result
		// is returned to the caller.
		localEditor.putInt("sentcount", count);
		localEditor.putString("sent_to_"+count, to);
		localEditor.putString("sent_task_"+count, task);
		localEditor.putString("sent_frequency_"+count, frequency);
		localEditor.putString("sent_priority_"+count, priority);
		localEditor.putString("sent_duedate_"+count, date);
		return localEditor.commit();
			
	}
	
	
	public boolean AddReceivedTask(String from,String fname,String task,String frequency,String priority,int day,int month,int year){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		int count=localSharedPreferences.getInt("receivedcount",0);
		
		count++;
		
		localEditor.putInt("receivedcount", count);
		localEditor.putString("received_from_"+count, from);
		localEditor.putString("received_fname_"+count, fname);
		localEditor.putString("received_task_"+count, task);
		localEditor.putString("received_frequency_"+count, frequency);
		localEditor.putString("received_priority_"+count, priority);
		// The month is compared with Time.month (0 to 11) by the overdue scan in TaskRunner, and
		// UpdateDate writes it on that same scale.
		localEditor.putInt("received_date_"+count, day);
		localEditor.putInt("received_month_"+count, month);
		localEditor.putInt("received_year_"+count, year);
		// A new task starts as pending (0); ComplettedTask sets it to 1.
		localEditor.putInt("received_status_"+count, 0);
		return localEditor.commit();
			
	}
	
	
	public int getSentTaskCount(){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		int count=localSharedPreferences.getInt("sentcount",0);
		
		return count;
		
	}
	
	/**
	 * An index with no stored task, such as 0 or one above the count, yields "" instead of
	 * failing.
	 */
	public String getSentTaskTo(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("sent_to_"+i,"");
		
	}
	
	public String getSentTaskName(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("sent_task_"+i,"");
		
	}
	
	public String getSentTaskFrequency(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("sent_frequency_"+i,"");
		
	}
	
	public String getSentTaskPriority(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("sent_priority_"+i,"");
		
	}
	
	public String getSentTaskDuedate(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("sent_duedate_"+i,"");
		
	}
	
	public int getReceivedTaskCount(){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		int count=localSharedPreferences.getInt("receivedcount",0);
		
		return count;
		
	}
	
	public int getReceivedTaskDate(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getInt("received_date_"+i,0);
		
	}

	public int getReceivedTaskMonth(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getInt("received_month_"+i,0);
		
	}

	public int getReceivedTaskYear(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getInt("received_year_"+i,0);
		
	}
	
	public String getReceivedTaskFrom(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("received_from_"+i,"");
		
	}
	
	public String getReceivedTaskFname(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("received_fname_"+i,"");
		
	}
	
	
	public String getReceivedTaskName(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("received_task_"+i,"");
		
	}
	
	
	public String getReceivedTaskFrequency(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("received_frequency_"+i,"");
		
	}
	
	
	public String getReceivedTaskPriority(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getString("received_priority_"+i,"");
		
	}
	
	/**
	 * 0 means pending and 1 means completed; an index with nothing stored also reads as 0, so it
	 * looks pending.
	 */
	public int getTaskStatus(int i){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		return localSharedPreferences.getInt("received_status_"+i,0);
		
	}
	
	
	/**
	 * Only the flag changes: the task keeps its index and its date, and it stays counted in
	 * receivedcount.
	 */
	public Boolean ComplettedTask(int i){
		localEditor.putInt("received_status_"+i, 1);
		return localEditor.commit();
	}
	
	/**
	 * The new due date is worked out from today, not from the stored date: frequency "2" adds a
	 * week, "3" adds a month, and any other value stores today's date unchanged.
	 */
	public Boolean UpdateDate(int i){
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		
		int d = now.monthDay;
		int m = now.month;
		int y = now.year;
		
		// matches needs the whole string to equal "2"; a value such as " 2" falls through to the
		// other branches.
		if(getReceivedTaskFrequency(i).matches("2")){
			//update for weekly
			// Day 31 counts as day 30, so it moves on to day 7 of the next month.
			if(d==31){
				d=30;
			}
			
			// Example: today 10 gives day 17 in the same month. Today 26 gives 7-(30-26)=3 in the
			// next month. Today 24 gives day 1 in the next month.
			if(d<24){
				d=d+7;
			}else{
				d=7-(30-d);
				// From month 11 on, the month is set to 0 (January) and the year goes up by one.
				if(m<11){
					m++;
				}else{
					m=0;
					y++;
				}
			}
			
		}else if(getReceivedTaskFrequency(i).matches("3")){
			//update for monthly
			if(m<11){
				// Monthly keeps the day and moves the month on by one. For example, day 15 in
				// month 11 becomes day 15 in month 0 of the next year.
				m++;
			}else{
				m=0;
				y++;
			}
			
		}
		
		// All three values are written even when neither branch ran, so the due date becomes
		// today.
		localEditor.putInt("received_date_"+i, d);
		localEditor.putInt("received_month_"+i, m);
		localEditor.putInt("received_year_"+i, y);
		return localEditor.commit();
		
	}
	
	public Boolean deleteSentTask(int tar_id){
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		// The count is read before anything is removed, so it still includes the task being
		// deleted.
		int total=localSharedPreferences.getInt("sentcount",0);
		
		localEditor.remove("sent_to_"+tar_id);
		localEditor.remove("sent_task_"+tar_id);
		localEditor.remove("sent_frequency_"+tar_id);
		localEditor.remove("sent_priority_"+tar_id);
		localEditor.remove("sent_duedate_"+tar_id);
		localEditor.commit();

		int dg=tar_id+1;
		
		// shift the following tasks down by one
		for(int i=dg;i<=total;i++){
			String to = localSharedPreferences.getString("sent_to_"+i,"");
			String task = localSharedPreferences.getString("sent_task_"+i,"");
			String frequency = localSharedPreferences.getString("sent_frequency_"+i,"");
			String priority = localSharedPreferences.getString("sent_priority_"+i,"");
			String duedate = localSharedPreferences.getString("sent_duedate_"+i,"");
			
			// Example: total 3, delete 2: the group at 3 is copied into 2. The keys at 3 stay
			// behind, beyond the new count of 2, and the next add overwrites them.
			int kd=i-1;			
			
			localEditor.putString("sent_to_"+kd, to);
			localEditor.putString("sent_task_"+kd, task);
			localEditor.putString("sent_frequency_"+kd, frequency);
			localEditor.putString("sent_priority_"+kd, priority);
			localEditor.putString("sent_duedate_"+kd, duedate);
			localEditor.commit();
			
		}
		
		// Lowering the counter is what hides the old last slot from the getters and from the next
		// add.
		total--;
		localEditor.putInt("sentcount",total);
		return localEditor.commit();
	}


	public Boolean deleteReceivedTask(int tar_id){
		
		SharedPreferences localSharedPreferences=ctx.getSharedPreferences("user_login_data",ctx.MODE_PRIVATE);
		// Works like deleteSentTask, but moves all nine received fields, including the date and
		// the completion flag.
		int total=localSharedPreferences.getInt("receivedcount",0);
		
		localEditor.remove("received_from_"+tar_id);
		localEditor.remove("received_task_"+tar_id);
		localEditor.remove("received_frequency_"+tar_id);
		localEditor.remove("received_priority_"+tar_id);
		localEditor.remove("received_fname_"+tar_id);
		localEditor.remove("received_date_"+tar_id);
		localEditor.remove("received_month_"+tar_id);
		localEditor.remove("received_year_"+tar_id);
		localEditor.remove("received_status_"+tar_id);
		localEditor.commit();

		int dg=tar_id+1;
		
		// shift the following tasks down by one
		for(int i=dg;i<=total;i++){
			String from = localSharedPreferences.getString("received_from_"+i,"");
			String task = localSharedPreferences.getString("received_task_"+i,"");
			String frequency = localSharedPreferences.getString("received_frequency_"+i,"");
			String priority = localSharedPreferences.getString("received_priority_"+i,"");
			String fname = localSharedPreferences.getString("received_fname_"+i,"");
			int r_day = localSharedPreferences.getInt("received_date_"+i,0);
			int r_month = localSharedPreferences.getInt("received_month_"+i,0);
			int r_year = localSharedPreferences.getInt("received_year_"+i,0);
			// The flag is copied along with the task, so a completed task stays completed after it
			// moves down.
			int tstatus = localSharedPreferences.getInt("received_status_"+i,0);
			
			int kd=i-1;			
			
			localEditor.putString("received_from_"+kd, from);
			localEditor.putString("received_task_"+kd, task);
			localEditor.putString("received_frequency_"+kd, frequency);
			localEditor.putString("received_priority_"+kd, priority);
			localEditor.putString("received_fname_"+kd, fname);
			localEditor.putInt("received_date_"+kd, r_day);
			localEditor.putInt("received_month_"+kd, r_month);
			localEditor.putInt("received_year_"+kd, r_year);
			localEditor.putInt("received_status_"+kd, tstatus);
			localEditor.commit();
			
		}
		
		total--;
		localEditor.putInt("receivedcount",total);
		// Only the result of this final commit is returned; the results of the earlier commits are
		// not checked.
		return localEditor.commit();
	}

	
	
}
