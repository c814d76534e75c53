/*
 * Sends concept creation and alteration requests to the concept editing service. Both methods pass
 * the same eight arguments in the same order and read back only a boolean. A failed write
 * therefore shows up as false or as an exception from invokeMethod or the deserializer.
 */
package de.dfki.lecoont.web.client;

public class LeCoOntWebConceptEditClient extends AbstractLeCoOntWebClient {
	// service functions
	public static final String CREATE_CONCEPT = "createConcept";
	public static final String ALTER_CONCEPT = "alterConcept";	
	
	public LeCoOntWebConceptEditClient(String endpointUrl) {
		super(endpointUrl);
	}

	public LeCoOntWebConceptEditClient(String endpointURL,
			String proxyHost, int proxyPort) {
		super(endpointURL, proxyHost, proxyPort);
	}

	public LeCoOntWebConceptEditClient(String endpointUrl,
			String proxyHost,
			int proxyPort,
			String proxyUser,
			String proxyPasswd,
			String proxyDomain) {
		super(endpointUrl, proxyHost, proxyPort, proxyUser, proxyPasswd,
				proxyDomain);
	}
	
	/**
	 * namespace and uri are the two halves of a concept URI. The ARIS client passes a type-based
	 * prefix as the namespace and the GUID as the uri.
	 */
	public boolean createConcept(
			final String sessionID,
			final String namespace,
			final String uri,			
			final int typeID,
			final String label,
			final String altLabel,
			final String description,
			final String translation)
	throws Exception{
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(CREATE_CONCEPT, new Object [] {
				sessionID, namespace, uri, typeID, label, altLabel, description, translation   
			}));
	}
	
	/**
	 * typeID is still required when altering. The ARIS client fetches the existing one with
	 * getConceptData, so the stored type is resent unchanged.
	 */
	public boolean alterConcept(
			final String sessionID,
			final String namespace,
			final String uri,			
			final int typeID,
			final String label,
			final String altLabel,
			final String description,
			final String translation)
	throws Exception{
		return AXIOMDeserializer.deserializeBooleanResult(invokeMethod(ALTER_CONCEPT, new Object [] {
				sessionID, namespace, uri, typeID, label, altLabel, description, translation  
			}));
	}
	
	@Override
	protected String getQName() {
		return "http://service.concept.web.lecoont.dfki.de";
	}

	/**
	 * Same namespace as the concept lookup client; requests reach the editing service only through
	 * this path.
	 */
	@Override
	protected String getServicePath() {
		return "AlterConceptService/";
	}
}
