package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.axis2.AxisFault;
import org.junit.Test;

public class UserManagerServiceIT extends ServiceTestSupport {

	private boolean call(String operation, String sessionID) throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(users.invokeMethod(operation, new Object[] { sessionID }));
	}

	@Test
	public void aNewUserLogsInAndOut() throws Exception {
		String login = newLogin();
		assertTrue(users.createUser(AbstractLeCoOntWebClient.ANONYMOUS, login, "secret", login + "@localhost"));

		try {
			users.createSession(login, "wrong");
			fail("a wrong password opened a session");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0003"));
		}

		String sessionID = users.createSession(login, "secret");
		assertTrue(call("validateSession", sessionID));
		assertEquals(login, text(users.invokeMethod("getUser", new Object[] { sessionID }), "login"));

		assertTrue(call("destroySession", sessionID));
		assertFalse(call("validateSession", sessionID));
		assertFalse(call("destroySession", sessionID));
	}
}
