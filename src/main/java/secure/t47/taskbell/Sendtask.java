/*
 * Screen that sends a task to another user by email address through a server request and, when the
 * server accepts it, records it locally as a sent task. onCreate wires the form: radio groups keep
 * string codes in the frequency and priority fields, and the when group and the date picker keep
 * the day, month and year fields. The address field is checked for format and then against the
 * server whenever its focus changes. The send button runs onClick, which passes the current values
 * to sendtask; its listener shows a blocking dialog during the request and closes the screen after
 * a successful local save.
 */
package secure.t47.taskbell;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

public class Sendtask extends ActionBarActivity implements OnClickListener {

	RadioGroup frequencyGroup, priorityGroup,whenGroup;
	RadioButton onceButton, weeklyButton, monthlyButton, normalButton,mediumButton,highButton,now,later;
	SecretBox secretBox;
	SecretResponse secretResponse;
	/**
	 * Codes sent to the server: "1", "2" or "3" from the frequency and priority radio groups; both
	 * start at "1" in onCreate, matching once and normal.
	 */
	String frequency,priority;
	ImageView contactsImage;
	Contact contact;
	Tasksession session;
	TextView dateLabel;
	
	EditText emailField, taskField,dateField;
	Dialog mDialog;
	Task sentTasks;
	Button sendButton;
	/**
	 * Set by emailcheck from the server reply: true for response code "1", false for "0".
	 */
	Boolean emailchk = false;
	/**
	 * Date parts as decimal strings; month holds the zero-based month index (0 for January) as
	 * Time and DatePicker report it, and only the displayed and saved forms add one.
	 */
	String month="", day="", year="";
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendtask);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.rsz_unnamed);

		secretBox = new SecretBox();
		session = new Tasksession(this);
		frequency = "1";
		priority="1";
		sentTasks = new Task(this);
		contact = new Contact(this);
		
		bar.setDisplayUseLogoEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9F7504")));

		setTitle("Send a task to user");
		this.getActionBar().setSubtitle("Make sure the user must registered to Taskbell ");


		// Title-less, non-cancelable dialog shown while a task request runs, so the user cannot
		// dismiss it until sendtask's listener does.
		mDialog = new Dialog(Sendtask.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog);
		mDialog.setCancelable(false);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		emailField = (EditText) findViewById(R.id.editText1);
		contactsImage=(ImageView)findViewById(R.id.imageView1);
		dateLabel=(TextView)findViewById(R.id.textView12);
		taskField = (EditText) findViewById(R.id.editText2);
		dateField = (EditText) findViewById(R.id.editText3);
		frequencyGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		priorityGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		whenGroup= (RadioGroup) findViewById(R.id.radioGroup3);
		onceButton = (RadioButton) findViewById(R.id.radio0);
		weeklyButton = (RadioButton) findViewById(R.id.radio1);
		monthlyButton = (RadioButton) findViewById(R.id.radio2);
		normalButton = (RadioButton) findViewById(R.id.radio00);
		mediumButton = (RadioButton) findViewById(R.id.radio11);
		highButton = (RadioButton) findViewById(R.id.radioButton1);
		now= (RadioButton) findViewById(R.id.now);
		later= (RadioButton) findViewById(R.id.later);
		sendButton = (Button) findViewById(R.id.button1);
		sendButton.setOnClickListener(this);

		// An id other than 0 names a stored contact whose address prefills the form; 0 means none
		// was passed.
		int id = this.getIntent().getIntExtra("id", 0);

		if (id != 0)
			emailField.setText(contact.getContactEmail(id));
		
		// The date fields start hidden because the form defaults to sending now; the when listener
		// shows them for later.
		dateLabel.setVisibility(View.GONE);
		dateField.setVisibility(View.GONE);
		
		priorityGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(normalButton.isChecked()){
					priority="1";
				}else if(mediumButton.isChecked()){
					priority="2";
				}else if(highButton.isChecked()){
					priority="3";
				}
			}
		});
		
		dateField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});
		
    // Seeds the date with today so a task sent without touching the when group or picker still
    // carries a date; appending to the empty initial strings turns day 7 into "7".
    Time today = new Time(Time.getCurrentTimezone());

    today.setToNow();
    day=day+today.monthDay;
    month=month+today.month;
    year=year+today.year;
		
		whenGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(now.isChecked()){
					dateLabel.setVisibility(View.GONE);
					dateField.setVisibility(View.GONE);
		    // Choosing now again resets the date to today, discarding any date picked earlier.
		    Time today = new Time(Time.getCurrentTimezone());
		    today.setToNow();
		    day=""+today.monthDay;
		    month=""+today.month;
		    year=""+today.year;
				}else if(later.isChecked()){
					dateLabel.setVisibility(View.VISIBLE);
					dateField.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		frequencyGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (onceButton.isChecked()) {
					frequency = "1";
				} else if (weeklyButton.isChecked()) {
					frequency = "2";
				} else if (monthlyButton.isChecked()) {
					frequency = "3";
				}
			}
		});

		emailField.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus; an empty field is skipped with no toast.
				if (emailField.getText().length() > 0) {
					String pattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
					boolean valid = emailField.getText().toString().matches(pattern);
					if (valid) {
						emailcheck(emailField.getText().toString());
					} else {
						Toast.makeText(Sendtask.this, "Enter a valid email id",
								Toast.LENGTH_LONG).show();
					}
				}	
			}
		});
	
		
		contactsImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 addcontactinner();
			}
		});
	}

	private OnDateSetListener pickerListener = new OnDateSetListener() {
		 
		  // when a date is set in the dialog, below method will be called.
		  @Override
		  public void onDateSet(DatePicker view, int selectedYear,
		    int selectedMonth, int selectedDay) {
		   // Stores the zero-based month as given and adds one only for the shown text, so a
		   // picked December is stored as "11" and displayed as 12.
		   year = selectedYear+"";
		   month = selectedMonth+"";
		   day = selectedDay+"";
		    selectedMonth+=1;
		   
		   dateField.setText(day+"-"+selectedMonth+"-"+year);
		 
		  }
		 };
	

	@Override
	protected Dialog onCreateDialog(int id) {
	  
	  // The picker opens on the device's current date when first created; later showDialog calls
	  // with the same id reuse that dialog, keeping the last picked date.
	  final Calendar c = Calendar.getInstance();
	  int mYears = c.get(Calendar.YEAR);
	         int mMonths = c.get(Calendar.MONTH);
	         int mDays = c.get(Calendar.DAY_OF_MONTH);
	 
	   switch (id) {
	   case DATE_PICKER_ID:
	    return new DatePickerDialog(this, pickerListener, mYears, mMonths,
	      mDays);
	   }
	  // Any other id yields no dialog.
	  return null;
	 }

	

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate just closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Asks the server whether the address is registered. The value sent is read from emailField.
	 */
	public void emailcheck(String email) {

		UserConnection uc = new UserConnection(1);
		uc.setupValues("email", emailField.getText().toString());
		ConnectionStatusListener csl = new ConnectionStatusListener() {
			@Override
			public void onError(String error) {
				AlertShow(error);
			}

			@Override
			public void onStart(String message) {

			}

			@Override
			public void onStop(String result) {
				// The raw reply is wrapped by secretBox and only its response_code value is read;
				// a code other than "1" or "0" leaves emailchk unchanged and shows nothing.
				secretResponse = secretBox.CreateResponse(result);
				
				String val = secretResponse
						.ExtractData("response_code");
				if (val.matches("1")) {
					emailchk = true;
				} else if(val.matches("0")){
					emailchk = false;
					AlertShow("Email not registered to taskbell, it will send this task to their mail with Taskbell download link.");
				}

			}

			@Override
			public void onProgressUpdate(int progress) {

			}
		};

		uc.setConnectionStatusChanged(csl);
		uc.startConnection("https://tasks.example/tb/email-test.php");
	}
	
	public void addcontactinner() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom);

		ListView lv = (ListView) dialog.findViewById(R.id.listView1);
		TextView tv = (TextView) dialog.findViewById(R.id.textView1);
		// Contacts are read by one-based id from 1 to the count, so list position p maps back to
		// id p + 1 in the click handler.
		int count = contact.getContactCount();
		String[] name = new String[count];
		String[] email = new String[count];

		// With no contacts the dialog shows only its title; the arrays stay empty and the adapter
		// has no rows.
		if (count == 0) {
			tv.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			tv.setTextColor(Color.GRAY);
			dialog.setTitle("No contacts to display");
		} else {
			lv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			dialog.setTitle("Add from contact");
		}

		for (int i = 1; i <= count; i++) {
			name[i - 1] = contact.getContactName(i);
			email[i - 1] = contact.getContactEmail(i);
		}
		CustomList2 adapter = new CustomList2(this, name, email);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				emailField.setText(contact.getContactEmail(position + 1));
				dialog.dismiss();
			}

		});
		dialog.show();
	}
	
	public void sendtask(String toemail, String task,
			String freq, String prio, final String day,final String month,final String year) {

		// day, month and year are final so the reply listener can rebuild the saved date string
		// from them.
		UserConnection uc = new UserConnection(8);
		uc.setupValues("task", task);
		uc.setupValues("toemail", toemail);
		uc.setupValues("freq", freq);
		uc.setupValues("prio", prio);
		uc.setupValues("day", day);
		uc.setupValues("month", month);
		uc.setupValues("year", year);
		uc.setupValues("api_key", session.get("uid"));
		
		
		ConnectionStatusListener csl = new ConnectionStatusListener() {
			@Override
			public void onError(String error) {
				// A failed request only hides the progress dialog; the form stays filled for
				// another try.
				mDialog.dismiss();
			}

			@Override
			public void onStart(String message) {
				mDialog.show();
			}

			@Override
			public void onStop(String result) {
				mDialog.dismiss();
				secretResponse = secretBox.CreateResponse(result);
				String mresp = secretResponse
						.ExtractData("response_code");
				// Only response code "1" saves, and the toast and finish follow only if
				// AddSentTask returns true; any other code leaves the screen open with no message.
				// The record takes the address (trimmed) and task as the fields read now, the
				// frequency and priority fields, and a day-month-year string with a one-based
				// month, so month "0" is saved as 1.
				if (mresp.matches("1")) {
					int savedMonth = Integer.parseInt(month)+1;
					if (sentTasks.AddSentTask(emailField.getText().toString().trim(), taskField.getText()
							.toString(), frequency, priority, day+"-"+savedMonth+"-"
							+year)) {
							Toast.makeText(getApplicationContext(), "Task sent successfully",
									Toast.LENGTH_SHORT).show();
									finish();
						}
				}
			}

			@Override
			public void onProgressUpdate(int progress) {
			}
		};

		uc.setConnectionStatusChanged(csl);
		uc.startConnection("https://tasks.example/tb/create-task.php");
	}

	@Override
	public void onClick(View v) {
		
		// Both the address and the task must be non-empty; the address format is not checked again
		// on this path.
		if (emailField.getText().length() > 0 && taskField.getText().length() > 0) {
			sendtask(emailField.getText().toString(), taskField.getText().toString()
					, frequency, priority,day,month,year);
		} else {
			AlertShow("Task can't be sent due to following error:\n One of the Text-field is blank.");
		}

	}

	/**
	 * Shows msg in a dialog titled with the activity title and one OK button that closes it; used
	 * for server errors, the unregistered-address notice and the blank-field error.
	 */
	public void AlertShow(String msg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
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
