package de.dfki.lecoont.web.client;

import java.util.Iterator;

import org.apache.axiom.om.OMElement;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * What the tests over HTTP share: the address of the running web application,
 * new accounts with their sessions, and reading answers.
 */
public abstract class ServiceTestSupport {

	/**
	 * Set the system property lecoont.services to test a web application at another address.
	 */
	public static final String ENDPOINT = System.getProperty("lecoont.services", "http://localhost:8080/services/");

	protected final LeCoOntWebUserClient users = new LeCoOntWebUserClient(ENDPOINT);

	/** A login that no earlier run used. */
	protected static String newLogin() {
		return "user" + System.nanoTime();
	}

	/** Creates an account as an anonymous caller and opens a session for it. */
	protected String newSession(String login) throws Exception {
		users.createUser(AbstractLeCoOntWebClient.ANONYMOUS, login, "secret", login + "@localhost");
		return users.createSession(login, "secret");
	}

	/** A client of a service that the client library has no class for. */
	protected static AbstractLeCoOntWebClient client(final String service, final String namespace) {
		return new AbstractLeCoOntWebClient(ENDPOINT) {
			@Override
			protected String getServicePath() {
				// The service name gets a trailing "/" to form the service path.
				return service + "/";
			}

			@Override
			protected String getQName() {
				return namespace;
			}
		};
	}

	/** An SMTP server on port 25 of this machine, where the web application sends its mail. */
	protected static GreenMail startSmtp() {
		// Port 25 is below 1024, which many systems reserve for privileged processes. Callers stop
		// the server in finally so the next test can bind the port again.
		GreenMail smtp = new GreenMail(new ServerSetup(25, null, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		return smtp;
	}

	/** Calls an operation of a service through its client. */
	protected static OMElement call(AbstractLeCoOntWebClient client, String operation, Object... args) throws Exception {
		return client.invokeMethod(operation, args);
	}

	/** The text of the first element below the answer with this local name, or null. */
	protected static String text(OMElement answer, String localName) {
		// getDescendants(false) leaves out the answer element itself, so the first match is the
		// first descendant in document order.
		for (Iterator<?> it = answer.getDescendants(false); it.hasNext();) {
			Object node = it.next();
			if (node instanceof OMElement && localName.equals(((OMElement) node).getLocalName()))
				return ((OMElement) node).getText();
		}
		return null;
	}
}
