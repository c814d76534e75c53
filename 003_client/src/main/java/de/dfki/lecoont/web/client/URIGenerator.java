package de.dfki.lecoont.web.client;

import de.dfki.lecoont.web.util.URIUtils;

/**
 * Builds the URIs of ARIS concepts from their GUID and stereotype.
 */
public class URIGenerator {

	/** The namespace of the ARIS concepts of one stereotype. */
	public static String getTypedPrefix(ConceptStereotypes type) {
		return LeCoOntWebARISClient.ADIWA_ARIS_URI_PREFIX + type.name();
	}

	/** The URI under which the server stores an ARIS concept. */
	public static String generateURIFromGUID(String arisGUID, ConceptStereotypes type) {
		return URIUtils.makeURI(getTypedPrefix(type), arisGUID);
	}
}
