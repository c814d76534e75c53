/*
 * Exercises the concept map services through the typed clients and through raw calls to
 * AlterConceptMapService, LockService and RefreshConceptMapService. The tests cover session edits
 * followed by a save, saved layouts, and locks that make a map read-only for a second user. The
 * helpers concept and map build uniquely named concepts and a map holding them, so each test works
 * on its own data. Raw answers are read with AXIOMDeserializer or text, and a rejected edit must
 * arrive as an AxisFault whose message holds ERR-0007.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.junit.Test;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.model.PlainConceptMap;

/** ConceptMapService, RefreshConceptMapService, LockService and the editing of AlterConceptMapService. */
public class ConceptMapServiceIT extends ServiceTestSupport {

	static final String NS = AlterConceptServiceIT.NS;
	/**
	 * Namespace of the concept services, given to client for the raw service clients.
	 */
	static final String CONCEPT_NS = "http://service.concept.web.lecoont.dfki.de";

	private final LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
	private final LeCoOntWebConceptMapEditClient alterMaps = new LeCoOntWebConceptMapEditClient(ENDPOINT);
	private final LeCoOntWebConceptMapClient maps = new LeCoOntWebConceptMapClient(ENDPOINT);
	private final AbstractLeCoOntWebClient alter = client("AlterConceptMapService", CONCEPT_NS);
	private final AbstractLeCoOntWebClient locks = client("LockService", CONCEPT_NS);
	private final AbstractLeCoOntWebClient refresh = client("RefreshConceptMapService", CONCEPT_NS);

