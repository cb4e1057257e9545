package secure.t47.taskbell;

/**
 * Turns a server answer into a SecretResponse, whose ExtractData reads its tags.
 */
public class SecretBox {

	public SecretResponse CreateResponse(String result) {
		return new SecretResponse(result);
	}
}
