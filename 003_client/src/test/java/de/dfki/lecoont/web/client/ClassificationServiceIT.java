/*
 * Integration tests of ClassificationService, called through a raw client. They cover keyword
 * searches that open a paged search session, and context concepts added with values and hidden by
 * the feedback filter. They also cover finding concepts through an attached URL, adding maps to
 * and removing them from a context, and faults for an unknown search session id. Each test uses
 * fresh logins and labels built from System.nanoTime(), so hits come only from the concepts that
 * test creates. Answers are read field by field with text and, for per-concept weights, with
 * weight.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.AxisFault;
import org.junit.Test;

/** ClassificationService: search sessions, context concepts with feedback, maps of a context. */
public class ClassificationServiceIT extends ServiceTestSupport {

	static final String NS = AlterConceptServiceIT.NS;

	private final LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
	private final LeCoOntWebConceptMapEditClient maps = new LeCoOntWebConceptMapEditClient(ENDPOINT);
	private final AbstractLeCoOntWebClient classification = client("ClassificationService", "http://service.classification.web.lecoont.dfki.de");

	private OMElement search(String operation, Object... args) throws Exception {
		return call(classification, operation, args);
	}

	/** The weight of the concept with this uri in a search result. */
	private static String weight(OMElement result, String uri) {
		// Walks the currentPage children of the answer's first element and matches each by its
		// url. A concept that is not on the shown page gives null.
		for (java.util.Iterator<?> it = result.getFirstElement().getChildrenWithName(new QName("currentPage")); it.hasNext();) {
			OMElement concept = (OMElement) it.next();
			if (uri.equals(text(concept, "url")))
				return text(concept, "weight");
		}
		return null;
	}

