/*
 * Integration tests of AlterConceptService against the running server at ENDPOINT, together with
 * ConceptService reads and LockService locks. Each test logs in fresh users through
 * ServiceTestSupport and builds concept ids from System.nanoTime(), so runs do not collide. They
 * cover creating, altering, locking and reverting a concept, and a false answer for an unknown
 * session. They also cover faults for an unlocked revert and for another user's lock, and info
 * items added, altered and removed, also on a concept placed on a map. Last come visibility, an
 * owner change and a rights request mail caught by a local SMTP server.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.mail.internet.MimeMessage;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import de.dfki.lecoont.web.model.PlainConceptInfo;

/** AlterConceptService, with ConceptService.getConceptData and getRelatedInfo. */
public class AlterConceptServiceIT extends ServiceTestSupport {

	static final String NS = "http://test.lecoont/concepts";

	private final LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
	private final LeCoOntWebConceptClient concepts = new LeCoOntWebConceptClient(ENDPOINT);
	/**
	 * Raw clients for operations that have no typed wrapper. They are called through call(client,
	 * operation, args) with positional arguments.
	 */
	private final AbstractLeCoOntWebClient alter = client("AlterConceptService", "http://service.concept.web.lecoont.dfki.de");
	private final AbstractLeCoOntWebClient locks = client("LockService", "http://service.concept.web.lecoont.dfki.de");

