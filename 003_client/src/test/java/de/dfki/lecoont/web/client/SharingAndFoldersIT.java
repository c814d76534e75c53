/*
 * Integration tests of AlterConceptMapService, covering the sharing of a concept map and the
 * folders that hold maps. The service is reached through a generic client in the concept namespace
 * of ConceptMapServiceIT, and typed clients create the concepts and maps it works on. Every folder
 * is built on a concept, so the folder helper creates a concept first and then the folder from it.
 * The invitation test runs an SMTP server on port 25 around its mail and stops it in finally. Each
 * test makes its own accounts, and each map or folder name carries a nanoTime suffix so that
 * reruns on the same database do not collide.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.mail.internet.MimeMessage;

import org.apache.axis2.AxisFault;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import de.dfki.lecoont.model.ConceptMap;

/** AlterConceptMapService: sharing a map, and concept-map folders. */
public class SharingAndFoldersIT extends ServiceTestSupport {

	static final String NS = AlterConceptServiceIT.NS;

	private final LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
	private final LeCoOntWebConceptMapEditClient alterMaps = new LeCoOntWebConceptMapEditClient(ENDPOINT);
	private final LeCoOntWebConceptMapClient maps = new LeCoOntWebConceptMapClient(ENDPOINT);
	/**
	 * No client class exists for this service, so a generic client addresses it by path and
	 * namespace.
	 */
	private final AbstractLeCoOntWebClient alter = client("AlterConceptMapService", ConceptMapServiceIT.CONCEPT_NS);

