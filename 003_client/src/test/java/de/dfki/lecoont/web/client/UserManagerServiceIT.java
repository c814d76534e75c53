/*
 * Integration tests of UserManagerService, covering accounts, sessions, password recovery by mail
 * and groups with their members. The tests use the shared users client, both through its typed
 * methods and through raw calls read with bool and text. Rejections come in two forms: AxisFaults
 * whose message carries an ERR code, or false or null answers, and each test asserts the form the
 * service uses. makeAdmin writes straight to the database over JDBC, because the service itself
 * cannot add anyone to group 2. The forgotten-password test runs an SMTP server for its mail.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.mail.internet.MimeMessage;

import org.apache.axis2.AxisFault;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/** UserManagerService: accounts and sessions, forgotten passwords, groups. */
public class UserManagerServiceIT extends ServiceTestSupport {

	private boolean bool(String operation, Object... args) throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(call(users, operation, args));
	}

	/**
	 * Reads the "id" element of getUser, which is null for an unknown session.
	 */
	private String userId(String sessionID) throws Exception {
		return text(call(users, "getUser", sessionID), "id");
	}

	/** Makes the account an administrator as the database's operator does: a member of group 2. */
	private static void makeAdmin(String userID) throws Exception {
		// Connection settings come from system properties, each with a local default.
		// try-with-resources closes the connection.
		try (Connection db = DriverManager.getConnection(System.getProperty("lecoont.db.url", "jdbc:mariadb://localhost:3306/lecoont"),
				System.getProperty("lecoont.db.user", "lecoont"), System.getProperty("lecoont.db.password", "lecoont"))) {
			// Long.parseLong makes sure that only a number is placed into the SQL, and it throws
			// on a null or non-numeric id.
			db.createStatement().executeUpdate("insert into lecoont_user2group (userId, groupId) values (" + Long.parseLong(userID) + ", 2)");
		}
	}

	@Test
	public void aNewUserLogsInAndOut() throws Exception {
		String login = newLogin();
		// The ANONYMOUS caller is allowed to create accounts; an unknown session is not (ERR-0009,
		// below).
		assertTrue(users.createUser(AbstractLeCoOntWebClient.ANONYMOUS, login, "secret", login + "@localhost"));

		try {
			// A wrong password must raise a fault with ERR-0003, not return a session.
			users.createSession(login, "wrong");
			fail("a wrong password opened a session");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0003"));
		}

		String sessionID = users.createSession(login, "secret");
		assertTrue(bool("validateSession", sessionID));
		assertEquals(login, text(call(users, "getUser", sessionID), "login"));

		// The first destroy succeeds. After it the session is invalid, and a second destroy
		// answers false.
		assertTrue(bool("destroySession", sessionID));
		assertFalse(bool("validateSession", sessionID));
		assertFalse(bool("destroySession", sessionID));
	}

	@Test
	public void anAccountChangesItsPasswordAndInfoAndIsFoundByAutoCompletion() throws Exception {
		String login = newLogin();
		String sessionID = newSession(login);
		String id = userId(sessionID);

		// createSession throws when a password is refused, so each of these calls proves that the
		// new password took effect.
		assertTrue(users.updateUserPasswd(login, "secret", "other"));
		users.createSession(login, "other");
		// The reset needs a live session, the login and the account's own email.
		assertTrue(users.resetUserPasswd(sessionID, login, login + "@localhost", "third"));
		users.createSession(login, "third");
		String other = newSession(newLogin());

		String renamed = login + "x";
		assertFalse("another user's session", bool("updateUserInfo", other, id, "taken" + login, "taken@example.org"));
		assertTrue(bool("updateUserInfo", sessionID, id, renamed, renamed + "@example.org"));
		assertEquals(renamed + "@example.org", text(call(users, "getUser", sessionID), "email"));
		// The renamed login still works with the third password.
		users.createSession(renamed, "third");

		// Both the renamed login (login + "x") and this new account start with the old login, so
		// autocompletion on it must find both.
		newSession(login + "y");
		String found = call(users, "getAutoCompletion", login).toString();
		assertTrue(found, found.contains(renamed) && found.contains(login + "y"));
	}

	@Test
	public void theErrorPathsOfAccountsAndSessions() throws Exception {
		String login = newLogin();
		String sessionID = newSession(login);
		assertFalse("a login taken twice", users.createUser(AbstractLeCoOntWebClient.ANONYMOUS, login, "x", "x@localhost"));

		// A wrong old password raises a fault. The catch then checks that the old password still
		// opens a session.
		try {
			users.updateUserPasswd(login, "wrong", "other");
			fail("a wrong old password changed the password");
		} catch (AxisFault e) {
			users.createSession(login, "secret");
		}

		// Prefixing "no" yields a session id that was never issued.
		String unknown = "no" + sessionID;
		assertNull(userId(unknown));
		assertFalse(users.resetUserPasswd(unknown, login, login + "@localhost", "other"));
		try {
			users.createUser(unknown, newLogin(), "x", "x@localhost");
			fail("an unknown session created a user");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0009"));
		}
		try {
			// An account outside group 2 is refused an admin session with ERR-0003.
			call(users, "createAdminSession", login, "secret");
			fail("a user outside group 2 opened an admin session");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0003"));
		}
	}

	@Test
	public void aForgottenPasswordArrivesByMailAndLogsIn() throws Exception {
		// The SMTP server runs before forgotPassword so the mail is caught, and finally stops it.
		GreenMail smtp = startSmtp();
		try {
			String login = newLogin();
			newSession(login);
			assertTrue(bool("forgotPassword", login, login + "@localhost"));

			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals(login + "@localhost", mail.getAllRecipients()[0].toString());
			String body = GreenMailUtil.getBody(mail);
			// The offset 10 is the length of "Password: ". The password runs from there to the
			// next whitespace and must be 10 characters long. Logging in with it proves the reset.
			String password = body.substring(body.indexOf("Password: ") + 10).split("\\s")[0];
			assertEquals(10, password.length());
			users.createSession(login, password);

			// An email that does not match the login gives false.
			assertFalse("an unknown account", bool("forgotPassword", login, "other@localhost"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void groupsAndTheirMembers() throws Exception {
		String owner = newLogin();
		String sessionID = newSession(owner);
		String member = newLogin();
		String memberID = userId(newSession(member));

		// The new group's id is read from "return".
		String groupId = text(call(users, "addGroup", "team" + owner, "a team", sessionID), "return");
		assertTrue("the owner's groups", call(users, "getAllGroupsForUser", sessionID).toString().contains("team" + owner));
		assertTrue(call(users, "getAllGroups").toString().contains("team" + owner));
		String stranger = newSession(newLogin());
		// A stranger's session and an unknown session both get false for any change to the group.
		assertFalse("not the owner", bool("alterGroup", stranger, groupId, "mine", ""));
		assertFalse("not the owner", bool("addGroupUser", stranger, userId(stranger), groupId));
		assertFalse("not the owner", bool("deleteGroup", "no" + sessionID, groupId));
		assertTrue(bool("alterGroup", sessionID, groupId, "crew" + owner, "a crew"));
		assertEquals("crew" + owner, text(call(users, "getGroup", groupId), "name"));
		// getUserGroups is called with a group id and reports that group's name.
		assertEquals("crew" + owner, text(call(users, "getUserGroups", groupId), "name"));

		assertTrue(bool("addGroupUser", sessionID, memberID, groupId));
		assertTrue(call(users, "getAllGroupUsers", groupId).toString().contains(member));
		assertTrue(call(users, "getUserGroupsWithUsers", groupId).toString().contains(member));
		assertTrue(call(users, "getAllGroupsForUser", users.createSession(member, "secret")).toString().contains("crew" + owner));

		assertTrue(bool("removeGroupUser", sessionID, memberID, groupId));
		assertFalse(call(users, "getAllGroupUsers", groupId).toString().contains(member));
		// associateGroupUsers takes a comma-separated list of user ids. A non-numeric id such as
		// "x" makes the whole call answer false.
		assertTrue(bool("associateGroupUsers", sessionID, memberID + "," + userId(sessionID), groupId));
		assertTrue(call(users, "getAllGroupUsers", groupId).toString().contains(member));
		assertFalse("an id that is no number", bool("associateGroupUsers", sessionID, "x", groupId));
		// Adding one user must not drop the members already in the group.
		assertTrue(bool("addGroupUser", sessionID, userId(stranger), groupId));
		assertTrue("the members stay", call(users, "getAllGroupUsers", groupId).toString().contains(member));
		assertTrue(bool("unAssociateGroupUsers", sessionID, memberID, groupId));
		assertFalse(call(users, "getAllGroupUsers", groupId).toString().contains(member));
		assertTrue(bool("associateGroupUsers", sessionID, memberID, groupId));
		// removeAllGroupAssocUsers empties the group of its members.
		assertTrue(bool("removeAllGroupAssocUsers", sessionID, groupId));
		assertFalse(call(users, "getAllGroupUsers", groupId).toString().contains(member));

		String adminLogin = newLogin();
		String adminID = userId(newSession(adminLogin));
		// Group 2 has no owner, so addGroupUser refuses it. Membership is granted through the
		// database instead, and only then does an admin session open.
		assertFalse("group 2 has no owner", bool("addGroupUser", sessionID, adminID, "2"));
		makeAdmin(adminID);
		assertTrue(text(call(users, "createAdminSession", adminLogin, "secret"), "return").length() > 0);

		String joined = newLogin();
		// One anonymous call creates the account and makes it a member of the group.
		assertTrue(bool("createUserAsscToGroup", AbstractLeCoOntWebClient.ANONYMOUS, joined, "secret", joined + "@localhost", groupId));
		assertTrue(call(users, "getAllGroupUsers", groupId).toString().contains(joined));
		String joinedSession = users.createSession(joined, "secret");
		assertTrue(call(users, "getAllGroupsForUser", joinedSession).toString().contains("crew" + owner));

		assertTrue(bool("deleteGroup", sessionID, groupId));
		assertFalse(call(users, "getAllGroups").toString().contains("crew" + owner));
		// After the delete, the next group gets the same id. The joined user's old membership must
		// not carry over to this new group.
		assertEquals("the id is given again", groupId, text(call(users, "addGroup", "next" + owner, "", sessionID), "return"));
		assertFalse(call(users, "getAllGroupsForUser", joinedSession).toString().contains("next" + owner));
	}
}
