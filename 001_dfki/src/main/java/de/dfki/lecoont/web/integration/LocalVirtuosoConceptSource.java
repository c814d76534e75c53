package de.dfki.lecoont.web.integration;

import client.VirtLocalPimoApiClient;

import java.util.Properties;

/**
 * Concept source base that assigns client a new VirtLocalPimoApiClient and passes it the
 * constructor's params.
 */
public abstract class LocalVirtuosoConceptSource extends ConceptSource {
	public LocalVirtuosoConceptSource(String id, String title, Properties params) {
		super(id, title, params);
		client = new VirtLocalPimoApiClient();
		client.setParams(params);
	}
}
