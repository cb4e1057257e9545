package secure.t47.taskbell;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.pelrolio.usetoconnect.ConnectionStatusListener;
import net.pelrolio.usetoconnect.UserConnection;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the tests: open a screen as the app does, fill it, wait for the server's answer. */
final class App {

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertNotNull(activity.getActionBar());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Register register(String email, String password, String confirm) {
		Register screen = open(Register.class, null);
		type(screen, R.id.editText1, email);
		type(screen, R.id.editText2, password);
		type(screen, R.id.editText3, confirm);
		type(screen, R.id.editText4, "Ann");
		type(screen, R.id.editText5, "555");
		screen.findViewById(R.id.button2).performClick();
		return screen;
	}

	/** Idles the main looper until done holds: AsyncTask work runs on real threads. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for a new alert dialog after the one given, and returns it. */
	static AlertDialog alertAfter(AlertDialog before) throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String alert() throws InterruptedException {
		return shadowOf(alertAfter(null)).getMessage().toString();
	}

	/** Registers an account at the web service, password "secret123". */
	static void account(String email, String name) throws InterruptedException {
		post("https://tasks.example/tb/register.php", "email", email, "password", "secret123", "name",
				name, "country", "Peru", "phone", "1");
	}

	/** Signs in through Main, as a user would. */
	static Main signIn(String email, String password) {
		Main main = open(Main.class, null);
		type(main, R.id.editText1, email);
		type(main, R.id.editText2, password);
		main.findViewById(R.id.button1).performClick();
		return main;
	}

	/** A touch on a row: dx 0 is a tap, dx 200 a right-to-left swipe. */
	static void touch(ListView list, int row, int dx) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View child = list.getChildAt(row);
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250 - dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250 - dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Posts the fields to the web service as the app does, and returns its answer. */
	static String post(String url, String... fields) throws InterruptedException {
		UserConnection uc = new UserConnection(fields.length / 2);
		for (int i = 0; i < fields.length; i += 2) {
			uc.setupValues(fields[i], fields[i + 1]);
		}
		String[] answer = new String[1];
		uc.setConnectionStatusChanged(new ConnectionStatusListener() {
			public void onError(String result) {
				answer[0] = "error: " + result;
			}

			public void onStart(String result) {
			}

			public void onStop(String result) {
				answer[0] = result;
			}

			public void onProgressUpdate(int position) {
			}
		});
		uc.startConnection(url);
		await(() -> answer[0] != null);
		return answer[0];
	}
}