	/**
	 * Creates a concept with a fresh local id and returns its full URI, namespace plus "#" plus
	 * id, the form that search answers list under url.
	 */
	private String concept(String sessionID, String label, int type) throws Exception {
		String id = "s" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, id, type, label, "", "", ""));
		return NS + "#" + id;
	}

	@Test
	public void aQueryIsPagedForthAndBackAndFilteredByType() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Qz" + System.nanoTime();
		// Twelve concepts alternate between types 2 and 5, six of each; the counts below read them
		// back as personNumber and orgNumber.
		for (int i = 0; i < 12; i++)
			concept(sessionID, word + " item" + i, i % 2 == 0 ? 2 : 5);

		OMElement first = search("getSearchSession4Query", 0, sessionID, word, "ctx" + word);
		String id = text(first, "sessionID");
		// Twelve hits at ten per page make two pages, numbered from 0.
		assertEquals("12", text(first, "conceptNumber"));
		assertEquals("2", text(first, "pageCount"));
		assertEquals("0", text(first, "pageNumber"));
		assertEquals("6", text(first, "personNumber"));
		assertEquals("6", text(first, "orgNumber"));
		String other = newSession(newLogin());
		// Another user's identical query finds nothing, and repeating the first query still finds
		// twelve, so hits are limited to the user's own concepts.
		assertEquals("another user's search", "0", text(search("getSearchSession4Query", 0, other, word, "ctx" + word), "conceptNumber"));
		assertEquals("12", text(search("getSearchSession4Query", 0, sessionID, word, "ctx" + word), "conceptNumber"));
		// Counting the currentPage start tags gives the concepts on a page: ten on the first, and
		// two on the last below.
		assertEquals(10, first.toString().split("<currentPage").length - 1);
		// The same answer with whitespace between elements must still decode to twelve concepts.
		assertEquals("an indented answer", 12, AXIOMDeserializer.deserializeSearchResult(
				AXIOMUtil.stringToOM(first.toString().replace("><", ">\n  <"))).getConceptNumber());
		assertTrue(AXIOMDeserializer.deserializeBooleanResult(search("hasNextSessionPage", id)));
		assertFalse(AXIOMDeserializer.deserializeBooleanResult(search("hasPrevSessionPage", id)));

		OMElement next = search("goToNextSessionPage", id);
		assertEquals("1", text(next, "pageNumber"));
		assertEquals(2, next.toString().split("<currentPage").length - 1);
		assertEquals("true", text(next, "hasPrevPage"));
		assertEquals("0", text(search("goToPrevSessionPage", id), "pageNumber"));
		assertEquals("1", text(search("getSessionLastPage", id), "pageNumber"));
		assertEquals("0", text(search("getSessionFirstPage", id), "pageNumber"));
		assertEquals("1", text(search("goToSessionPage", id, 1), "pageNumber"));

		// Filter "2" keeps the six type-2 concepts, which fit on one page, and the URI list then
		// holds six URIs of NS.
		OMElement persons = search("setSessionMultiFilter", id, "2");
		assertEquals("6", text(persons, "conceptNumber"));
		assertEquals("1", text(persons, "pageCount"));
		assertEquals(6, search("getSearchResultsURIList", id).toString().split(NS).length - 1);
		// Filtering by type 5 when the session is opened also yields six, in a separate context.
		assertEquals("6", text(search("getSearchSession4QueryWithMultiFilter", "5", sessionID, word, "other" + word), "conceptNumber"));
	}

	@Test
	public void conceptsAreAddedToAContextVotedOnAndHiddenByTheFeedbackFilter() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Ctx" + System.nanoTime();
		String context = "ctx" + word, other = "other" + word;
		String added = concept(sessionID, word + " added", 0);
		String rejected = concept(sessionID, word + " rejected", 0);
		String elsewhere = concept(sessionID, word + " elsewhere", 0);
		concept(sessionID, word + " found", 0);

		assertTrue(search("addContextConcept", sessionID, context, added, 2).toString().contains(added));
		// The same concept is added twice with different values. The weights read below come out
		// as 2.0 for it and 1.0 for the concept added once to the other context.
		search("addContextConcept", sessionID, context, added, 1);
		search("addContextConcept", sessionID, context, rejected, 7);
		search("addContextConcept", sessionID, other, elsewhere, 2);
		assertEquals(added, text(search("getContextConcepts", sessionID, context), "url"));

		OMElement both = search("getConcepts4ContextGUIDList", sessionID, context + "," + other);
		assertEquals("2.0", weight(both, added));
		assertEquals("1.0", weight(both, elsewhere));

		// The query matches four concepts. The two added to this context are hidden by the
		// feedback filter, so two are shown and two are counted as hidden.
		OMElement filtered = search("getSearchSession4Query", 0, sessionID, word, context);
		assertEquals("2", text(filtered, "conceptNumber"));
		assertEquals("2", text(filtered, "hiddenConceptNumber"));
		assertFalse(filtered.toString().contains(added) || filtered.toString().contains(rejected));
		// Switching the feedback filter off on that search session shows all four.
		assertEquals("4", text(search("setSessionFeedbackFilter", text(filtered, "sessionID"), false), "conceptNumber"));

		// After a further addition with value 3, the answer no longer lists the concept.
		assertFalse(search("addContextConcept", sessionID, context, added, 3).toString().contains(added));

		String second = newSession(newLogin());
		String shared = concept(second, "Shared " + System.nanoTime(), 0);
		// The first user reads the context before the second user adds to it. The later read must
		// include that addition, so a context name is shared across users.
		search("getContextConcepts", sessionID, context);
		search("addContextConcept", second, context, shared, 2);
		assertTrue("another user's addition", search("getContextConcepts", sessionID, context).toString().contains(shared));
	}

	@Test
	public void theConceptsOfAUrlAreFound() throws Exception {
		String sessionID = newSession(newLogin());
		String uri = concept(sessionID, "Page topic", 0);
		String url = "http://example.org/page" + System.nanoTime();
		// The item is attached through AlterConceptService using the local id after "#", and the
		// URL search then finds exactly that concept.
		call(client("AlterConceptService", ConceptMapServiceIT.CONCEPT_NS), "addItemToConcept", sessionID, NS,
				uri.substring(uri.indexOf('#') + 1), "page", "main", url, "", "related", 0);
		OMElement found = search("getSearchSession4Url", 0, sessionID, url, "ctx" + url);
		assertEquals("1", text(found, "conceptNumber"));
		assertEquals(uri, text(found, "url"));
	}

	@Test
	public void mapsAreAddedToAndRemovedFromAContext() throws Exception {
		String sessionID = newSession(newLogin());
		String context = "maps" + System.nanoTime();
		// Three maps whose titles differ by suffix, so each can be found in an answer by its
		// title.
		long first = maps.newConceptMap(sessionID, context + " 1", NS, "c_", 0).getId();
		long second = maps.newConceptMap(sessionID, context + " 2", NS, "c_", 0).getId();
		long third = maps.newConceptMap(sessionID, context + " 3", NS, "c_", 0).getId();

		assertTrue(search("addConceptMap2Context", sessionID, context, first).toString().contains(context + " 1"));
		// The plural operations take the map ids joined by commas.
		String all = search("addConceptMaps2Context", sessionID, context, second + "," + third).toString();
		assertTrue(all, all.contains(context + " 2") && all.contains(context + " 3"));
		assertTrue(search("getContextConceptMaps", sessionID, context).toString().contains(context + " 1"));
		// Removing the first map leaves its title out of the answer.
		assertFalse(search("removeCMFromConcept", sessionID, context, first).toString().contains(context + " 1"));
		// Once the other two are removed, no title containing the context name remains.
		assertFalse(search("removeCMsFromContext", sessionID, context, second + "," + third).toString().contains(context));
	}

	@Test
	public void anUnknownSearchSession() throws Exception {
		// Each of these three paging operations must raise an AxisFault for a session id that was
		// never opened.
		for (String operation : new String[] { "getSessionFirstPage", "goToNextSessionPage", "hasNextSessionPage" }) {
			try {
				search(operation, "unknown" + System.nanoTime());
				fail(operation + " answered for an unknown search session");
			} catch (AxisFault e) {
				// the session manager throws for an id it does not hold
			}
		}
	}
}
