/*
 * Resolves native URIs to ConceptData by handing the stored PimoClient and the source to
 * PimoResourceConvertor, as a proxy or in full; initialize does nothing.
 */
package de.dfki.lecoont.web.integration;

import de.dfki.km.pimo.api.client.PimoClient;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.web.integration.pimo.PimoResourceConvertor;

public class DefaultSchemaMapper implements ISchemaMapper {
	/**
	 * Null until setClient is called; whatever it holds at call time goes to the converter.
	 */
	private PimoClient client = null;

	@Override
	public void initialize() {
	}

	@Override
	public ConceptData resolveUri2ObjectProxy(String sessionID,
			String nativeUri, IConceptSource source) throws Exception {
		return PimoResourceConvertor.getConceptProxyByUri(sessionID, nativeUri, client, source);
	}

	@Override
	public ConceptData resolveUri2Object(String sessionID, String nativeUri,
			IConceptSource source) throws Exception {
		return PimoResourceConvertor.getAllConceptDataByNativeUri(sessionID, nativeUri, client, source);
	}

	@Override
	public void setClient(PimoClient client) {
		this.client = client;
	}

	@Override
	public PimoClient getClient() {
		return client;
	}



}
