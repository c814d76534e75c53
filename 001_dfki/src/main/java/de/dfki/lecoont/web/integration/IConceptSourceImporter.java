package de.dfki.lecoont.web.integration;

/**
 * Declares export and indexing operations for a concept source, together with a status string and
 * an indexing flag.
 */
public interface IConceptSourceImporter {
	public String[] createRDFDump() throws Throwable;

	void createFulltextConceptIndex() throws Throwable;

	void createFulltextRelationIndex() throws Throwable;

	String[] createSemanticIndex() throws Throwable;

	public String getStatus();

	public void setStatus(String status);

	boolean isIndexing();
}
