/*
 * Runs the typed client classes against the running web application and checks the model objects
 * they return. The tests cover accounts and sessions, then concepts, concept maps, search sessions
 * and task contexts. Each test starts from a fresh login and session from ServiceTestSupport and
 * builds labels from System.nanoTime, so runs do not match data left on the server. One test also
 * feeds a reformatted response straight to AXIOMDeserializer to check that whitespace between
 * elements leaves the result unchanged.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.apache.axiom.om.util.AXIOMUtil;
import org.junit.Test;

import de.dfki.lecoont.db.C2PRelatype;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.SearchResult;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

/** The client classes of 003_client against the running web application, with what AXIOMDeserializer makes of it. */
public class ClientLibraryIT extends ServiceTestSupport {

	@Test
	public void theArisClientWorksOnAccountsConceptsAndMaps() throws Exception {
		// A session for this login is opened before the ARIS client logs in with the same login
		// and the password secret.
		String login = newLogin();
		newSession(login);
		LeCoOntWebARISClient aris = new LeCoOntWebARISClient(ENDPOINT);
		assertTrue(aris.logIn(login, "secret"));
		String other = newLogin();
		// Each step here needs the password set by the one before: the account is created with pw,
		// changed to pw2, reset by its mail address to pw3, and only pw3 opens a session.
		assertTrue(aris.createUser(other, "pw", other + "@localhost"));
		assertTrue(aris.updateUserPasswd(other, "pw", "pw2"));
		assertTrue(aris.resetUserPasswd(other, other + "@localhost", "pw3"));
		assertTrue(aris.createSession(other, "pw3").length() > 0);

		String guid = "g" + System.nanoTime();
		// The answer is the URI built from the ARIS prefix, the stereotype name, a hash and the
		// guid, so a guid g1 gives the prefix followed by Product#g1.
		String uri = aris.createConcept(guid, "Pump " + guid, "P", ConceptStereotypes.Product, "a pump", "Pumpe");
		assertEquals(LeCoOntWebARISClient.ADIWA_ARIS_URI_PREFIX + "Product#" + guid, uri);
		String valve = aris.createConcept("v" + guid, "Valve " + guid, "", ConceptStereotypes.Component, "", "");
		assertTrue(aris.updateConcept(uri, "Big pump " + guid, "P", "a big pump", "Pumpe"));
		String week = aris.createConcept("w" + guid, "Week " + guid, "", ConceptStereotypes.CalendarWeek, "", "");
		// A CalendarWeek concept is expected to come back with type id 15.
		assertEquals("not a season", 15, aris.getConceptData(week).getTypeID());
		PlainConceptInfo read = aris.getConceptData(uri);
		assertEquals("Big pump " + guid, read.getLabel());
		// updateConcept takes no stereotype, so the type 201 given for Product must survive the
		// relabelling.
		assertEquals("updateConcept keeps the type", 201, read.getTypeID());
		// The search by label and type must find the new label, so the update also reached the
		// search.
		assertEquals("Big pump " + guid, aris.getConceptsOfTypeWithLabelLike("Big pump " + guid, 201).getData()[0].getLabel());

		// The returned map id is the key for addConcepts2Map, addConceptRelation and
		// openConceptMap below.
		long cm = aris.createConceptMap("plant " + guid, ConceptMapTypes.WorkBreakdownStructure);
		ArrayList<Concept2Map> concepts = new ArrayList<Concept2Map>();
		Concept2Map first = new Concept2Map();
		first.uri = uri;
		first.c2p = C2PRelatype.byID(0);
		Concept2Map second = new Concept2Map();
		second.uri = valve;
		second.c2p = C2PRelatype.byID(0);
		concepts.add(first);
		concepts.add(second);
		aris.addConcepts2Map(cm, concepts);
		// openConceptMap must show this as the map's single edge, labelled has part, between the
		// two concepts added just before.
		assertTrue(aris.addConceptRelation(cm, uri, valve, "has part", true));

		PlainConceptMap map = aris.openConceptMap(cm);
		assertEquals("plant " + guid, map.getProject().getProjectTitle());
		// A WorkBreakdownStructure map is expected to report project type 2, and to be writable
		// for the account that created it.
		assertEquals(2, map.getProject().getProjectType());
		assertEquals(2, map.getConcepts().length);
		assertEquals(1, map.getEdges().length);
		assertEquals("has part", map.getEdges()[0].getType().getLabel());
		assertFalse(map.isReadOnly());
	}

