/*
 * Declares an external concept source: lookup, search and neighbour queries by session, identity
 * as text ID, database ID and title, a schema mapper, plus the import operations it inherits.
 */
package de.dfki.lecoont.web.integration;

import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

import java.util.ArrayList;
import java.util.Collection;

public interface IConceptSource extends IConceptSourceImporter {

	public abstract ArrayList<ConceptData> autoCompleteConcept(
			String sessionID, String searchString, String type) throws Exception;

	public abstract boolean conceptVisible(String sessionID, String conceptURI);

	public abstract ConceptData getRemoteConceptProxy(String sessionID, String nativeUri) throws Exception; 
	
	public abstract ConceptData getRemoteConceptData(String sessionID, String nativeUri) throws Exception;

	/**
	 * ConceptSourceManager calls this right after constructing and registering the source, and
	 * logs anything thrown.
	 */
	public abstract void initialize() throws Throwable;

	/**
	 * ConceptSourceManager compares this ignoring case in getSource(String).
	 */
	public abstract String getID();

	public abstract void setID(String id);

	public abstract int getDbID();

	public abstract void setDbID(int dbID);

	public abstract String getTitle();

	public abstract void setTitle(String title);

	public abstract ISchemaMapper getSchemaMapper();

	public abstract String getNewLocalName(String nativeUri);

	public abstract String getNamespace(String nativeUri);

	/**
	 * ConceptSourceManager.getSourcesByUri ignores exceptions from this and then leaves the source
	 * out of its result.
	 */
	public abstract boolean isConceptOfMine(String sessionID, String nativUri)
			throws Exception;

	public abstract Collection<? extends RelatedConceptContainer> getNearsestConcepts(
			String sessionID, ConceptData vdata, String conceptTypeFilter,
			String relationTypeFilter, int direction) throws Exception;

	public abstract Collection<? extends WeightedConceptInfo> simpleSearch4Text(
			String sessionID, String text, String string) throws Exception;

}
