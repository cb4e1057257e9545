/*
 * Registers a Taskbell account from an existing Ringscoop login in two network steps. onClick
 * calls process only when both fields are filled and the checkbox is ticked. process posts the
 * email and password to the login endpoint and, on any reply except the two failure markers, reads
 * name, country and phone from the tagged reply text. A dialog then asks for a new Taskbell
 * password, and done posts those details with the same email to the register endpoint. Both
 * requests share one progress dialog and report through AlertShow.
 */
package secure.t47.taskbell;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

public class Registerringscoop extends ActionBarActivity implements
		View.OnClickListener {
	EditText emailField, passwordField;
	Button loginButton;
	CheckBox rememberBox;
	SecretBox secretBox;
	SecretResponse secretResponse;
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerringscoop);
		setTitle("Ringscoop Login");

		secretBox = new SecretBox();
		// Starts with a null response and is replaced by the one built from a successful login
		// reply.
		secretResponse = new SecretResponse(null);

		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.ring);
		getActionBar().setSubtitle("Make sure you must registered to Ringscoop ");
		bar.setDisplayUseLogoEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1570C4")));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		emailField = (EditText) findViewById(R.id.editText1);
		passwordField = (EditText) findViewById(R.id.editText2);
		rememberBox = (CheckBox) findViewById(R.id.checkBox1);
		loginButton = (Button) findViewById(R.id.button1);

		loginButton.setOnClickListener(this);

		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog);
		mDialog.setCancelable(false);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

	}

	public void process() {
		UserConnection uc = new UserConnection(2);

		uc.setupValues("Email", emailField.getText().toString());
		uc.setupValues("Pwd", passwordField.getText().toString());

		uc.setConnectionStatusChanged(new ConnectionStatusListener() {

			@Override
			public void onStart(String message) {

				mDialog.show();
				Log.d("start", message);
			}

			@Override
			public void onProgressUpdate(int progress) {

				Log.d("progres", "" + progress);
			}

			@Override
			public void onError(String error) {

				Log.d("err", error);
				mDialog.dismiss();
				AlertShow(error, "Ringscoop Login");

			}

			@Override
			public void onStop(String res) {

				mDialog.dismiss();
				Log.d("stop", res + "/");

				// matches requires the whole reply to equal ncmplt or error; any other text is
				// treated as a successful login and parsed.
				if (res.matches("ncmplt") || res.matches("error")) {
					AlertShow("Invalid User","Ringscoop Login");

				} else {
					secretResponse = secretBox.CreateResponse(res);
					// Each value is looked up as the text between an <id> and </id> pair in the
					// reply. The values are final so the password dialog's button can hand them to
					// done.
					final String name = secretResponse.ExtractData("n");
					final String country = secretResponse.ExtractData("country");
					final String phone = secretResponse.ExtractData("p");
					AlertDialog.Builder alert = new AlertDialog.Builder(Registerringscoop.this);
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.repass, null);
					alert.setView(layout);
					final EditText newPassword = (EditText) layout.findViewById(R.id.editText1);
					final EditText confirmPassword = (EditText) layout.findViewById(R.id.editText2);

					alert.setTitle("Create password for taskbell");

					alert.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Same rule as Register: more than 7 characters, then both
									// entries must be equal before anything is sent.
									if (newPassword.getText().length() > 7) {

										if (newPassword
												.getText()
												.toString()
												.equals(
														confirmPassword.getText()
																.toString())) {
											dialog.dismiss();
											// Only the password comes from this dialog. Name,
											// phone and country come from the login reply, and the
											// email comes from the login field.
											done(name, phone, country,
													newPassword.getText()
															.toString());
										} else {
											AlertShow("Your passwords dont match","Taskbell registeration");
										}

									} else {
										AlertShow("Password length must be 8","Taskbell registeration");
									}

								}

							});

					alert.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				}

			}
		});

		uc.startConnection("https://login.example/app_login_pro.php");

	}

	public void done(String name, String phone, String country, String pwd) {
		// Sends the same five keys as Register.process, so both sign-up routes produce the same
		// request.
		UserConnection uc = new UserConnection(5);

		uc.setupValues("email", emailField.getText().toString());
		uc.setupValues("password", pwd);
		uc.setupValues("name", name);
		uc.setupValues("country", country);
		uc.setupValues("phone", phone);

		uc.setConnectionStatusChanged(new ConnectionStatusListener() {

			@Override
			public void onStart(String message) {

				mDialog.show();

			}

			@Override
			public void onStop(String result) {
				mDialog.dismiss();
				if (result.matches("1")) {
					AlertShow("Congratulations!!! \nYou have successfully registered for Taskbell. We have sent you an email confirmation.\nPlease check your email and click the activation link to start using Taskbell. Thank you.","TaskBell Login");
				} else if (result.matches("0")) {
					AlertShow("Email already used.","Taskbell Registeration");
				}
			}

			@Override
			public void onProgressUpdate(int progress) {

			}

			@Override
			public void onError(String error) {

				mDialog.dismiss();
				AlertShow(error, "Taskbell Registeration");

			}
		});
		uc.startConnection("https://tasks.example/tb/register.php");

	}

	public void AlertShow(String msg,String title) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Unlike the version in Register, the caller supplies the title, so login and registration
		// messages are labelled separately.
		alertDialogBuilder.setTitle(title);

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

	@Override
	public void onClick(View v) {
		// Unless both fields are non-empty and the checkbox is ticked, nothing happens and no
		// alert is shown.
		if (emailField.getText().length() > 0
				&& passwordField.getText().length() > 0 && rememberBox.isChecked()) {
			process();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