	@Test
	public void theConceptClientsDeserializeAConceptWithItsNeighboursAndEmptyLists() throws Exception {
		// twoRelatedConcepts answers both concept ids and the map id; only the first id is used
		// here.
		String sessionID = newSession(newLogin());
		String word = "Lib" + System.nanoTime();
		String[] ids = ConceptServiceIT.twoRelatedConcepts(sessionID, word, "works with");
		LeCoOntWebConceptClient concepts = new LeCoOntWebConceptClient(ENDPOINT);

		PlainConceptInfo first = concepts.getConceptData(sessionID, ConceptServiceIT.NS, ids[0]);
		assertEquals(word + " Adler", first.getLabel());
		assertEquals(2, first.getTypeID());
		// The first neighbour group carries the relation name and the concept at its other end.
		RelatedConceptContainer related = first.getNearestConcepts()[0];
		assertEquals("works with", related.getRelationName());
		assertEquals(word + " Bergbau", related.getConcepts()[0].getLabel());

		// The raw response is turned into text, a newline and indentation are put between every
		// pair of adjacent tags, and the text is parsed again. The deserializer must then skip the
		// whitespace nodes between elements and still find neighbours and maps.
		PlainConceptInfo indented = AXIOMDeserializer.deserializeWeightedConceptFromResponse(AXIOMUtil.stringToOM(
				call(concepts, "getConceptData", sessionID, ConceptServiceIT.NS, ids[0]).toString().replace("><", ">\n  <")));
		assertEquals(word + " Bergbau", indented.getNearestConcepts()[0].getConcepts()[0].getLabel());
		assertEquals("map " + word, indented.getProjects()[0].getProjectTitle());

		// Both fixture labels start with the word, so autocomplete finds exactly two; a term no
		// label carries yields an empty array rather than null.
		assertEquals(2, concepts.autoCompleteConcept(sessionID, word).getData().length);
		assertEquals(0, concepts.autoCompleteConcept(sessionID, "nothing" + word).getData().length);

		LeCoOntWebConceptMapClient maps = new LeCoOntWebConceptMapClient(ENDPOINT);
		boolean listed = false;
		// The list holds ConceptMap objects, and the map is matched by its title.
		for (ConceptMap map : maps.getConceptMapList(sessionID).getData())
			listed |= ("map " + word).equals(map.getProjectTitle());
		assertTrue(listed);
	}

	@Test
	public void theClassificationClientSearchesAndWorksOnContexts() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Cls" + System.nanoTime();
		LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
		// Eleven concepts: index 0 gets type 2 and the ten others type 5, so the search finds 11
		// and a type filter can single out n0.
		for (int i = 0; i < 11; i++)
			assertTrue(edit.createConcept(sessionID, ConceptServiceIT.NS, word + i, i == 0 ? 2 : 5, word + " n" + i, "", "", ""));
		String uri = ConceptServiceIT.NS + "#" + word + "0";
		// The remainder keeps the task number below 100000000, inside int range, and differs
		// between runs.
		int task = (int) (System.nanoTime() % 100000000);
		LeCoOntWebClassificationClient classification = new LeCoOntWebClassificationClient(ENDPOINT);

