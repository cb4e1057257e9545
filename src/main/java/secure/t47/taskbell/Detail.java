/*
 * Shows one task's details, chosen by the intent extras what and id. A what of 0, the default,
 * reads a received task from Task, and any other value reads a sent task. For received tasks,
 * once-only tasks (frequency 1) show the stored status, while weekly and monthly tasks get a
 * status computed by findStat from the stored date and today. Frequency and priority strings are
 * 1-based indexes into label arrays.
 */
package secure.t47.taskbell;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Detail extends ActionBarActivity {
	Task task;
	TextView directionView, nameView, taskNameView, frequencyView, priorityView,
			dateView, statusView, pendingLabelView, spareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		ActionBar bar = getActionBar();
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setDisplayUseLogoEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9F7504")));
		Intent i = getIntent();
		directionView = (TextView) findViewById(R.id.textView6);
		nameView = (TextView) findViewById(R.id.textView1);
		taskNameView = (TextView) findViewById(R.id.textView2);
		frequencyView = (TextView) findViewById(R.id.textView3);
		priorityView = (TextView) findViewById(R.id.textView4);
		pendingLabelView = (TextView) findViewById(R.id.textView14);
		statusView = (TextView) findViewById(R.id.textView15);
		spareView = (TextView) findViewById(R.id.textView17);
		dateView = (TextView) findViewById(R.id.textView18);
		task = new Task(this);
		String priorities[] = { "Normal", "Medium", "High" };
		String frequencies[] = { "Once", "weekly", "Monthly" };
		if (i.getIntExtra("what", 0) == 0) {
			directionView.setText("From email");
			int status = 0, d, m, y;
			// When the extra is missing, id defaults to 1.
			int id = i.getIntExtra("id", 1);
			String taskName, from, frequency, priority;
			frequency = task.getReceivedTaskFrequency(id);
			taskName = task.getReceivedTaskName(id);
			priority = task.getReceivedTaskPriority(id);
			from = task.getReceivedTaskFrom(id);
			if (frequency.matches("1")) {
				status = task.getTaskStatus(id);
			} else {
				status = findStat(id, Integer.parseInt(frequency));
			}
			d = task.getReceivedTaskDate(id);
			// The stored month is 0-based, the same base as Time.month, which findStat compares it
			// with, so one is added only for display.
			m = task.getReceivedTaskMonth(id) + 1;
			y = task.getReceivedTaskYear(id);
			int f = Integer.parseInt(frequency);
			int p = Integer.parseInt(priority);
			String stats[] = { "Pending", "Completed", "Completed for this Week",
					"Completed for this month" };
			nameView.setText(from + "(" + task.getReceivedTaskFname(id) + ")");
			taskNameView.setText(taskName);
			frequencyView.setText(frequencies[f - 1]);
			priorityView.setText(priorities[p - 1]);
			// Indexes 0 to 3 map to pending, completed, completed this week and completed this
			// month, matching the codes findStat and getTaskStatus produce.
			statusView.setText(stats[status]);
			dateView.setText(d + "/" + m + "/" + y);
		} else {
			// Sent tasks have no status, so both status views are hidden, and the due date is
			// shown exactly as stored.
			pendingLabelView.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
			directionView.setText("To email");
			int id = i.getIntExtra("id", 1);
			String taskName, to, frequency, priority, date;
			frequency = task.getSentTaskFrequency(id);
			taskName = task.getSentTaskName(id);
			priority = task.getSentTaskPriority(id);
			to = task.getSentTaskTo(id);
			date = task.getSentTaskDuedate(id);
			int f = Integer.parseInt(frequency);
			int p = Integer.parseInt(priority);
			nameView.setText(to);
			taskNameView.setText(taskName);
			frequencyView.setText(frequencies[f - 1]);
			priorityView.setText(priorities[p - 1]);
			dateView.setText(date);
		}
	}

	/**
	 * Returns 2 for a weekly task or 3 for a monthly task when the stored date counts as ahead of
	 * today under the checks below, and 0 (pending) otherwise. For example, with a weekly task and
	 * today at day 10 of month 2, a stored day 15 of month 2 in the same year gives td > d and tm
	 * >= m, so the result is 2. A stored day 5 in the same month and year gives 0.
	 */
	public int findStat(int id, int freq) {
		int stat = 0;
		Task task = new Task(this);
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		int d = today.monthDay;
		int m = today.month;
		int y = today.year;
		int td = task.getReceivedTaskDate(id);
		int tm = task.getReceivedTaskMonth(id);
		int ty = task.getReceivedTaskYear(id);
		if (freq == 2) {
			if (td > d) {
				if (tm >= m || ty > y) {
					stat = 2;
				}
			} else {
				if (tm > m || ty > y) {
					stat = 2;
				}
			}
		} else if (freq == 3) {
			// For example, with today in month 2, a stored month 3 in the same year gives 3. A
			// stored month 2 gives 3 only if the stored year is later.
			if (tm > m) {
				if (ty >= y) {
					stat = 3;
				}
			} else {
				if (ty > y) {
					stat = 3;
				}
			}
		}
		return stat;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.finish();
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
}
