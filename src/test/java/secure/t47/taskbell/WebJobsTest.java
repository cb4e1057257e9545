package secure.t47.taskbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static secure.t47.taskbell.App.account;
import static secure.t47.taskbell.App.alertAfter;
import static secure.t47.taskbell.App.await;
import static secure.t47.taskbell.App.open;
import static secure.t47.taskbell.App.post;
import static secure.t47.taskbell.App.register;
import static secure.t47.taskbell.App.type;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.WebService;

/** Registering and adding a contact, against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	static final String LOGIN = "https://tasks.example/tb/login.php";
	WebService service;

	@Before
	public void startService() throws Exception {
		// start opens the sockets only once per JVM but clears accounts, tasks, outbox and the
		// plain-http log on every call, so no test sees another test's data.
		service = WebService.start();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void registerCreatesAccountOnce() throws Exception {
		register("ann@mail.example", "secret123", "secret123");
		AlertDialog first = alertAfter(null);
		assertTrue(message(first).startsWith("Congratulations!!!"));
		assertTrue(post(LOGIN, "email", "ann@mail.example", "password", "secret123")
				.startsWith("<response_code>1</response_code>"));
		// The same email a second time makes register.php answer "0" and leaves the first password
		// in place, and the app shows that as the message checked below.
		register("ann@mail.example", "other1234", "other1234");
		assertEquals("Email already used.", message(alertAfter(first)));
	}

	Registerringscoop ringscoop(String email, String password) {
		Registerringscoop screen = open(Registerringscoop.class, null);
		type(screen, R.id.editText1, email);
		type(screen, R.id.editText2, password);
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		screen.findViewById(R.id.button1).performClick();
		return screen;
	}

	@Test
	public void ringscoopLoginRegistersWithNewPassword() throws Exception {
		ringscoop("rita@ringscoop.example", "ringpass1");
		AlertDialog create = alertAfter(null);
		assertEquals("Create password for taskbell", shadowOf(create).getTitle().toString());
		((EditText) create.findViewById(R.id.editText1)).setText("taskpass9");
		((EditText) create.findViewById(R.id.editText2)).setText("taskpass9");
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(message(alertAfter(create)).startsWith("Congratulations!!!"));
		// The login answer ends with the stored name, so this proves that the account was created
		// under the newly chosen password and with a name attached.
		assertTrue(post(LOGIN, "email", "rita@ringscoop.example", "password", "taskpass9")
				.endsWith("<name>Rita Ring</name>"));

		ringscoop("nobody@ringscoop.example", "ringpass1");
		assertEquals("Invalid User", message(alertAfter(ShadowAlertDialog.getLatestAlertDialog())));
	}

	@Test
	public void addContactStoresRegisteredEmailAndInvitesOthers() throws Exception {
		account("bob@mail.example", "Bob");
		Addcontact screen = open(Addcontact.class, null);
		type(screen, R.id.editText1, "Bob");
		type(screen, R.id.editText2, "bob@mail.example");
		screen.findViewById(R.id.button1).performClick();
		// Waits until the screen is finishing before reading the stored contacts back.
		await(screen::isFinishing);
		Contact contact = new Contact(screen);
		assertEquals(1, contact.getContactCount());
		assertEquals("Bob", contact.getContactName(1));
		assertEquals("bob@mail.example", contact.getContactEmail(1));

		Addcontact other = open(Addcontact.class, null);
		type(other, R.id.editText1, "Cy");
		type(other, R.id.editText2, "cy@mail.example");
		other.findViewById(R.id.button1).performClick();
		AlertDialog invite = alertAfter(null);
		invite.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs the queued main-thread work so that the neutral button's handler has started its
		// chooser before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "cy@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The count is still one, because an address with no account is offered an email invite
		// instead of being stored.
		assertEquals(1, contact.getContactCount());
		// plain records the path of each request that came over plain http, so an empty list means
		// every request from these screens used https.
		assertEquals(List.of(), service.plain);
	}
}
