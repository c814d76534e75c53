/*
 * Reads concept maps from the concept map service. One call lists the maps for a session, and the
 * other opens a single map as a PlainConceptMap. Both send their arguments through invokeMethod
 * and parse the reply with AXIOMDeserializer.
 */
package de.dfki.lecoont.web.client;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptMap;

public class LeCoOntWebConceptMapClient extends AbstractLeCoOntWebClient {
	// service functions
	public static final String GET_CONCEPT_MAP_LIST = "getConceptMapList";
	public static final String OPEN_CONCEPT_MAP = "openConceptMap";
	
	public LeCoOntWebConceptMapClient(String endpointUrl) {
		super(endpointUrl);
	}

	public LeCoOntWebConceptMapClient(String endpointURL, String proxyHost,
			int proxyPort) {
		super(endpointURL, proxyHost, proxyPort);
	}
	public LeCoOntWebConceptMapClient(String endpointUrl,
			String proxyHost,
			int proxyPort,
			String proxyUser,
			String proxyPasswd,
			String proxyDomain) {	
		
		super(endpointUrl, proxyHost, proxyPort, proxyUser, proxyPasswd,
				proxyDomain);
	}
	
	/**
	 * Parsed with deserializeOntologyProjects, the same reader the classification client uses for
	 * maps attached to a task.
	 */
	public MultipleReturnData<ConceptMap> getConceptMapList(final String sessionID)
	throws Exception {
		return AXIOMDeserializer.deserializeOntologyProjects(invokeMethod(GET_CONCEPT_MAP_LIST, new Object [] { 
				sessionID							
			}));
	}
	
	/**
	 * conceptMapID is a long, the same type as the ID returned by createConceptMap in the ARIS
	 * client.
	 */
	public PlainConceptMap openConceptMap(final String sessionID, final long conceptMapID)
	throws Exception {
		return AXIOMDeserializer.deserializePlainConceptMapFromResponse(invokeMethod(OPEN_CONCEPT_MAP, new Object [] { 
				sessionID, conceptMapID  
			}));	
	}

	@Override
	protected String getQName() {
		return "http://service.concept.web.lecoont.dfki.de";
	}

	@Override
	protected String getServicePath() {
		return "ConceptMapService/";
	}		
}
