/*
 * Exercises Runner, TaskRunner and the boot and connectivity broadcasts against a WebService
 * started before each test, whose outbox records each mail the app asks it to send. Each service
 * is built with Robolectric, its timer is cancelled and its scan is triggered by hand through
 * process(0) or scanTask.run(), so dialogs appear only when a test asks for them. Tests move time
 * with SystemClock and idle the main looper to release queued dialogs. Sessions and tasks are
 * written through Tasksession and Task on the test application, the same context the services are
 * built with.
 */
package secure.t47.taskbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static secure.t47.taskbell.App.account;
import static secure.t47.taskbell.App.alertAfter;
import static secure.t47.taskbell.App.await;
import static secure.t47.taskbell.App.post;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.WebService;

/** The services and receivers, against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	Application app = RuntimeEnvironment.getApplication();
	Tasksession session = new Tasksession(app);
	Task task = new Task(app);
	WebService service;
	List<Map<String, String>> outbox;

	@Before
	public void startService() throws Exception {
		service = WebService.start();
		outbox = service.outbox;
		// Registers media info for the app's raw tone resource with ShadowMediaPlayer, which a
		// player on that source needs under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.tone), new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Signs in directly with the shared test password and returns the uid tag of the answer.
	 */
	static String uid(String email) throws Exception {
		return new SecretBox().CreateResponse(post(WebJobsTest.LOGIN, "email", email, "password", "secret123"))
				.ExtractData("uid");
	}

	/**
	 * The sender is identified only by the uid sent as api_key, and the recipient is always the
	 * first account.
	 */
	static void sendTask(String uid, String what) throws Exception {
		post("https://tasks.example/tb/create-task.php", "task", what, "toemail", "ann@mail.example", "freq",
				"2", "prio", "3", "day", "5", "month", "2", "year", "2031", "api_key", uid);
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A second start leaves one scan task, and destroy stops the timer. */
	static void restartThenDestroy(ServiceController<?> service, TimerTask first, Timer timer) {
		// TimerTask.cancel returns false once a task has already been cancelled, and
		// Timer.schedule throws IllegalStateException on a cancelled timer, so together these
		// prove that the first scan task and the timer are both stopped.
		service.startCommand(0, 2).destroy();
		assertFalse(first.cancel());
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
	}

	/**
	 * Waits until the outbox holds exactly count mails, then returns the latest one; count is
	 * 1-based.
	 */
	Map<String, String> mail(int count) throws Exception {
		await(() -> outbox.size() == count);
		return outbox.get(count - 1);
	}

	@Test
	public void runnerAlertsNewTaskAcceptOrReject() throws Exception {
		account("ann@mail.example", "Ann");
		account("bob@mail.example", "Bob");
		session.createSession("ann@mail.example", "Ann", uid("ann@mail.example"));
		String bob = uid("bob@mail.example");
		sendTask(bob, "Water plants");
		Runner runner = Robolectric.buildService(Runner.class).create().startCommand(0, 1).get();
		// Cancelling the service's own timer leaves process(0) as the only trigger, so dialogs
		// appear in a known order.
		runner.timer.cancel();
		runner.process(0);
		AlertDialog accept = alertAfter(null);
		assertEquals("New Task received from Bob", shadowOf(accept).getTitle().toString());
		// Accepting stores the task locally, broadcasts a badge count of 1 and mails the sender an
		// acceptance.
		accept.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, task.getReceivedTaskCount());
		assertEquals("bob@mail.example Bob Water plants 2 3 5/2/2031", task.getReceivedTaskFrom(1) + " "
				+ task.getReceivedTaskFname(1) + " " + task.getReceivedTaskName(1) + " "
				+ task.getReceivedTaskFrequency(1) + " " + task.getReceivedTaskPriority(1) + " "
				+ task.getReceivedTaskDate(1) + "/" + task.getReceivedTaskMonth(1) + "/" + task.getReceivedTaskYear(1));
		// The badge update must be the last broadcast sent.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent badge = broadcasts.get(broadcasts.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(1, badge.getIntExtra("badge_count", 0));
		assertEquals(Main.class.getName(), badge.getStringExtra("badge_count_class_name"));
		Map<String, String> accepted = mail(1);
		assertEquals("bob@mail.example", accepted.get("to"));
		assertEquals("Bob", accepted.get("name"));
		assertEquals("Task accepted by Ann", accepted.get("subject"));

		// Three tasks arrive for a single scan, but only one new dialog shows at first (two shown
		// in all); the other two appear as the looper is advanced two seconds at a time.
		sendTask(bob, "Cut grass");
		sendTask(bob, "Feed cat");
		sendTask(bob, "Mow lawn");
		runner.process(0);
		AlertDialog reject = alertAfter(accept);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Rejecting mails the sender and stores nothing, so the received count stays at 1.
		reject.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Task rejected by Ann", mail(2).get("subject"));
		assertEquals(1, task.getReceivedTaskCount());
		idle(2);
		assertEquals("Task : Feed cat", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		idle(2);
		assertEquals("Task : Mow lawn", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(List.of(), service.plain);

		ServiceController<Runner> again = Robolectric.buildService(Runner.class).create().startCommand(0, 1);
		restartThenDestroy(again, again.get().scanTask, again.get().timer);
	}

	TaskRunner scan() {
		TaskRunner runner = Robolectric.buildService(TaskRunner.class).create().startCommand(0, 1).get();
		runner.timer.cancel();
		runner.scanTask.run();
		shadowOf(Looper.getMainLooper()).idle();
		return runner;
	}

	@Test
	public void taskRunnerRemindsOfOverdueTasks() throws Exception {
		// Pins the clock so each stored due date is compared against a known day.
		SystemClock.setCurrentTimeMillis(1924689600000L); // 2030-12-28, noon UTC
		session.createSession("ann@mail.example", "Ann", "100");
		// Frequency "1" is a one-off task; its due date lies well before the clock, while the
		// second task's date is still ahead.
		task.AddReceivedTask("bob@mail.example", "Bob", "Read", "1", "1", 10, 11, 2029);
		task.AddReceivedTask("cy@mail.example", "Cy", "Run", "1", "1", 30, 11, 2030);
		// Only the overdue one-off task prompts at this point.
		scan();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog once = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Is this task over?\nRead", shadowOf(once).getMessage().toString());
		// Confirming marks slot 1 with status 1 and mails the sender.
		once.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Map<String, String> completed = mail(1);
		assertEquals(1, task.getTaskStatus(1));
		assertEquals("bob@mail.example", completed.get("to"));
		assertEquals("Task completed by Ann", completed.get("subject"));

		// Both tasks are overdue and have frequencies other than "1"; the scan shows one prompt at
		// once and the other after the two-second idle.
		task.AddReceivedTask("dan@mail.example", "Dan", "Swim", "2", "1", 20, 11, 2030);
		task.AddReceivedTask("eve@mail.example", "Eve", "Pay", "3", "1", 1, 11, 2030);
		scan();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		idle(2);
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(3, shown.size());
		for (int i = 1; i <= 2; i++) {
			((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Each confirmation mails the sender, so the outbox reaches three.
		assertEquals("Task completed by Ann", mail(3).get("subject"));
		// Repeating tasks are not marked done: their status stays 0 and their due date moves past
		// the clock; slots 3 and 4 follow insertion order.
		assertEquals("5/0/2031 0", task.getReceivedTaskDate(3) + "/" + task.getReceivedTaskMonth(3) + "/"
				+ task.getReceivedTaskYear(3) + " " + task.getTaskStatus(3));
		assertEquals("28/0/2031 0", task.getReceivedTaskDate(4) + "/" + task.getReceivedTaskMonth(4) + "/"
				+ task.getReceivedTaskYear(4) + " " + task.getTaskStatus(4));

		// Moving the clock past the second one-off task's date makes it the fourth prompt.
		SystemClock.setCurrentTimeMillis(1925208000000L); // 2031-01-03: Run, due 2030-12-30, is overdue
		scan();
		assertEquals(4, ShadowDialog.getShownDialogs().size());
		assertEquals("Is this task over?\nRun", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		SystemClock.setCurrentTimeMillis(1927627200000L); // 2031-01-31: a week on is 7 February
		// The result is a week after the current clock, not after the stored date, so UpdateDate
		// counts from now.
		task.UpdateDate(3);
		assertEquals("7/1/2031", task.getReceivedTaskDate(3) + "/" + task.getReceivedTaskMonth(3) + "/"
				+ task.getReceivedTaskYear(3));

		ServiceController<TaskRunner> again = Robolectric.buildService(TaskRunner.class).create().startCommand(0, 1);
		restartThenDestroy(again, again.get().scanTask, again.get().timer);
	}

	/**
	 * Without a session the boot broadcast starts nothing; with one it starts Runner and then
	 * TaskRunner, in that order.
	 */
	@Test
	public void bootStartsBothServicesOnlyWhenSignedIn() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		session.createSession("ann@mail.example", "Ann", "100");
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Runner.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(TaskRunner.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * With a session, a connectivity change starts Runner, and once there is no active network the
	 * same broadcast stops it.
	 */
	@Test
	public void networkChangeStartsOrStopsRunner() {
		session.createSession("ann@mail.example", "Ann", "100");
		Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Runner.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Runner.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
