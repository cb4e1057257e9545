/*
 * Stores contacts in the user_login_data preferences as contact_name_N and contact_email_N,
 * numbered 1 to contactcount. Adding writes at count plus one. Deleting shifts every later entry
 * down one slot and lowers the count, so later contacts change index after a delete.
 */
package secure.t47.taskbell;

import android.content.Context;
import android.content.SharedPreferences;

public class Contact {
	Context ctx;
	SharedPreferences.Editor localEditor;

	public Contact(Context ctx) {
		this.ctx = ctx;
		localEditor 
		= ctx.getSharedPreferences("user_login_data", Context.MODE_PRIVATE).edit();
	}

	/**
	 * Reads the current count and writes the new pair one past it. For example, a count of 2
	 * writes contact_name_3 and contact_email_3 and sets the count to 3. Returns the result of the
	 * commit.
	 */
	public Boolean addContact(String name, String email) {
		int val = ctx.getSharedPreferences("user_login_data",
				Context.MODE_PRIVATE)
				.getInt("contactcount", 0);
		val++;
		localEditor.putInt("contactcount", val);
		localEditor.putString("contact_name_" + val, name);
		localEditor.putString("contact_email_" + val, email);
		return localEditor.commit();
	}

	public int getContactCount() {
		return ctx.getSharedPreferences("user_login_data",
				Context.MODE_PRIVATE).getInt("contactcount", 0);
	}

	public String getContactEmail(int val) {
		SharedPreferences localSharedPreferences = ctx.getSharedPreferences(
				"user_login_data", Context.MODE_PRIVATE);
		return localSharedPreferences.getString("contact_email_" + val, "");
	}

	public String getContactName(int val) {
		SharedPreferences localSharedPreferences = ctx.getSharedPreferences(
				"user_login_data", Context.MODE_PRIVATE);
		return localSharedPreferences.getString("contact_name_" + val, "");
	}

	public Boolean deleteContact(int id) {
		SharedPreferences localSharedPreferences = ctx.getSharedPreferences(
				"user_login_data", Context.MODE_PRIVATE);
		// The count is read before any edits, so the shift loop below covers every entry that
		// existed at call time.
		int val = localSharedPreferences.getInt("contactcount", 0);
		localEditor.remove("contact_name_"+id);
		localEditor.remove("contact_email_"+id);
		localEditor.commit();
		int k = id+1,kd;
		String ema;
		String nam;
		// For example, with a count of 3, deleting 2 copies entry 3 into slot 2 and sets the count
		// to 2. The slot-3 keys stay stored but lie past the count.
		for (int i = k; i <= val; i++) {
			nam = localSharedPreferences
					.getString("contact_name_" + i, "");
			ema = localSharedPreferences.getString("contact_email_" + i,
					"");
			kd = i - 1;
			localEditor.putString("contact_name_" + kd,
					nam);
			localEditor.putString("contact_email_" + kd,
					ema);
			localEditor.commit();
		}
		val--;
		localEditor.putInt("contactcount", val);
		return localEditor.commit();
	}
}
