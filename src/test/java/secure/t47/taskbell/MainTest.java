/*
 * Drives Main and Sendtask as a user would, against a WebService started before each test with one
 * account registered. The tests cover sign-in with a wrong and a right password, sending tasks
 * either typed in or picked from contacts, and deleting or opening rows in Main's lists. Requests
 * run on real threads, so each step waits with App.await or alertAfter before it asserts. Results
 * are then read back through Tasksession, Task and Contact, and what the server holds is fetched
 * with App.post.
 */
package secure.t47.taskbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static secure.t47.taskbell.App.account;
import static secure.t47.taskbell.App.alertAfter;
import static secure.t47.taskbell.App.await;
import static secure.t47.taskbell.App.open;
import static secure.t47.taskbell.App.post;
import static secure.t47.taskbell.App.signIn;
import static secure.t47.taskbell.App.text;
import static secure.t47.taskbell.App.touch;
import static secure.t47.taskbell.App.type;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WebService;

/** Signing in at Main, sending a task, the lists. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	Application app = RuntimeEnvironment.getApplication();
	Tasksession session = new Tasksession(app);

	@Before
	public void startService() throws Exception {
		WebService.start();
		account("ann@mail.example", "Ann");
	}

	@Test
	public void signInKeepsSessionStartsServicesAndShowsLists() throws Exception {
		// A wrong password shows the alert and leaves the session inactive.
		signIn("ann@mail.example", "wrong-password");
		assertEquals("Wrong email or password", shadowOf(alertAfter(null)).getMessage().toString());
		assertFalse(session.isActive());

		Main main = signIn("ann@mail.example", "secret123");
		// Login finishes on another thread, so the test waits for the session before reading it.
		await(session::isActive);
		assertEquals("ann@mail.example", session.get("email"));
		assertEquals("Ann", session.get("name"));
		// The stored uid must equal the uid tag the server returns for the same credentials.
		assertTrue(post(WebJobsTest.LOGIN, "email", "ann@mail.example", "password", "secret123")
				.contains("<uid>" + session.get("uid") + "</uid>"));
		assertEquals(Runner.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(TaskRunner.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lists).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.signin).getVisibility());
	}

	@Test
	public void sendTaskReachesRecipientAndIsSaved() throws Exception {
		account("bob@mail.example", "Bob");
		// Fixes the clock, from which the form's default due date is derived.
		SystemClock.setCurrentTimeMillis(1907755200000L);
		signIn("ann@mail.example", "secret123");
		await(session::isActive);

		Sendtask typed = open(Sendtask.class, null);
		type(typed, R.id.editText1, "bob@mail.example");
		type(typed, R.id.editText2, "Water plants");
		((RadioButton) typed.findViewById(R.id.radio1)).setChecked(true);
		((RadioButton) typed.findViewById(R.id.radioButton1)).setChecked(true);
		// Sendtask finishes only after the send is handled, so waiting for isFinishing waits for
		// the request.
		typed.findViewById(R.id.button1).performClick();
		await(typed::isFinishing);
		Task task = new Task(app);
		assertEquals("bob@mail.example", task.getSentTaskTo(1));
		// Checking radio1 gives frequency "2" and checking radioButton1 gives priority "3".
		assertEquals("2", task.getSentTaskFrequency(1));
		assertEquals("3", task.getSentTaskPriority(1));
		assertEquals("15-6-2030", task.getSentTaskDuedate(1));

		new Contact(app).addContact("Bob", "bob@mail.example");
		Sendtask picked = open(Sendtask.class, null);
		// The image opens a contact-picking dialog, and choosing row 0 copies that contact's email
		// into the recipient field.
		picked.findViewById(R.id.imageView1).performClick();
		Dialog contacts = ShadowDialog.getLatestDialog();
		shadowOf((ListView) contacts.findViewById(R.id.listView1)).performItemClick(0);
		assertEquals("bob@mail.example", text(picked, R.id.editText1));
		type(picked, R.id.editText2, "Pay rent");
		((RadioButton) picked.findViewById(R.id.later)).setChecked(true);
		picked.findViewById(R.id.editText3).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so month 2 appears in the field as 3, giving "5-3-2031".
		date.updateDate(2031, 2, 5);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5-3-2031", text(picked, R.id.editText3));
		picked.findViewById(R.id.button1).performClick();
		await(picked::isFinishing);
		assertEquals("5-3-2031", task.getSentTaskDuedate(2));

		// Element 0 of the server's answer holds the task count and element 1 holds task_1, task_2
		// and so on; the second task keeps the picker's 0-based month "2", and with no radio
		// checked it gets frequency and priority "1".
		JSONArray held = new JSONArray(post("http://tasks.example/tb/retrieve-task.php", "email", "bob@mail.example"));
		assertEquals("2", held.getJSONObject(0).getJSONObject("task_count").getString("task_count"));
		JSONObject first = held.getJSONObject(1).getJSONObject("task_1");
		assertEquals("ann@mail.example", first.getString("sender"));
		assertEquals("Ann", first.getString("sender_name"));
		assertEquals("Water plants", first.getString("task"));
		assertEquals("2", first.getString("frequency"));
		assertEquals("3", first.getString("priority"));
		JSONObject second = held.getJSONObject(1).getJSONObject("task_2");
		assertEquals("5 2 2031 1 1", second.getString("day") + " " + second.getString("month") + " "
				+ second.getString("year") + " " + second.getString("frequency") + " " + second.getString("priority"));

		Sendtask unknown = open(Sendtask.class, null);
		// Kept so that alertAfter waits for a dialog newer than any earlier one.
		AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		unknown.findViewById(R.id.editText1).requestFocus();
		type(unknown, R.id.editText1, "zed@mail.example");
		unknown.findViewById(R.id.editText2).requestFocus();
		// Moving focus off the recipient field checks the address with the server, and an unknown
		// address raises this alert.
		assertTrue(shadowOf(alertAfter(before)).getMessage().toString().startsWith("Email not registered to taskbell"));
	}

	/**
	 * The tall h800dp screen lets every row be laid out, so getChildAt finds the rows the touches
	 * aim at.
	 */
	@Test
	@Config(qualifiers = "h800dp")
	public void listsDeleteOnSwipeAndOpenOnTap() throws Exception {
		Task task = new Task(app);
		// Fixtures are stored before sign-in, and show reads them once the session is active.
		task.AddReceivedTask("bob@mail.example", "Bob", "Read", "1", "1", 1, 0, 2030);
		task.AddReceivedTask("cy@mail.example", "Cy", "Run", "2", "2", 1, 0, 2030);
		task.AddSentTask("bob@mail.example", "Call", "1", "1", "1-1-2030");
		task.AddSentTask("cy@mail.example", "Cook", "3", "3", "2-1-2030");
		Contact contact = new Contact(app);
		contact.addContact("Bob", "bob@mail.example");
		contact.addContact("Cy", "cy@mail.example");
		Main main = signIn("ann@mail.example", "secret123");
		await(session::isActive);
		ListView received = main.findViewById(R.id.listView1);
		ListView sent = main.findViewById(R.id.listView2);
		ListView contacts = main.findViewById(R.id.listView3);
		assertEquals(2, received.getAdapter().getCount());

		// A 200-pixel right-to-left swipe deletes slot 1, and the remaining task moves up to slot
		// 1.
		touch(received, 0, 200);
		assertEquals(1, task.getReceivedTaskCount());
		assertEquals("cy@mail.example", task.getReceivedTaskFrom(1));
		assertEquals(1, received.getAdapter().getCount());
		// Row 1 of the sent list is slot 2, so the first sent task remains.
		touch(sent, 1, 200);
		assertEquals(1, task.getSentTaskCount());
		assertEquals("bob@mail.example", task.getSentTaskTo(1));
		touch(contacts, 0, 200);
		assertEquals(1, contact.getContactCount());
		assertEquals("Cy", contact.getContactName(1));

		// A tap with no movement opens Detail for received slot 1.
		touch(received, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("what", -1));
		assertEquals(1, detail.getIntExtra("id", -1));
		touch(sent, 0, 0);
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("what", -1));
		touch(contacts, 0, 0);
		// Feeding the contact tap's intent to Sendtask shows that the recipient field is filled
		// from the contact.
		Sendtask send = open(Sendtask.class, shadowOf(main).getNextStartedActivity());
		assertEquals("cy@mail.example", text(send, R.id.editText1));
	}
}
