/*
 * Wraps a raw reply string and returns the text between an <id> opening tag and its matching </id>
 * closing tag, or the string "null" when the lookup throws.
 */
package secure.t47.taskbell;

public class SecretResponse {
	String Response;

	public SecretResponse(String Response) {
		this.Response = Response;
	}

	int length() {
		return Response.length();
	}

	public String toString() {
		return Response;
	}

	public String ExtractData(String id) {
		String data = "null";
		try {
			String tag = "<" + id + ">";
			String closeTag = "</" + id + ">";
			// For <n>abc</n>, a lands just past <n>, b lands on </n>, and the substring is abc.
			int a = Response.indexOf(tag) + tag.length();
			int b = Response.indexOf(closeTag, a);
			data = Response.substring(a, b);

		} catch (Exception e) {

		}
		return data;
	}
}
