package de.dfki.lecoont.web.integration;

import de.dfki.km.pimo.api.client.PimoClient;
import de.dfki.lecoont.model.ConceptData;

/**
 * Resolves a native URI to ConceptData for a given concept source, either as a proxy or in full,
 * using a PimoClient supplied through setClient.
 */
public interface ISchemaMapper {
	public void initialize();
	public ConceptData resolveUri2ObjectProxy(String sessionID, String nativeUri, IConceptSource source) throws Exception;
	public ConceptData resolveUri2Object(String sessionID, String nativeUri, IConceptSource source) throws Exception;
	public void setClient(PimoClient client);
	public PimoClient getClient();
}
