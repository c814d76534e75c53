/*
 * Calls the concept lookup service. getConceptData fetches one concept by namespace and URI, and
 * the two autocomplete methods return weighted matches for a label fragment, one of them narrowed
 * by a type ID. Each call sends its arguments positionally through invokeMethod and parses the
 * reply with AXIOMDeserializer.
 */
package de.dfki.lecoont.web.client;

import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

public class LeCoOntWebConceptClient extends AbstractLeCoOntWebClient {
	// service functions
	public static final String GET_CONCEPT_DATA = "getConceptData";
	public static final String AUTO_COMPLETE_CONCEPTS = "autoCompleteConcept";
	public static final String AUTO_COMPLETE_CONCEPTS_FILTERED = "autoCompleteConceptFiltered";	
	
	public LeCoOntWebConceptClient(String endpointURL) {
		super(endpointURL);
	}

	public LeCoOntWebConceptClient(String endpointURL,
			String proxyHost, int proxyPort) {
		super(endpointURL, proxyHost, proxyPort);
	}

	public LeCoOntWebConceptClient(String endpointUrl,
			String proxyHost,
			int proxyPort,
			String proxyUser,
			String proxyPasswd,
			String proxyDomain) {
		super(endpointUrl, proxyHost, proxyPort, proxyUser, proxyPasswd,
				proxyDomain);
	}

	/**
	 * The reply is parsed by deserializeWeightedConceptFromResponse but returned as
	 * PlainConceptInfo. The ARIS client reads getTypeID from it before altering a concept, so this
	 * call runs before every update there.
	 */
	public PlainConceptInfo getConceptData(final String sessionID, final String namespace, final String uri)
	throws Exception {
		return AXIOMDeserializer.deserializeWeightedConceptFromResponse(invokeMethod(GET_CONCEPT_DATA, new Object [] {
				sessionID, namespace, uri  
			}));
	}	
	
	public MultipleReturnData<WeightedConceptInfo> autoCompleteConcept(final String sessionID, final String substr)
	throws Exception {		
		return AXIOMDeserializer.deserializeWeightedConcepts(invokeMethod(AUTO_COMPLETE_CONCEPTS, new Object [] {
				sessionID, substr  
			}));		
	}	
	
	/**
	 * Adds typeID as a third argument and targets the filtered operation, whereas
	 * autoCompleteConcept sends only the session and substring.
	 */
	public MultipleReturnData<WeightedConceptInfo> autoCompleteConceptByType(
			final String sessionID, 
			final String substr, 
			final int typeID) 
	throws Exception {		
		return AXIOMDeserializer.deserializeWeightedConcepts(invokeMethod(AUTO_COMPLETE_CONCEPTS_FILTERED, new Object [] {
				sessionID, substr, typeID  
			}));		
	}
	
	/**
	 * The edit and concept map clients share this namespace, so only getServicePath tells the
	 * three apart.
	 */
	@Override
	protected String getQName() {
		return "http://service.concept.web.lecoont.dfki.de";
	}

	@Override
	protected String getServicePath() {
		return "ConceptService/";
	}	
}