	/**
	 * Calls an operation by name with positional arguments and reads the answer as a boolean.
	 */
	private boolean bool(AbstractLeCoOntWebClient client, String operation, Object... args) throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(call(client, operation, args));
	}

	private String concept(String sessionID, String label) throws Exception {
		// nanoTime makes the id unique per call, and the concept is created with type 0.
		String id = "m" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, id, 0, label, "", "", ""));
		return id;
	}

	/** A new map holding the concepts, as newConceptMapFromList puts them there. */
	private int map(String sessionID, String title, String... ids) throws Exception {
		// Each id is listed with the shared namespace and c2m 0; with no ids the list is empty and
		// the map holds no concepts.
		ConceptMap map = alterMaps.newConceptMap(sessionID, title, NS, "t_", 0);
		StringBuilder xml = new StringBuilder("<concepts>");
		for (String id : ids)
			xml.append("<concept><namespace>").append(NS).append("</namespace><uri>").append(id).append("</uri><c2m>0</c2m></concept>");
		alterMaps.newConceptMapFromList(sessionID, map.getId(), xml.append("</concepts>").toString());
		return (int) map.getId();
	}

	@Test
	public void aMapIsCreatedSavedReopenedEditedAndSavedAgain() throws Exception {
		String sessionID = newSession(newLogin());
		String a = concept(sessionID, "Anton"), b = concept(sessionID, "Berta"), c = concept(sessionID, "Carl");
		int cm = map(sessionID, "family " + a, a, b);
		int other = map(sessionID, "friends " + a, a, b);
		assertTrue(alterMaps.addEdgeToMap(sessionID, cm, NS, a, NS, b, "knows"));
		// The edge on cm is saved before the map is closed, while the other map gets its edge
		// through addEdgeToMapPersistant with no save call. Reopening below finds the edge on both
		// maps.
		assertTrue(bool(alter, "saveConceptMap", sessionID, cm, null));
		assertTrue(alterMaps.addEdgeToMapPersistant(sessionID, other, NS, a, NS, b, "knows"));
		assertTrue(bool(maps, "closeConceptMap", sessionID, cm));

		PlainConceptMap opened = maps.openConceptMap(sessionID, cm);
		assertEquals(2, opened.getConcepts().length);
		assertEquals(1, opened.getEdges().length);
		assertEquals("knows", opened.getEdges()[0].getType().getLabel());

		// These edits are made one after another in the session, and a single saveConceptMap
		// writes them before the close.
		assertTrue(bool(alter, "addConceptToMap", sessionID, cm, NS, c, 0, "Carl", "", "", ""));
		assertTrue(bool(alter, "setC2PRelation", sessionID, cm, NS, c, 1));
		assertTrue(bool(alter, "removeConceptFromMap", sessionID, cm, NS, b));
		assertTrue(bool(alter, "removeEdgeFromMap", sessionID, cm, NS, a, NS, b, "knows"));
		assertTrue(bool(alter, "changeMapInfo", sessionID, cm, NS, "t_", "family of " + a, 0));
		assertTrue(edit.alterConcept(sessionID, NS, c, 0, "Carla", "", "", ""));
		assertTrue(bool(alter, "saveConceptMap", sessionID, cm, null));
		assertTrue(bool(maps, "closeConceptMap", sessionID, cm));

		// After reopening, b and the edge are gone and a and c remain. The concept order is not
		// fixed, so Carla may be at either index.
		opened = maps.openConceptMap(sessionID, cm);
		assertEquals("family of " + a, opened.getProject().getProjectTitle());
		assertEquals(2, opened.getConcepts().length);
		assertEquals(0, opened.getEdges().length);
		assertTrue(opened.getConcepts()[0].getLabel().equals("Carla") || opened.getConcepts()[1].getLabel().equals("Carla"));
		assertEquals("the edge stays on the other map", 1, maps.openConceptMap(sessionID, other).getEdges().length);
	}

	@Test
	public void aLayoutIsSavedAndReadBack() throws Exception {
		String sessionID = newSession(newLogin());
		String a = concept(sessionID, "Dora");
		int cm = map(sessionID, "layout " + a, a);
		// The vertex x is 10.5 and is read back as "10". The title first is not what the list
		// shows: the listed title starts with Save on.
		String layout = "<layout><date>1700000000000</date><title>first</title><vertices><v><uri>" + NS + "#" + a
				+ "</uri><x>10.5</x><y>20</y><angle>0</angle><scale>1</scale></v></vertices></layout>";

		OMElement saved = call(alter, "saveLayout", sessionID, cm, layout);
		// The id of the saved layout is the key that getLayoutVertices takes.
		String layoutID = text(saved, "id");
		assertTrue(text(call(maps, "getLayoutDataList", sessionID, cm), "title").startsWith("Save on"));
		OMElement vertices = call(maps, "getLayoutVertices", sessionID, Integer.parseInt(layoutID));
		assertEquals(NS + "#" + a, text(vertices, "uri"));
		assertEquals("10", text(vertices, "x"));
		assertEquals("20", text(vertices, "y"));

		assertNotNull(text(call(alter, "saveConceptMapWithLayout", sessionID, cm, null, layout, "Close"), "id"));
		// split gives one more piece than there are matches, so 3 pieces mean two layouts titled
		// Save on: the first save and the one made with Close.
		assertEquals(3, call(maps, "getLayoutDataList", sessionID, cm).toString().split("Save on").length);
	}

	@Test
	public void aMapLockedByOneUserIsReadOnlyForAnotherUntilSavedAndReleased() throws Exception {
		// Two users, each with a session of their own; the first one creates the map.
		String first = newSession(newLogin()), second = newSession(newLogin());
		String a = concept(first, "Emil"), b = concept(first, "Frida");
		int cm = map(first, "locks " + a, a, b);

		assertFalse(maps.openConceptMap(first, cm).isReadOnly());
		// Only the lock holder sees the map writable. The second user neither holds the lock nor
		// gets it while the first has it, and an edit from that user fails with ERR-0007.
		assertTrue(bool(locks, "checkProjectLock", first, cm));
		assertTrue(maps.openConceptMap(second, cm).isReadOnly());
		assertFalse(bool(locks, "checkProjectLock", second, cm));
		assertFalse(bool(locks, "getProjectLock", second, cm));
		try {
			alterMaps.addEdgeToMap(second, cm, NS, a, NS, b, "likes");
			fail("a read-only map was edited");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0007"));
		}

		String c = concept(first, "Gerd");
		assertTrue(bool(alter, "addConceptToMap", first, cm, NS, c, 0, "Gerd", "", "", ""));
		// The first user saves the added concept with a layout and then releases the lock. The
		// second user then gets it, and the read-only states swap between the two.
		assertNotNull(text(call(alter, "saveConceptMapWithLayout", first, cm, null, "<layout><date>1</date></layout>", "Save"), "id"));
		call(locks, "releaseProjectLock", first, cm);
		assertTrue(bool(locks, "getProjectLock", second, cm));
		assertFalse(maps.openConceptMap(second, cm).isReadOnly());
		assertTrue(maps.openConceptMap(first, cm).isReadOnly());
		assertTrue(alterMaps.addEdgeToMap(second, cm, NS, a, NS, b, "likes"));
		assertTrue(bool(alter, "saveConceptMap", second, cm, null));

		// The refreshed map carries the edge the second user saved.
		assertEquals(1, AXIOMDeserializer.deserializePlainConceptMapFromResponse(
				call(refresh, "refreshConceptMap", second, cm)).getEdges().length);
		// A closed map reopened through refreshAndLockConceptMap comes back writable for the
		// caller, with its one concept.
		int fresh = map(first, "fresh " + a, a);
		assertTrue(bool(maps, "closeConceptMap", first, fresh));
		PlainConceptMap locked = AXIOMDeserializer.deserializePlainConceptMapFromResponse(
				call(refresh, "refreshAndLockConceptMap", first, fresh));
		assertFalse(locked.isReadOnly());
		assertEquals(1, locked.getConcepts().length);
	}

	@Test
	public void aConceptAndAnEdgeRemovedRightAfterTheyWereAddedAreGone() throws Exception {
		String sessionID = newSession(newLogin());
		String a = concept(sessionID, "Hans"), b = concept(sessionID, "Ida"), c = concept(sessionID, "Jan");
		int cm = map(sessionID, "undo " + a, a, b);
		// The map is saved once, so the add-and-remove pairs after it act on a stored map.
		// Reopening without another save must show 2 concepts and no edge.
		assertTrue(bool(alter, "saveConceptMap", sessionID, cm, null));

		assertTrue(bool(alter, "addConceptToMap", sessionID, cm, NS, c, 0, "Jan", "", "", ""));
		assertTrue(bool(alter, "removeConceptFromMap", sessionID, cm, NS, c));
		assertTrue(alterMaps.addEdgeToMap(sessionID, cm, NS, a, NS, b, "knows"));
		assertTrue(bool(alter, "removeEdgeFromMap", sessionID, cm, NS, a, NS, b, "knows"));
		PlainConceptMap opened = maps.openConceptMap(sessionID, cm);
		assertEquals(2, opened.getConcepts().length);
		assertEquals(0, opened.getEdges().length);
	}

	@Test
	public void aConceptLockedByAnotherUserIsAddedToAMapOnlyWithTheSameData() throws Exception {
		String first = newSession(newLogin()), second = newSession(newLogin());
		String c = concept(first, "Karl");
		int cm = map(first, "locked " + c);
		// The second user locks the concept itself, not a map. The first user may then add it only
		// with the label it already has; another label fails with ERR-0007.
		assertTrue(bool(locks, "getConceptLock", second, NS, c));
		try {
			call(alter, "addConceptToMap", first, cm, NS, c, 0, "Other", "", "", "");
			fail("a concept locked by another user was added with other data");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERR-0007"));
		}
		assertTrue(bool(alter, "addConceptToMap", first, cm, NS, c, 0, "Karl", "", "", ""));
	}

	@Test
	public void theMapListsAndRecentMaps() throws Exception {
		String sessionID = newSession(newLogin());
		String a = concept(sessionID, "Gustav");
		int cm = map(sessionID, "list " + a, a);
		maps.openConceptMap(sessionID, cm);

		boolean listed = false;
		for (ConceptMap map : maps.getConceptMapList(sessionID).getData())
			listed |= map.getId() == cm;
		assertTrue(listed);
		assertTrue(call(maps, "getMostRecentMaps", sessionID).toString().contains("list " + a));
		// getProjectID finds the map by title and answers its id as text in a return element.
		assertEquals(Integer.toString(cm), text(call(maps, "getProjectID", sessionID, "list " + a), "return"));
		assertEquals("list " + a, text(call(maps, "getProjectMetaData", sessionID, cm), "projectTitle"));
	}

	@Test
	public void theErrorPathsOfMaps() throws Exception {
		String sessionID = newSession(newLogin());
		try {
			// An unknown map id raises an AxisFault. An unknown session gives null, false or an
			// empty list instead of a fault.
			maps.openConceptMap(sessionID, 999999);
			fail("an unknown map was opened");
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
		}
		assertNull(maps.openConceptMap("no" + sessionID, 1));
		assertFalse(bool(maps, "closeConceptMap", sessionID, 999999));
		assertNull(text(call(maps, "getConceptMapList", "no" + sessionID), "id"));
		assertFalse(alterMaps.addEdgeToMap("no" + sessionID, 1, NS, "a", NS, "b", "knows"));
	}
}
