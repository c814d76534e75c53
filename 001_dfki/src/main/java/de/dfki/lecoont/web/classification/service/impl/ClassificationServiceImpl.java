/*
 * Single shared front for concept lookup. getSimpleConceptsForText builds a cache key from the
 * user id and the query text, extended with the labels of the context's assigned concepts. It
 * returns a non-empty cached list if there is one; otherwise it searches every registered concept
 * source, merges the results and caches them. The context methods forward to ConceptPIDDBManager,
 * and addContextConcept chooses an add, remove or vote by addType before returning the context's
 * current concept list.
 */
package de.dfki.lecoont.web.classification.service.impl;

import de.dfki.lecoont.web.classification.db.ConceptPIDDBManager;
import de.dfki.lecoont.web.classification.service.QueryResultCache;
import de.dfki.lecoont.web.integration.ConceptSourceManager;
import de.dfki.lecoont.web.integration.IConceptSource;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * classification service thin layer delegating to the concept sources and the concept database
 *
 */
public class ClassificationServiceImpl {
	
	private static ClassificationServiceImpl instance = null;
	private QueryResultCache resultCache = null;
		
	
	public ClassificationServiceImpl() {
		resultCache = new QueryResultCache();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance and one cache.
	 */
	public static synchronized ClassificationServiceImpl getInstance() {
		if (instance == null)
			instance = new ClassificationServiceImpl();
		return instance;
	}
	
	
	/**
	 * Returns null when the session id is unknown.
	 */
	public List<WeightedConceptInfo> getSimpleConceptsForText(String sessionID,
			String text,String contextID) throws Exception {
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if (us != null) {
			
			// The key includes the user id and the context's concept labels, so the same text
			// under a different user or context gets its own entry.
			String query = us.getUser().getId() + ":" + getConceptQueryString(text,contextID,us.getUser().getId());
			List<WeightedConceptInfo> result = resultCache.getCachedResult(query);
			// An empty cached list counts as a miss, so searches that found nothing are sent to
			// the sources again on every call.
			if (result == null || result.size() == 0) {
				result = new ArrayList<WeightedConceptInfo>();
				List<IConceptSource> sources = ConceptSourceManager.getInstance().getSources(); 
				for (IConceptSource iConceptSource : sources) {
					// A source that throws is logged and skipped, and the other sources still
					// contribute.
					try {
						Logger.getLogger("de.dfki.lecoont.web.classification.service.impl").log(Level.SEVERE, "Searching in sources " + iConceptSource.getTitle());
						// The sources receive the raw text; only the cache key uses the cleaned
						// text.
						Collection<? extends WeightedConceptInfo> coll = iConceptSource.simpleSearch4Text(sessionID, text,contextID);
						if (coll != null) {
							Logger.getLogger("de.dfki.lecoont.web.classification.service.impl").log(Level.INFO, "results found " + coll.size());
							result.addAll(coll);
						} else
							Logger.getLogger("de.dfki.lecoont.web.classification.service.impl").log(Level.INFO, "no results found");
					} catch (Exception e) {
						Logger.getLogger("de.dfki.lecoont.web.classification.service.impl").log(Level.SEVERE, "", e);
					}	
				}
				resultCache.addQueryResult(query, result);
			}
			return result;
		} else
			return null;
	}

	
	
	/**
	 * Example: "semfind:foo" with one context concept labelled "Task", alt label "T", gives "foo
	 * Task T " followed by its translations. A null alt label is appended as the text null.
	 */
	private StringBuffer getConceptQueryString(String text,String contextID,long userID) throws Exception {
		List<WeightedConceptInfo> concepts = getContextConcepts(userID, contextID);
		StringBuffer query = new StringBuffer(text.replaceAll("semfind:", "").replaceAll("\\W", " "));
		//add context concepts to the query
		for (WeightedConceptInfo wci : concepts) {
			query.append(" ");
			query.append(wci.getLabel());
			query.append(" ");
			query.append(wci.getAltLabel());
			query.append(" ");
			query.append(wci.getTranslations());
		}
		
		return query;
	}
	
	
	public List<WeightedConceptInfo> getContextConcepts(long userID,String contextID) throws Exception {
		return ConceptPIDDBManager.getInstance().getAssignedConcepts4Context(userID, contextID);
	}
	
	public List<WeightedConceptInfo> getConcepts4ContextIDList(long userID,String parentIDs) throws Exception {
		return ConceptPIDDBManager.getInstance().getConcepts4ContextIDList(userID, parentIDs);
	}

	public List<WeightedConceptInfo> addContextConcept(long userID,String contextID,String conceptURI,int addType) throws Exception {
		// 2 adds to the context, 3 removes from it, any other value is a vote
		if (2 == addType)
			addContextConcept(userID,contextID,conceptURI);
		else if (3 == addType)
			removeContextConcept(userID,contextID,conceptURI);
		else
			voteContextConcept(userID,contextID,conceptURI,addType);
		
		// Read after the change, so the caller sees the context's updated concepts.
		return ConceptPIDDBManager.getInstance().getAssignedConcepts4Context(userID, contextID);
	}

	private void removeContextConcept(long userID,String contextID, String conceptURI) throws Exception {
		ConceptPIDDBManager.getInstance().removeContextConcept(userID, contextID, conceptURI);
	}

	private void addContextConcept(long userID,String contextID, String conceptURI) throws Exception {
		ConceptPIDDBManager.getInstance().addContextConcept(userID, contextID, conceptURI);
	}
	

	private void voteContextConcept(long userID,String contextID,
			String conceptURI, int addType) throws Exception {
		ConceptPIDDBManager.getInstance().voteContextConcept(userID, contextID, conceptURI, addType);
	}

}