		// With 11 hits and pages of 10, page 0 holds 10 and reports a next page, and page 1 holds
		// the last one. Page numbers count from 0, so the last page is number 1.
		SearchResult result = classification.getSearchSession(0, 0, sessionID, word, task);
		assertEquals(11, result.getConceptNumber());
		assertEquals(10, result.getCurrentPage().length);
		assertTrue(result.isHasNextPage());
		String search = result.getSessionID();
		assertEquals(1, classification.goToNextSessionPage(search).getCurrentPage().length);
		assertEquals(1, classification.getSessionLastPage(search).getPageNumber());
		// After getSessionLastPage the cursor is on page 1, so a previous page exists; after
		// getSessionFirstPage only a next page is left.
		assertTrue(classification.hasPrevSessionPage(search));
		assertEquals(0, classification.goToPrevSessionPage(search).getPageNumber());
		assertEquals(1, classification.goToSessionPage(search, 1).getPageNumber());
		assertEquals(0, classification.getSessionFirstPage(search).getPageNumber());
		assertFalse(classification.hasPrevSessionPage(search));
		assertTrue(classification.hasNextSessionPage(search));
		SearchResult persons = classification.setSessionFilter(search, 2);
		assertEquals(1, persons.getConceptNumber());
		assertEquals(word + " n0", persons.getCurrentPage()[0].getLabel());

		// The added concept comes back first on the task's page.
		assertEquals(uri, classification.addTaskConcept(sessionID, task, uri, 2).getCurrentPage()[0].getUrl());
		assertEquals(uri, classification.getTaskConcepts(sessionID, task).getCurrentPage()[0].getUrl());
		assertEquals(uri, classification.getParentTasksConcepts(sessionID, task + 1, task + ",0").getCurrentPage()[0].getUrl());
		// With n0 now in the task context, the feedback filter on top of the type 2 filter leaves
		// nothing. Resetting the type filter to 0 then gives 10, the 11 hits less the one in the
		// context.
		assertEquals("the only person is in the context now", 0, classification.setSessionFeedbackFilter(search, true).getConceptNumber());
		assertEquals(10, classification.setSessionFilter(search, 0).getConceptNumber());

		String page = "http://example.org/" + word;
		// A page URL is attached to n0, so getUrlConcepts finds the concept from that page.
		call(client("AlterConceptService", ConceptMapServiceIT.CONCEPT_NS), "addItemToConcept", sessionID,
				ConceptServiceIT.NS, word + "0", "page", "main", page, "", "related", 0);
		assertEquals(uri, classification.getUrlConcepts(sessionID, page, task).getCurrentPage()[0].getUrl());

		LeCoOntWebConceptMapEditClient maps = new LeCoOntWebConceptMapEditClient(ENDPOINT);
		int first = (int) maps.newConceptMap(sessionID, word + " m1", ConceptServiceIT.NS, "c_", 0).getId();
		int second = (int) maps.newConceptMap(sessionID, word + " m2", ConceptServiceIT.NS, "c_", 0).getId();
		// Each add or remove answers the task's current map list, so the lengths run 1, 2, 2, 1,
		// 0.
		assertEquals(1, classification.addConceptMap2Task(sessionID, task, first).getData().length);
		assertEquals(2, classification.addConceptMaps2Task(sessionID, task, new int[] { second }).getData().length);
		assertEquals(2, classification.getTaskConceptMaps(sessionID, task).getData().length);
		assertEquals(1, classification.removeCMFromTask(sessionID, task, first).getData().length);
		assertEquals(0, classification.removeCMsFromTask(sessionID, new int[] { second }, task).getData().length);
	}

	@Test
	public void aWeightedSearchResultIsDeserialized() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Wsr" + System.nanoTime();
		// Label, alternative label, description and type 4 are all set, so every field of the
		// weighted result can be checked.
		assertTrue(new LeCoOntWebConceptEditClient(ENDPOINT).createConcept(sessionID, ConceptServiceIT.NS, word, 4, word + " dept", "D", "a department", ""));
		// The unique word gives a single hit, and its URL is the namespace, a hash and the id.
		WeightedConceptInfo found = new LeCoOntWebClassificationClient(ENDPOINT).getSearchSession(0, 0, sessionID, word, 1).getCurrentPage()[0];
		assertEquals(word + " dept", found.getLabel());
		assertEquals("D", found.getAltLabel());
		assertEquals("a department", found.getDescription());
		assertEquals(4, found.getTypeID());
		assertEquals(ConceptServiceIT.NS + "#" + word, found.getUrl());
	}
}