	/**
	 * Runs the operation and decodes its answer as a boolean; an AxisFault from the server
	 * propagates as an exception.
	 */
	private boolean bool(AbstractLeCoOntWebClient client, String operation, Object... args) throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(call(client, operation, args));
	}

	@Test
	public void aConceptIsCreatedAlteredRevertedAndReadBack() throws Exception {
		String sessionID = newSession(newLogin());
		String id = "c" + System.nanoTime();

		// createConcept takes namespace and local id separately; the int after them is the type id
		// that getTypeID later reads back.
		assertTrue(edit.createConcept(sessionID, NS, id, 2, "Anna", "Anne", "a person", "Anna (de)"));
		PlainConceptInfo read = concepts.getConceptData(sessionID, NS, id);
		assertEquals("Anna", read.getLabel());
		assertEquals("a person", read.getDescription());
		assertEquals(2, read.getTypeID());

		assertTrue(edit.alterConcept(sessionID, NS, id, 3, "Anna B.", "Anne", "a role", "Anna (de)"));
		read = concepts.getConceptData(sessionID, NS, id);
		assertEquals("Anna B.", read.getLabel());
		assertEquals(3, read.getTypeID());

		assertTrue(bool(locks, "getConceptLock", sessionID, NS, id));
		// Reverting needs the lock taken just above. The label stays the altered one afterwards,
		// so this revert leaves the alterConcept change in place.
		assertTrue(bool(alter, "revertConcept", sessionID, NS, id));
		assertEquals("Anna B.", concepts.getConceptData(sessionID, NS, id).getLabel());

		String other = "n" + System.nanoTime();
		// newConcept and createExtConcept take the full URI, namespace plus "#" plus id, while
		// getConceptData reads by namespace and id apart.
		assertTrue(bool(alter, "newConcept", sessionID, NS + "#" + other, 0, "Berlin", "", "a city", ""));
		assertEquals("Berlin", concepts.getConceptData(sessionID, NS, other).getLabel());

		String ext = "e" + System.nanoTime();
		assertTrue(bool(alter, "createExtConcept", sessionID, NS + "#" + ext, 0, "Bremen", "", "", "",
				"http://example.org/pimo#Bremen", 1));
		// The native URI passed to createExtConcept comes back from getNativeUri.
		assertEquals("http://example.org/pimo#Bremen", concepts.getConceptData(sessionID, NS, ext).getNativeUri());
	}

	@Test
	public void theErrorPathsOfConcepts() throws Exception {
		String sessionID = newSession(newLogin());
		String id = "c" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, id, 0, "Mine", "", "", ""));

		// An unknown session makes alterConcept answer false rather than raise a fault.
		assertFalse("an unknown session", edit.alterConcept("no" + sessionID, NS, id, 0, "Theirs", "", "", ""));
		try {
			// Reverting a concept without holding its lock raises a fault whose message contains
			// ERR-0006.
			call(alter, "revertConcept", sessionID, NS, id);
			fail("a concept that is not locked was reverted");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0006"));
		}

		assertTrue(bool(locks, "getConceptLock", sessionID, NS, id));
		String otherSession = newSession(newLogin());
		try {
			// While the first user holds the lock, a second user's alter faults with ERR-0002, and
			// the label below shows the concept unchanged.
			edit.alterConcept(otherSession, NS, id, 0, "Theirs", "", "", "");
			fail("a concept locked by another user was altered");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0002"));
		}
		assertEquals("Mine", concepts.getConceptData(sessionID, NS, id).getLabel());
	}

	@Test
	public void anInfoItemIsAddedAlteredListedAndRemoved() throws Exception {
		String sessionID = newSession(newLogin());
		String id = "c" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, id, 0, "Report", "", "", ""));

		OMElement added = call(alter, "addItemToConcept", sessionID, NS, id, "report.pdf", "main",
				"http://example.org/" + id + "/report.pdf", "pdf", "related", 0);
		// The answer echoes the new item, so its resName can be checked directly.
		assertEquals("report.pdf", text(added, "resName"));

		OMElement listed = call(concepts, "getRelatedInfo", sessionID, NS, id);
		assertEquals("http://example.org/" + id + "/report.pdf", text(listed, "url"));
		// getRelatedInfo yields two ids per item, db_id and db_id_2. alterItem4Concept needs both,
		// while removeItemFromConcept needs only the second.
		long infoID = Long.parseLong(text(listed, "db_id"));
		long infoID2 = Long.parseLong(text(listed, "db_id_2"));

		assertTrue(bool(alter, "alterItem4Concept", sessionID, NS, id, infoID, infoID2, "summary.pdf", "main",
				"http://example.org/" + id + "/report.pdf", "pdf", "related", 0));
		assertEquals("summary.pdf", text(call(concepts, "getRelatedInfo", sessionID, NS, id), "resName"));

		assertTrue(bool(alter, "removeItemFromConcept", sessionID, NS, id, infoID2));
		// After removal the answer holds no url element, so text gives null.
		assertNull(text(call(concepts, "getRelatedInfo", sessionID, NS, id), "url"));
	}

	@Test
	public void anInfoItemOfAConceptOnAMapLockedByAnotherUserIsAlteredAndRemoved() throws Exception {
		String owner = newSession(newLogin()), other = newSession(newLogin());
		String id = "c" + System.nanoTime();
		assertTrue(edit.createConcept(owner, NS, id, 0, "Locked", "", "", ""));
		call(alter, "addItemToConcept", owner, NS, id, "plan.pdf", "main", "http://example.org/" + id, "pdf", "related", 0);
		OMElement listed = call(concepts, "getRelatedInfo", owner, NS, id);
		long infoID = Long.parseLong(text(listed, "db_id")), infoID2 = Long.parseLong(text(listed, "db_id_2"));
		// The concept is placed on one of the owner's maps via newConceptMapFromList. Its XML
		// names the namespace, the local uri and a c2m value.
		long cm = new LeCoOntWebConceptMapEditClient(ENDPOINT).newConceptMap(owner, "locked " + id, NS, "l_", 0).getId();
		new LeCoOntWebConceptMapEditClient(ENDPOINT).newConceptMapFromList(owner, cm, "<concepts><concept><namespace>" + NS
				+ "</namespace><uri>" + id + "</uri><c2m>0</c2m></concept></concepts>");

		// The second user takes no lock first and still alters and removes the info item of the
		// concept on the owner's map.
		assertTrue(bool(alter, "alterItem4Concept", other, NS, id, infoID, infoID2, "draft.pdf", "main",
				"http://example.org/" + id, "pdf", "related", 0));
		assertEquals("draft.pdf", text(call(concepts, "getRelatedInfo", other, NS, id), "resName"));
		assertTrue(bool(alter, "removeItemFromConcept", other, NS, id, infoID2));
		assertNull(text(call(concepts, "getRelatedInfo", other, NS, id), "url"));
	}

	@Test
	public void visibilityIsSetAndReadTheOwnerChangesAndARightsRequestIsMailed() throws Exception {
		String login = newLogin();
		String sessionID = newSession(login);
		String id = "c" + System.nanoTime();
		String uri = NS + "#" + id;
		assertTrue(edit.createConcept(sessionID, NS, id, 0, "Shared", "", "", ""));

		OMElement visibility = call(alter, "getConceptVisbillity", sessionID, uri, "0");
		// A freshly created concept reads back visibility for group 1 with read set to true.
		assertEquals("1", text(visibility, "groupId"));
		assertEquals("true", text(visibility, "read"));

		String xml = "<visibility><ConceptVisibility><item><concept>" + uri
				+ "</concept><groupId>1</groupId><read>false</read><write>true</write></item></ConceptVisibility></visibility>";
		// insertConceptVisibility takes the XML list of items and answers with the stored state:
		// here read false and write true for group 1.
		assertEquals("false", text(call(alter, "insertConceptVisibility", uri, "0", sessionID, xml, "true", ""), "read"));
		visibility = call(alter, "getConceptVisbillity", sessionID, uri, "0");
		assertEquals("false", text(visibility, "read"));
		assertEquals("true", text(visibility, "write"));

		String heir = newLogin();
		newSession(heir);
		// The heir logs in first; updateConceptOwner takes the concept URI and the heir's login.
		assertTrue(bool(alter, "updateConceptOwner", sessionID, uri, heir));

		// The SMTP server runs only around the mail check, and finally stops it even when an
		// assertion fails.
		GreenMail smtp = startSmtp();
		try {
			assertTrue(bool(alter, "sendConceptRightRequest", heir + "@localhost", login + "@localhost", heir,
					"Shared", "a map", sessionID));
			// Waits up to 10000 ms for one message to arrive.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals(heir + "@localhost", mail.getAllRecipients()[0].toString());
			String body = GreenMailUtil.getBody(mail);
			// The body must hold the concept label, the map text and the first user's login.
			assertTrue(body, body.contains("Shared") && body.contains("a map") && body.contains(login));
		} finally {
			smtp.stop();
		}
	}
}
