/*
 * Instance wrapper that passes each URI lookup unchanged to the matching static method of
 * IntegrationServiceImpl, for callers that need an object rather than static calls.
 */
package de.dfki.lecoont.web.integration.service;

public class IntegrationService {
	public  boolean isOriginalConcept(String lecoontUri)
			throws Exception {
		return IntegrationServiceImpl.isOriginalConcept(lecoontUri);
	}
	
	public  String nativeUriByLeCoOntUri(String lecoontUri)
			throws Exception {
		return IntegrationServiceImpl.nativeUriByLeCoOntUri(lecoontUri);
	}
	
	public  String lecoontUriByNativeUri(String lecoontUri)
			throws Exception {
		return IntegrationServiceImpl.lecoontUriByNativeUri(lecoontUri);
	}
}
