package secure.t47.taskbell;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in the preferences file "user_login_data" beside the tasks and
 * contacts: "email", "name" and "uid" under "session_" keys, and whether the session is active.
 */
public class Tasksession {
	SharedPreferences prefs;

	public Tasksession(Context ctx) {
		prefs = ctx.getSharedPreferences("user_login_data", Context.MODE_PRIVATE);
	}

	/** Written by Main's sign-in. */
	public boolean createSession(String email, String name, String uid) {
		return prefs.edit().putString("session_email", email).putString("session_name", name)
				.putString("session_uid", uid).putBoolean("session_active", true).commit();
	}

	public boolean isActive() {
		return prefs.getBoolean("session_active", false);
	}

	public String get(String key) {
		return prefs.getString("session_" + key, "");
	}

	/**
	 * In tenths of a second: TaskRunner multiplies it by 100, so 600 gives one scan every 60 s.
	 */
	public int getInterval() {
		return prefs.getInt("session_interval", 600);
	}
}
