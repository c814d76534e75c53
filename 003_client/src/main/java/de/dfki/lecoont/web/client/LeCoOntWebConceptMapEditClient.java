/*
 * Client for the AlterConceptMapService. Each public method packs its arguments, in the order
 * shown, into an Object array. It sends them through the base class's invokeMethod under the
 * operation name kept in a constant, then decodes the returned AXIOM element with
 * AXIOMDeserializer into a ConceptMap or a boolean. getQName and getServicePath give the base
 * class the namespace and path of this service.
 */
package de.dfki.lecoont.web.client;

import de.dfki.lecoont.model.ConceptMap;

public class LeCoOntWebConceptMapEditClient extends AbstractLeCoOntWebClient {
	// service functions
	public static final String NEW_CONCEPT_MAP = "newConceptMap";
	public static final String NEW_CONCEPT_MAP_FROM_LIST = "newConceptMapFromList";
	public static final String ADD_EDGE_TO_MAP = "addEdgeToMap";
	public static final String ADD_EDGE_TO_MAP_PERSISTANT = "addEdgeToMapPersistant";

	/**
	 * The constructors only pass the endpoint and the optional proxy host, port and credentials on
	 * to the base client.
	 */
	public LeCoOntWebConceptMapEditClient(String endpointUrl) {
		super(endpointUrl);
	}

	public LeCoOntWebConceptMapEditClient(String endpointURL,
			String proxyHost, int proxyPort) {
		super(endpointURL, proxyHost, proxyPort);
	}

	public LeCoOntWebConceptMapEditClient(String endpointUrl,
			String proxyHost,
			int proxyPort,
			String proxyUser,
			String proxyPasswd,
			String proxyDomain) {
		super(endpointUrl, proxyHost, proxyPort, proxyUser, proxyPasswd,
				proxyDomain);
	}

	public ConceptMap newConceptMap(
			final String sessionID,
			final String title,
			final String namespace,
			final String prefix,
			final int type)
	throws Exception {
		// The int type and both strings are sent as given; the answer is parsed as a whole concept
		// map.
		return AXIOMDeserializer.deserializeOntologyProject(invokeMethod(NEW_CONCEPT_MAP, new Object [] {
				sessionID, title, namespace, prefix, type
			}));
	}

	/**
	 * Sends the map id and an XML list of concepts, and parses the answer as a concept map.
	 */
	public ConceptMap newConceptMapFromList(
			final String sessionID,
			final long cmID,
			final String conceptsXml)
	throws Exception {
		return AXIOMDeserializer.deserializeOntologyProject(invokeMethod(NEW_CONCEPT_MAP_FROM_LIST, new Object [] {
				sessionID, cmID, conceptsXml
			}));
	}

	/**
	 * Takes the same seven arguments, in the same order, as addEdgeToMap. Only the operation name
	 * sent differs.
	 */
	public boolean addEdgeToMapPersistant(
			final String sessionID,
			final long cmID,
			final String namespaceFirst,
			final String uriFirst,
			final String namespaceSecond,
			final String uriSecond,
			final String label)
	throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(ADD_EDGE_TO_MAP_PERSISTANT, new Object [] {
				sessionID, cmID, namespaceFirst, uriFirst, namespaceSecond, uriSecond, label
			}));
	}

	public boolean addEdgeToMap(
			final String sessionID,
			final long cmID,
			final String namespaceFirst,
			final String uriFirst,
			final String namespaceSecond,
			final String uriSecond,
			final String label)
	throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(ADD_EDGE_TO_MAP, new Object [] {
				sessionID, cmID, namespaceFirst, uriFirst, namespaceSecond, uriSecond, label
			}));
	}

	/**
	 * Namespace under which this service's operations are invoked.
	 */
	@Override
	protected String getQName() {
		return "http://service.concept.web.lecoont.dfki.de";
	}

	@Override
	protected String getServicePath() {
		return "AlterConceptMapService/";
	}
}
