/*
 * Sends a four-field request asking the email endpoint to mail a message to the given address. No
 * status listener is attached, so the result never reaches the caller.
 */
package secure.t47.taskbell;

import android.content.Context;

import net.pelrolio.usetoconnect.UserConnection;

public class SendEmail {
	Context context;

	public SendEmail(Context con) {
		this.context = con;
	}

	public void sendEmailToUser(String to, String name, String sub, String msg) {
		UserConnection uc = new UserConnection(4);

		uc.setupValues("to", to);
		uc.setupValues("subject", sub);
		uc.setupValues("message", msg);
		uc.setupValues("name", name);
		uc.startConnection("https://tasks.example/tb/sendemail.php");
	}

}
