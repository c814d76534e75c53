/*
 * Covers concept look-up, autocompletion and the mapping between LeCoOnt and native URIs. Typed
 * clients are used where they exist, and raw calls read with text or AXIOMDeserializer elsewhere.
 * twoRelatedConcepts builds the shared fixture, which ClientLibraryIT uses as well: two concepts
 * whose labels share a prefix, on one map and joined by a saved edge. Labels carry
 * System.nanoTime, so autocomplete and search match only this run's concepts.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.junit.Test;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

/** ConceptService (look-up, autocomplete) and IntegrationService (URI mapping). */
public class ConceptServiceIT extends ServiceTestSupport {

	static final String NS = AlterConceptServiceIT.NS;

	private final LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
	private final LeCoOntWebConceptClient concepts = new LeCoOntWebConceptClient(ENDPOINT);
	private final LeCoOntWebConceptMapEditClient maps = new LeCoOntWebConceptMapEditClient(ENDPOINT);
	private final AbstractLeCoOntWebClient locks = client("LockService", "http://service.concept.web.lecoont.dfki.de");
	private final AbstractLeCoOntWebClient integration = client("IntegrationService", "http://service.integration.web.lecoont.dfki.de");

	/** Two concepts on a new map, joined by an edge with this label; answers the id of the first. */
	static String[] twoRelatedConcepts(String sessionID, String label, String relation) throws Exception {
		LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
		LeCoOntWebConceptMapEditClient maps = new LeCoOntWebConceptMapEditClient(ENDPOINT);
		// Two separate nanoTime calls, so the two ids differ.
		String first = "a" + System.nanoTime(), second = "b" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, first, 2, label + " Adler", "", "", ""));
		assertTrue(edit.createConcept(sessionID, NS, second, 5, label + " Bergbau", "", "", ""));
		ConceptMap map = maps.newConceptMap(sessionID, "map " + label, NS, "t_", 0);
		maps.newConceptMapFromList(sessionID, map.getId(), "<concepts><concept><namespace>" + NS + "</namespace><uri>"
				+ first + "</uri><c2m>0</c2m></concept><concept><namespace>" + NS + "</namespace><uri>" + second
				+ "</uri><c2m>0</c2m></concept></concepts>");
		// This session takes the project lock before the persistent edge is written.
		call(client("LockService", "http://service.concept.web.lecoont.dfki.de"), "getProjectLock", sessionID, map.getId());
		assertTrue(maps.addEdgeToMapPersistant(sessionID, map.getId(), NS, first, NS, second, relation));
		return new String[] { first, second, Long.toString(map.getId()) };
	}

	/**
	 * Puts a semicolon after each label, so an empty result gives "" and one label can be found
	 * with contains.
	 */
	private static String labels(MultipleReturnData<WeightedConceptInfo> found) {
		StringBuilder sb = new StringBuilder();
		for (WeightedConceptInfo info : found.getData())
			sb.append(info.getLabel()).append(';');
		return sb.toString();
	}

	@Test
	public void aConceptIsLookedUpWithItsNeighboursAndMaps() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Look" + System.nanoTime();
		String[] ids = twoRelatedConcepts(sessionID, word, "works with");

		OMElement first = call(concepts, "getConceptData", sessionID, NS, ids[0]);
		assertEquals(word + " Adler", text(first, "label"));
		// The neighbours sit in a nearestConcepts element under the response's first child, with
		// the relation name and the concept at the other end.
		OMElement neighbours = first.getFirstElement().getFirstChildWithName(new QName("nearestConcepts"));
		assertEquals("works with", text(neighbours, "relationName"));
		assertEquals(word + " Bergbau", text(neighbours, "label"));

		// The lightweight and filtered look-ups take the full URI (namespace, hash and id) rather
		// than namespace and id apart.
		assertEquals(word + " Adler", text(call(concepts, "getConceptDataLightweight", sessionID, NS + "#" + ids[0]), "label"));
		assertEquals(word + " Bergbau", text(call(concepts, "getFilteredConceptData", sessionID, NS + "#" + ids[1], null, null, null, 2), "label"));
		assertTrue(AXIOMDeserializer.deserializeBooleanResult(call(concepts, "conceptExists", sessionID, NS, ids[0])));
		assertFalse(AXIOMDeserializer.deserializeBooleanResult(call(concepts, "conceptExists", sessionID, NS, "no" + ids[0])));
		assertEquals("map " + word, text(call(concepts, "getRelatedMaps", sessionID, NS, ids[0]), "projectTitle"));
		assertTrue(call(concepts, "getMostUsedConcepts", sessionID).toString().contains(NS));
	}

	@Test
	public void conceptsAndRelationNamesAreAutoCompleted() throws Exception {
		String sessionID = newSession(newLogin());
		String word = "Auto" + System.nanoTime();
		twoRelatedConcepts(sessionID, word, word + " supplies");

		String all = labels(concepts.autoCompleteConcept(sessionID, word));
		assertTrue(all, all.contains(word + " Adler") && all.contains(word + " Bergbau"));
		// Type 2 keeps Adler, created with type 2, and drops Bergbau, created with type 5.
		String persons = labels(concepts.autoCompleteConceptByType(sessionID, word, 2));
		assertTrue(persons, persons.contains(word + " Adler") && !persons.contains(word + " Bergbau"));

		// The source name lecoont keeps hits from this server's concepts; an unknown source gives
		// none.
		String local = labels(AXIOMDeserializer.deserializeWeightedConcepts(
				call(concepts, "autoCompleteConceptWithinSources", sessionID, word, -1, "lecoont")));
		assertTrue(local, local.contains(word + " Adler"));
		assertEquals("", labels(AXIOMDeserializer.deserializeWeightedConcepts(
				call(concepts, "autoCompleteConceptWithinSources", sessionID, word, -1, "elsewhere"))));

		// The label is compared in lower case, so the case the answer uses does not matter; the
		// term * lists edge labels including this one.
		assertEquals(word.toLowerCase() + " supplies", text(call(concepts, "autoCompleteEdge", sessionID, word), "label").toLowerCase());
		assertTrue(call(concepts, "autoCompleteEdge", sessionID, "*").toString().contains(word + " supplies"));
	}

	@Test
	public void lecoontAndNativeUrisAreMapped() throws Exception {
		String sessionID = newSession(newLogin());
		String lecoontUri = NS + "#x" + System.nanoTime();
		String nativeUri = "http://example.org/native#x" + System.nanoTime();
		AbstractLeCoOntWebClient alter = client("AlterConceptService", "http://service.concept.web.lecoont.dfki.de");
		// createExtConcept stores a concept at the LeCoOnt URI together with the native URI it
		// maps to.
		assertTrue(AXIOMDeserializer.deserializeBooleanResult(call(alter, "createExtConcept", sessionID, lecoontUri, 0,
				"Imported", "", "", "", nativeUri, 1)));
		String label = "Ext" + System.nanoTime();
		assertTrue(AXIOMDeserializer.deserializeBooleanResult(call(alter, "createExtConcept", sessionID, lecoontUri + "e", 0,
				label, "", "", "", nativeUri + "e", 1)));
		// The second concept has a label of its own, so autocomplete must find it exactly once
		// right after creation.
		assertEquals("found at once", 1, concepts.autoCompleteConcept(sessionID, label).getData().length);
		// With an unknown session nothing is created, so the u URI maps to an empty native URI and
		// has no label.
		assertFalse("an unknown session", AXIOMDeserializer.deserializeBooleanResult(call(alter, "createExtConcept",
				"no" + sessionID, lecoontUri + "u", 0, "Unknown", "", "", "", nativeUri + "u", 1)));
		assertEquals("maps to nothing", "", text(call(integration, "nativeUriByLeCoOntUri", lecoontUri + "u"), "return"));
		assertNull(text(call(concepts, "getConceptDataLightweight", sessionID, lecoontUri + "u"), "label"));

		// An imported concept is not original, its two URIs map both ways, and a look-up by the
		// native URI gives the imported label. A concept made with createConcept counts as
		// original.
		assertFalse(AXIOMDeserializer.deserializeBooleanResult(call(integration, "isOriginalConcept", lecoontUri)));
		assertEquals(nativeUri, text(call(integration, "nativeUriByLeCoOntUri", lecoontUri), "return"));
		assertEquals(lecoontUri, text(call(integration, "lecoontUriByNativeUri", nativeUri), "return"));
		assertEquals("Imported", text(call(concepts, "getConceptDataLightweight", sessionID, nativeUri), "label"));

		String original = "o" + System.nanoTime();
		assertTrue(edit.createConcept(sessionID, NS, original, 0, "Original", "", "", ""));
		assertTrue(AXIOMDeserializer.deserializeBooleanResult(call(integration, "isOriginalConcept", NS + "#" + original)));
	}

	@Test
	public void theErrorPathsOfLookUpAndAutoCompletion() throws Exception {
		String sessionID = newSession(newLogin());
		OMElement unknown = call(concepts, "getConceptData", sessionID, NS, "unknown" + System.nanoTime());
		assertNull(text(unknown, "label"));
		// Empty input and an unknown session give empty results, not faults.
		assertEquals(0, concepts.autoCompleteConcept(sessionID, "").getData().length);
		assertNull(text(call(concepts, "autoCompleteEdge", sessionID, ""), "label"));
		assertNull(text(call(concepts, "autoCompleteConcept", "no" + sessionID, "Auto"), "label"));
	}
}
