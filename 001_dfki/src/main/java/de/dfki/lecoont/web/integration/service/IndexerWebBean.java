/*
 * Forwards indexing requests and status queries to the concept source whose key is this bean's ID,
 * looked up through the ConceptSourceManager singleton on every call. Set the ID first. When no
 * source matches, each method falls back: the text rebuild does nothing, the status is a message
 * naming the ID, isIndexing is false and the semantic rebuild returns an empty array.
 */
package de.dfki.lecoont.web.integration.service;

import de.dfki.lecoont.web.integration.ConceptSourceManager;
import de.dfki.lecoont.web.integration.IConceptSource;

public class IndexerWebBean {
	/**
	 * Key of the source to act on; stays null until setID is called.
	 */
	private String ID;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void rebuildTextIndices() throws Throwable {
		IConceptSource source = ConceptSourceManager.getInstance()
				.getSource(ID);
		if (source != null) {
			source.createFulltextConceptIndex();
		}
	}

	public String getCurrentStatus() {
		IConceptSource source = ConceptSourceManager.getInstance()
				.getSource(ID);
		if (source != null) {
			return source.getStatus();
		}

		return "No Status for ID " + ID;
	}

	public boolean isIndexing() {
		IConceptSource source = ConceptSourceManager.getInstance()
				.getSource(ID);
		if (source != null)
			return source.isIndexing();
		else
			return false;
	}

	public String[] rebuildSemIndices() throws Throwable {
		IConceptSource source = ConceptSourceManager.getInstance()
				.getSource(ID);
		if (source != null) {
			return source.createSemanticIndex();
		}

		return new String[0];
	}
}
