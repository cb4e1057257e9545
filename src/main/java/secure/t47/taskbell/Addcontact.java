/*
 * Screen for adding a contact by name and email. Once both fields are filled and the email matches
 * the pattern, it posts the email to a server check and shows a non-cancelable progress dialog
 * while waiting. A response_code of 1 saves the pair through Contact and closes the screen. A code
 * of 0 opens an alert that offers to send an invitation email. A connection error dismisses the
 * dialog and shows the error text as a toast.
 */
package secure.t47.taskbell;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

public class Addcontact extends ActionBarActivity implements View.OnClickListener {
	EditText nameField, emailField;
	Button submitButton;
	Dialog mDialog;
	Contact contact;
	Boolean hasError = false;
	SecretResponse secretResponse;
	SecretBox secretBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcontact);
		this.setTitle("Add Contact");
		secretBox = new SecretBox();
		this.getActionBar().setSubtitle(
				"Make sure the user must registered to Taskbell ");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.idcont);
		bar.setDisplayUseLogoEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9F7504")));
		nameField = (EditText) findViewById(R.id.editText1);
		emailField = (EditText) findViewById(R.id.editText2);
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog);
		// Not cancelable, so the dialog closes only through the dismiss calls in onStop or
		// onError.
		mDialog.setCancelable(false);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		submitButton = (Button) findViewById(R.id.button1);
		submitButton.setOnClickListener(this);
		contact = new Contact(this);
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

	@Override
	public void onClick(View arg0) {
		if (nameField.getText().length() > 0
				&& emailField.getText().length() > 0) {
			if (emailField
					.getText()
					.toString()
					.matches(
							"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
				emailcheck(emailField.getText().toString());
			} else {
				Toast.makeText(getApplicationContext(), "Enter a valid Email id",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Enter all the fields", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void emailcheck(String email) {
		UserConnection uc = new UserConnection(1);
		// Sends the current field text, which is the same value onClick passed in as email.
		uc.setupValues("email", emailField.getText().toString());
		uc.setConnectionStatusChanged(new ConnectionStatusListener() {

			@Override
			public void onStart(String result) {
				mDialog.show();
			}

			@Override
			public void onStop(String result) {
				mDialog.dismiss();
				// The response body goes to secretBox, and only its response_code entry decides
				// what happens next.
				secretResponse = secretBox.CreateResponse(result);
				String val = secretResponse.ExtractData("response_code");
				// matches needs the whole string to equal the pattern. Any code other than 1 or 0
				// leaves the screen open with no message.
				if (val.matches("1")) {
					if (contact.addContact(nameField.getText().toString(),
							emailField.getText().toString())) {
						finish();
					}
				} else if (val.matches("0")) {
					AlertShow("Email can't be added to contact because given email is not registered to Taskbell but you can Invite them to taskbell by pressing invite button.");
				}
			}

			@Override
			public void onError(String result) {
				mDialog.dismiss();
				hasError = true;
				Toast.makeText(Addcontact.this, result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgressUpdate(int position) {

			}
		});
		uc.startConnection("https://reminders.example/tb/email-test.php");
	}

	public void AlertShow(String msg) {
		// setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getTitle());
		builder.setMessage(msg);

		// add a button
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Builds a send-mail intent addressed to the entered email, with the entered name in the
		// greeting, and offers it through a chooser.
		builder.setNeutralButton("Invite them", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String[] TO = { emailField.getText().toString() };
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Invitation to Download Taskbell");
				emailIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Hi "
										+ nameField.getText().toString()
										+ ", "
										+ "\nI am using Taskbell try this and stay reminded with your homework, tests, projects, group presentations and keep group members reminded as well with Taskbell.\nTo Download please visit http://reminders.example/download.html");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				dialog.dismiss();
			}
		});
		// create and show the alert dialog
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
