/*
 * Collects sign-up details for a new Taskbell account, checks them on the device and posts them to
 * the register endpoint. onCreate wires the views, fills the country spinner with a display name
 * for every ISO country code and builds a non-cancelable progress dialog. onClick validates the
 * fields in order and only then calls process, whose listener shows that dialog while the request
 * runs and turns the server reply into an alert. A separate button opens Registerringscoop
 * instead.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Locale;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

public class Register extends ActionBarActivity implements View.OnClickListener {
	EditText emailField, passwordField, confirmField, phoneField, nameField;
	Button done;
	Spinner countrySpinner;
	Dialog mDialog;
	/**
	 * Stays empty until the spinner reports a selection, and onClick treats an empty value as a
	 * missing field.
	 */
	String country = "";
	String[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		ActionBar bar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setDisplayUseLogoEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9F7504")));

		Button shift = (Button) findViewById(R.id.button1);
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog);
		mDialog.setCancelable(false);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		shift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Register.this, Registerringscoop.class);
				startActivity(i);
			}
		});

		String[] locales = Locale.getISOCountries();
		countries = new String[locales.length];

		for (int i = 0; i < locales.length; i++) {
			// A Locale with an empty language and only a country code makes getDisplayName return
			// just the country name in the device language; for example, code DE gives Germany on
			// an English device.
			Locale l = new Locale("", locales[i]);
			countries[i] = l.getDisplayName();
		}
		Log.d("country", countries[56]);

		emailField = (EditText) findViewById(R.id.editText1);
		passwordField = (EditText) findViewById(R.id.editText2);
		confirmField = (EditText) findViewById(R.id.editText3);
		phoneField = (EditText) findViewById(R.id.editText5);
		nameField = (EditText) findViewById(R.id.editText4);
		countrySpinner = (Spinner) findViewById(R.id.spinner1);
		done = (Button) findViewById(R.id.button2);
		done.setOnClickListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,countries);
		countrySpinner.setAdapter(adapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						// position indexes the same array the adapter was built from, so it maps
						// straight back to the displayed name.
						country = countries[position];
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	public void process() {

		// The constructor argument equals the number of setupValues calls that follow, as it does
		// for every UserConnection built in these files.
		UserConnection uc = new UserConnection(5);

		uc.setupValues("email", emailField.getText().toString());
		uc.setupValues("password", passwordField.getText().toString());
		uc.setupValues("name", nameField.getText().toString());
		uc.setupValues("country", country);
		uc.setupValues("phone", phoneField.getText().toString());

		uc.setConnectionStatusChanged(new ConnectionStatusListener() {

			@Override
			public void onStart(String message) {

				mDialog.show();

			}

			@Override
			public void onStop(String result) {
				mDialog.dismiss();
				// matches needs the whole reply to be exactly 1 or 0; for any other reply the
				// dialog is dismissed and no alert is shown.
				if (result.matches("1")) {
					AlertShow("Congratulations!!! \nYou have successfully registered for Taskbell. We have sent you an email confirmation.\nPlease check your email and click the activation link to start using Taskbell. Thank you.");
				} else if (result.matches("0")) {
					AlertShow("Email already used.");
				}
			}

			@Override
			public void onProgressUpdate(int progress) {

			}

			@Override
			public void onError(String error) {

				mDialog.dismiss();
				AlertShow(error);

			}
		});
		uc.startConnection("https://tasks.example/tb/register.php");

	}

	@Override
	public void onClick(View v) {
		if (v == done) {
			String emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			// Checks run in a fixed order: empty fields, email format, password length, then
			// confirmation match. The first failure shows its alert and stops the chain.
			if (emailField.getText().length() <= 0
					|| passwordField.getText().length() <= 0
					|| confirmField.getText().length() <= 0
					|| nameField.getText().length() <= 0
					|| phoneField.getText().length() <= 0
					|| country.length() <= 0) {
				AlertShow("Enter all the fields");
			} else {
				if (emailField
						.getText()
						.toString()
						.matches(emailreg)) {
					// A length above 7 means at least 8 characters, so an 8-character password
					// passes and a 7-character one fails.
					if (passwordField.getText().length() > 7) {
						if (passwordField.getText().toString()
								.equals(confirmField.getText().toString())) {
							process();
						} else {
							AlertShow("Your password don't match");
						}
					} else {
						AlertShow("Password length must be 8");
					}
				} else {
					AlertShow("Enter a valid email");
				}
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled in onCreate closes this screen.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void AlertShow(String msg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// The activity title is used as the alert title.
		alertDialogBuilder.setTitle(getTitle());

		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