	private boolean bool(String operation, Object... args) throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(call(alter, operation, args));
	}

	/**
	 * The parent is a folder id, or -1 for a root folder as the tests use it. The return value is
	 * the text of the answer's "id" element, which is null when creation fails.
	 */
	private String folder(String sessionID, int parent, String label) throws Exception {
		String id = "f" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, id, 0, label, "", "", ""));
		return text(call(alter, "createConceptMapFolder", sessionID, parent, NS, id), "id");
	}

	@Test
	public void aMapIsSharedItsOwnerChangesAndAnInvitationIsMailed() throws Exception {
		String owner = newLogin();
		String sessionID = newSession(owner);
		ConceptMap map = alterMaps.newConceptMap(sessionID, "shared " + owner, NS, "s_", 0);
		// The visibility and owner operations take the map id as a string.
		String cm = Long.toString(map.getId());

		// Before any visibility is inserted, a new map already reports group 1.
		assertEquals("1", text(call(alter, "projectVisibility", cm, sessionID), "groupId"));
		// One item grants group 1 read access but not write access to this map.
		String xml = "<visibility><CMVisibility><item><projectId>" + cm
				+ "</projectId><groupId>1</groupId><read>true</read><write>false</write></item></CMVisibility></visibility>";
		// The answer echoes the stored visibility, and its first "read" element must be "true".
		assertEquals("true", text(call(alter, "insertConceptMapVisibility", cm, sessionID, xml, "false", ""), "read"));
		assertEquals("true", text(call(alter, "projectVisibility", cm, sessionID), "read"));
		assertEquals("false", text(call(alter, "projectVisibility", cm, sessionID), "write"));
		assertTrue(bool("saveConceptMap", sessionID, map.getId(), null));
		assertEquals("a map that is not private is visible", "true",
				text(call(maps, "getProjectMetaData", sessionID, map.getId()), "visible"));

		String heir = newLogin();
		String heirSession = newSession(heir);
		// After the owner changes, the heir's session can read the visibility;
		// theErrorPathsOfSharingAndFolders shows that a non-owner gets a "not the owner" fault
		// instead.
		assertTrue(bool("updateCMOwner", sessionID, cm, heir));
		assertEquals("1", text(call(alter, "projectVisibility", cm, heirSession), "groupId"));

		// The server must be listening before sendInvitation runs, or the mail is lost. stop in
		// finally frees port 25 even when an assertion fails.
		GreenMail smtp = startSmtp();
		try {
			assertTrue(bool("sendInvitation", "guest@localhost", owner + "@localhost", "Join us", "Welcome to the map",
					"1", "7", cm, sessionID));
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Join us", mail.getSubject());
			String body = GreenMailUtil.getBody(mail);
			String link = "http://localhost:8080/joinGroup?data=";
			assertTrue(body, body.contains("Welcome to the map") && body.contains(link));
			// The Base64 data runs from the end of the link up to the first whitespace. It decodes
			// to the two numbers passed above, the map id and "JoinGroup", joined by commas.
			String data = body.substring(body.indexOf(link) + link.length()).trim().split("\\s")[0];
			assertEquals("1,7," + cm + ",JoinGroup", new String(java.util.Base64.getDecoder().decode(data)));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void foldersAreCreatedNestedMovedFilledAndEmptied() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Folder" + System.nanoTime();
		// Two root folders are made, with a sub-folder under the first.
		String root = folder(sessionID, -1, word + " A");
		String other = folder(sessionID, -1, word + " B");
		String sub = folder(sessionID, Integer.parseInt(root), word + " A1");
		assertTrue(call(alter, "getRootFoldersList", sessionID).toString().contains(word + " A"));
		assertEquals(word + " A1", text(call(alter, "getSubFoldersList", sessionID, Integer.parseInt(root)), "label"));

		// Moving the sub-folder under the second root leaves the first root with no sub-folder.
		assertTrue(bool("moveFolder", sessionID, Integer.parseInt(sub), Integer.parseInt(other)));
		assertEquals(word + " A1", text(call(alter, "getSubFoldersList", sessionID, Integer.parseInt(other)), "label"));
		assertNull(text(call(alter, "getSubFoldersList", sessionID, Integer.parseInt(root)), "label"));

		long first = alterMaps.newConceptMap(sessionID, word + " map 1", NS, "f_", 0).getId();
		long second = alterMaps.newConceptMap(sessionID, word + " map 2", NS, "f_", 0).getId();
		assertTrue(bool("addCM2Folder", sessionID, Integer.parseInt(sub), first));
		assertTrue("a map already in the folder is passed over",
				bool("addCMs2Folder", sessionID, Integer.parseInt(sub), first + "," + second));
		// The map list is checked as a whole string because it holds several maps.
		String inFolder = call(alter, "getCMsInFolder", sessionID, Integer.parseInt(sub), 0L).toString();
		assertTrue(inFolder, inFolder.contains(word + " map 1") && inFolder.contains(word + " map 2"));
		assertEquals(word + " A1", text(call(alter, "getCMFoldersList", sessionID, first), "label"));

		assertTrue(bool("removeCMFromFolder", sessionID, Integer.parseInt(sub), first));
		assertFalse(call(alter, "getCMsInFolder", sessionID, Integer.parseInt(sub), 0L).toString().contains(word + " map 1"));
		// The map id is cast to int for this operation. The comma list replaces the map's folders,
		// so the map leaves A1, where addCMs2Folder had put it, and ends up in A and B.
		assertTrue(bool("updateCMFoldersInDB", sessionID, (int) second, root + "," + other));
		String folders = call(alter, "getCMFoldersList", sessionID, second).toString();
		// "A<" matches only the label ending at its closing tag, since the label A is a prefix of
		// A1.
		assertTrue(folders, folders.contains(word + " A<") && folders.contains(word + " B<") && !folders.contains(word + " A1"));
	}

	@Test
	public void theErrorPathsOfSharingAndFolders() throws Exception {
		String sessionID = newSession(newLogin());
		String cm = Long.toString(alterMaps.newConceptMap(sessionID, "private " + sessionID, NS, "p_", 0).getId());
		// Two kinds of non-owner are tried: a session id never issued, and the valid session of
		// another account. Both must get a "not the owner" fault.
		for (String session : new String[] { "no" + sessionID, newSession(newLogin()) }) {
			try {
				call(alter, "projectVisibility", cm, session);
				fail("a user who does not own the map read its visibility");
			} catch (AxisFault e) {
				assertTrue(e.getMessage(), e.getMessage().contains("not the owner"));
			}
			try {
				call(alter, "insertConceptMapVisibility", cm, session, "<visibility/>", "false", "1");
				fail("a user who does not own the map changed its visibility");
			} catch (AxisFault e) {
				assertTrue(e.getMessage(), e.getMessage().contains("not the owner"));
			}
		}
		// The failed attempts must leave the owner's visibility at group 1.
		assertEquals("1", text(call(alter, "projectVisibility", cm, sessionID), "groupId"));

		String before = call(alter, "getRootFoldersList", sessionID).toString();
		// A concept that does not exist yields no folder id and leaves the root list unchanged.
		assertNull("a folder for an unknown concept",
				text(call(alter, "createConceptMapFolder", sessionID, -1, NS, "unknown" + System.nanoTime()), "id"));
		assertEquals(before, call(alter, "getRootFoldersList", sessionID).toString());
		// An unknown session gets a root list without any "id" element.
		assertNull(text(call(alter, "getRootFoldersList", "no" + sessionID), "id"));
	}
}
