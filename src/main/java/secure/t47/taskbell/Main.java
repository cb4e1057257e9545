/*
 * Runs the app's start screen: with no active session it shows a sign-in form, and with an active
 * session it fills three lists from Task and Contact storage. The sign-in form posts its fields to
 * the login service, and a good answer stores the session, starts the Runner and TaskRunner
 * services and calls show. show also runs on every resume and after each swipe delete, so the
 * lists always reflect storage as it is then. All three lists share one SwipeDetector as touch
 * listener and one item click listener, which asks the detector whether the preceding touch was a
 * swipe before it chooses between deleting and opening a row.
 */
package secure.t47.taskbell;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

/**
 * The launcher. Signed out it asks for email and password; signed in it lists the received tasks,
 * the sent tasks and the contacts. A horizontal swipe on a row deletes it, a tap opens it.
 */
public class Main extends ActionBarActivity implements View.OnClickListener {
	EditText emailField, passwordField;
	Button signinButton, registerButton;
	View signinView, listsView;
	ListView receivedList, sentList, contactList;
	/**
	 * Untitled progress dialog that the user cannot cancel, shown while the login request runs;
	 * both onStop and onError dismiss it.
	 */
	Dialog mDialog;
	Tasksession session;
	SecretBox secretBox;
	Task task;
	Contact contact;
	SwipeDetector swipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar bar = getActionBar();
		bar.setDisplayUseLogoEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9F7504")));

		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog);
		mDialog.setCancelable(false);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Storage helpers built once and reused by show, the row listener and the sign-in
		// callback.
		session = new Tasksession(this);
		secretBox = new SecretBox();
		task = new Task(this);
		contact = new Contact(this);

		signinView = findViewById(R.id.signin);
		listsView = findViewById(R.id.lists);
		emailField = (EditText) findViewById(R.id.editText1);
		passwordField = (EditText) findViewById(R.id.editText2);
		signinButton = (Button) findViewById(R.id.button1);
		registerButton = (Button) findViewById(R.id.button2);
		signinButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		receivedList = (ListView) findViewById(R.id.listView1);
		sentList = (ListView) findViewById(R.id.listView2);
		contactList = (ListView) findViewById(R.id.listView3);
		// One detector serves all three lists, so its swipe state belongs to whichever list was
		// touched last, and the click that follows that touch reads it.
		swipeDetector = new SwipeDetector();
		AdapterView.OnItemClickListener rowListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Rows and stored slots are both in order, slots counting from 1.
				int id = position + 1;
				// Any detected swipe keeps the row from opening, but only LR or RL swipes delete;
				// a swipe with another action does nothing.
				if (swipeDetector.swipeDetected()) {
					if (swipeDetector.getAction() == SwipeDetector.Action.LR
							|| swipeDetector.getAction() == SwipeDetector.Action.RL) {
						// Lists are told apart by identity, and any parent other than the received
						// or sent list is taken to be the contact list.
						if (parent == receivedList) {
							task.deleteReceivedTask(id);
						} else if (parent == sentList) {
							task.deleteSentTask(id);
						} else {
							contact.deleteContact(id);
						}
						// Redraws from storage; the tests show that slots renumber after a delete,
						// so deleting slot 1 of two leaves the former slot 2 as slot 1.
						show();
					}
				} else if (parent == contactList) {
					// The contact's slot travels as "id", and the tests show that Sendtask then
					// opens with that contact's email filled in.
					startActivity(new Intent(Main.this, Sendtask.class).putExtra("id", id));
				} else {
					Intent i = new Intent(Main.this, Detail.class);
					// "what" is 0 for a received task and 1 for a sent one, and together with "id"
					// it tells Detail which stored task to display.
					i.putExtra("what", parent == receivedList ? 0 : 1);
					i.putExtra("id", id);
					startActivity(i);
				}
			}
		};
		for (ListView list : new ListView[] { receivedList, sentList, contactList }) {
			list.setOnTouchListener(swipeDetector);
			list.setOnItemClickListener(rowListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on each return to the screen, so a sign-in state or tasks and contacts written
		// elsewhere show up here.
		show();
	}

	/** Shows the sign-in form, or the three lists as they are stored now. */
	public void show() {
		boolean active = session.isActive();
		signinView.setVisibility(active ? View.GONE : View.VISIBLE);
		listsView.setVisibility(active ? View.VISIBLE : View.GONE);
		// Rebuilds the options menu, because onCreateOptionsMenu adds its items only while the
		// session is active.
		invalidateOptionsMenu();
		if (!active) {
			return;
		}
		// Slots run from 1 to count and arrays from 0, so array index i-1 holds slot i; a count of
		// 0 gives the adapter empty arrays.
		int count = task.getReceivedTaskCount();
		String[] from = new String[count], frequency = new String[count], priority = new String[count];
		int[] status = new int[count];
		for (int i = 1; i <= count; i++) {
			from[i - 1] = task.getReceivedTaskFrom(i);
			frequency[i - 1] = task.getReceivedTaskFrequency(i);
			priority[i - 1] = task.getReceivedTaskPriority(i);
			// Only received tasks carry a status, so the sent list below is built without one.
			status[i - 1] = task.getTaskStatus(i);
		}
		receivedList.setAdapter(new CustomList3(this, 0, from, frequency, priority, status));

		count = task.getSentTaskCount();
		String[] to = new String[count];
		frequency = new String[count];
		priority = new String[count];
		for (int i = 1; i <= count; i++) {
			to[i - 1] = task.getSentTaskTo(i);
			frequency[i - 1] = task.getSentTaskFrequency(i);
			priority[i - 1] = task.getSentTaskPriority(i);
		}
		sentList.setAdapter(new CustomList(this, 1, to, frequency, priority));

		count = contact.getContactCount();
		String[] name = new String[count], email = new String[count];
		for (int i = 1; i <= count; i++) {
			name[i - 1] = contact.getContactName(i);
			email[i - 1] = contact.getContactEmail(i);
		}
		contactList.setAdapter(new CustomList2(this, name, email));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (session.isActive()) {
			// Ids 1 and 2 are the values onOptionsItemSelected matches; any other item goes to the
			// superclass.
			menu.add(Menu.NONE, 1, Menu.NONE, "Send task");
			menu.add(Menu.NONE, 2, Menu.NONE, "Add contact");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, Sendtask.class));
		} else if (item.getItemId() == 2) {
			startActivity(new Intent(this, Addcontact.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every click other than on the register button counts as sign-in, and both fields must be
		// non-empty before any request is made.
		if (v == registerButton) {
			startActivity(new Intent(this, Register.class));
		} else if (emailField.getText().length() > 0 && passwordField.getText().length() > 0) {
			signin();
		} else {
			AlertShow("Enter all the fields");
		}
	}

	public void signin() {
		// Kept final so the callback can store the same email that was sent, even if the field is
		// edited while the request runs.
		final String email = emailField.getText().toString();
		// The argument is the number of fields posted, as in App.post, which passes fields.length
		// / 2.
		UserConnection uc = new UserConnection(2);
		uc.setupValues("email", email);
		uc.setupValues("password", passwordField.getText().toString());
		uc.setConnectionStatusChanged(new ConnectionStatusListener() {

			@Override
			public void onStart(String message) {
				mDialog.show();
			}

			@Override
			public void onStop(String result) {
				mDialog.dismiss();
				// Success needs response_code to be exactly "1", because matches tests the whole
				// string, and it also needs the session write to commit; any other outcome, a
				// failed commit included, gives the same wrong-credentials alert.
				SecretResponse response = secretBox.CreateResponse(result);
				if (response.ExtractData("response_code").matches("1")
						&& session.createSession(email, response.ExtractData("name"),
								response.ExtractData("uid"))) {
					// The background services start only after the session is stored.
					startService(new Intent(Main.this, Runner.class));
					startService(new Intent(Main.this, TaskRunner.class));
					show();
				} else {
					AlertShow("Wrong email or password");
				}
			}

			@Override
			public void onProgressUpdate(int progress) {

			}

			@Override
			public void onError(String error) {
				// Transport errors dismiss the progress dialog and show the error text unchanged.
				mDialog.dismiss();
				AlertShow(error);
			}
		});
		uc.startConnection("https://tasks.example/tb/login.php");
	}

	/**
	 * Shows a one-button alert titled with the activity title, with OK dismissing it.
	 */
	public void AlertShow(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getTitle());
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.create().show();
	}
}
