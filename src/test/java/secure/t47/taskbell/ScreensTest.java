/*
 * Checks the input validation of Register, Addcontact and Sendtask, and what Detail displays for a
 * stored task. Each bad input must produce its own message, as an alert or a toast, and leave
 * nothing stored or no progress dialog showing.
 */
package secure.t47.taskbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static secure.t47.taskbell.App.alert;
import static secure.t47.taskbell.App.open;
import static secure.t47.taskbell.App.register;
import static secure.t47.taskbell.App.text;
import static secure.t47.taskbell.App.type;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens' own checks and Detail: what needs no server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void registerChecksEachFieldBeforeSending() throws Exception {
		// Each case fails a different check: an empty email, an email with no domain, a
		// five-character password, and a confirmation that does not match; the register helper
		// fills in the other fields.
		String[][] cases = { { "", "secret123", "secret123", "Enter all the fields" },
				{ "ann@", "secret123", "secret123", "Enter a valid email" },
				{ "ann@mail.example", "short", "short", "Password length must be 8" },
				{ "ann@mail.example", "secret123", "secret124", "Your password don't match" } };
		for (String[] c : cases) {
			Register screen = register(c[0], c[1], c[2]);
			assertEquals(c[3], alert());
			// The progress dialog never showing means validation stopped before any request was
			// made.
			assertFalse(screen.mDialog.isShowing());
		}
	}

	@Test
	public void addContactToastsOnEmptyFieldAndBadEmail() {
		// A name with no email gives the empty-field toast, then a malformed email gives the email
		// toast, and neither stores a contact.
		Addcontact screen = open(Addcontact.class, null);
		type(screen, R.id.editText1, "Ann");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("Enter all the fields", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText2, "not-an-email");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("Enter a valid Email id", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new Contact(screen).getContactCount());
	}

	@Test
	public void sendTaskAlertsOnBlankField() throws Exception {
		// Only the task text is typed, so the blank recipient stops the send and nothing is
		// stored.
		Sendtask screen = open(Sendtask.class, null);
		type(screen, R.id.editText2, "Buy milk");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("Task can't be sent due to following error:\n One of the Text-field is blank.", alert());
		assertEquals(0, new Task(screen).getSentTaskCount());
	}

	@Test
	public void detailShowsReceivedAndSentTask() {
		Task task = new Task(org.robolectric.RuntimeEnvironment.getApplication());
		// The received task's month 2 appears as 3 in Detail, frequency "1" reads "Once", priority
		// "3" reads "High" and a new task is "Pending"; for the sent task, "2" reads "weekly" and
		// "Medium", its due date string is shown as stored, and the status view is hidden.
		task.AddReceivedTask("bob@mail.example", "Bob", "Read book", "1", "3", 5, 2, 2030);
		task.AddSentTask("cy@mail.example", "Call", "2", "2", "9-4-2031");
		Detail received = open(Detail.class, new Intent().putExtra("what", 0).putExtra("id", 1));
		assertEquals("From email", text(received, R.id.textView6));
		assertEquals("bob@mail.example(Bob)", text(received, R.id.textView1));
		assertEquals("Read book", text(received, R.id.textView2));
		assertEquals("Once", text(received, R.id.textView3));
		assertEquals("High", text(received, R.id.textView4));
		assertEquals("Pending", text(received, R.id.textView15));
		assertEquals("5/3/2030", text(received, R.id.textView18));
		Detail sent = open(Detail.class, new Intent().putExtra("what", 1).putExtra("id", 1));
		assertEquals("cy@mail.example", text(sent, R.id.textView1));
		assertEquals("weekly", text(sent, R.id.textView3));
		assertEquals("Medium", text(sent, R.id.textView4));
		assertEquals("9-4-2031", text(sent, R.id.textView18));
		assertEquals(View.GONE, sent.findViewById(R.id.textView15).getVisibility());
	}
}
