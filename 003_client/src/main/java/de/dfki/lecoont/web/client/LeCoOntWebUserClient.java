/*
 * Client for the UserManagerService. Each method sends its arguments, in the order given, to the
 * named operation through invokeMethod. It decodes the answer with AXIOMDeserializer: as a string
 * for createSession, and as a boolean for the other three operations. createUser and
 * resetUserPasswd take a sessionID first, while updateUserPasswd takes none and sends the user's
 * old password with the new one.
 */
package de.dfki.lecoont.web.client;

public class LeCoOntWebUserClient extends AbstractLeCoOntWebClient {
	// service functions
	public static final String CREATE_SESSION = "createSession";
	public static final String CREATE_USER = "createUser";
	public static final String RESET_USER_PASSWD = "resetUserPasswd";
	public static final String UPDATE_USER_PASSWD = "updateUserPasswd";

	public LeCoOntWebUserClient(String endpointUrl) {
		super(endpointUrl);
	}

	public LeCoOntWebUserClient(String endpointURL,
			String proxyHost, int proxyPort) {
		super(endpointURL, proxyHost, proxyPort);
	}

	public LeCoOntWebUserClient(String endpointUrl,
			String proxyHost,
			int proxyPort,
			String proxyUser,
			String proxyPasswd,
			String proxyDomain) {
		super(endpointUrl, proxyHost, proxyPort, proxyUser, proxyPasswd,
				proxyDomain);
	}

	/**
	 * The only call here that returns a string rather than a boolean; it takes plain login data
	 * and no session id.
	 */
	public String createSession(final String user, final String passwd)
	throws Exception {
		return AXIOMDeserializer.deserializeStringResult(invokeMethod(CREATE_SESSION, new Object [] {
				user, passwd
			}));
	}

	public boolean createUser(
			final String sessionID,
			final String user,
			final String passwd,
			final String email)
	throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(CREATE_USER, new Object [] {
				sessionID, user, passwd, email
			}));
	}

	/**
	 * The e-mail is sent with the user name and the new password in this order; a false answer
	 * comes from the server's decoded reply.
	 */
	public boolean resetUserPasswd(
			final String sessionID,
			final String user,
			final String email,
			final String newPasswd)
	throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(RESET_USER_PASSWD, new Object [] {
				sessionID, user, email, newPasswd
			}));
	}

	/**
	 * Callable without a session id; the old password travels in the same call as the new one.
	 */
	public boolean updateUserPasswd(
			final String user,
			final String oldPasswd,
			final String newPasswd)
	throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(UPDATE_USER_PASSWD, new Object [] {
				user, oldPasswd, newPasswd
			}));
	}

	@Override
	protected String getQName() {
		return "http://service.user.web.lecoont.dfki.de";
	}

	@Override
	protected String getServicePath() {
		return "UserManagerService/";
	}
}
