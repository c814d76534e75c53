/*
 * Holds one user's concept search and moves its results through three lists. A text query
 * (processQuery) or a context or URL lookup fills queryResult. The feedback filter then produces
 * preFilteredResult, and a comma-separated type list narrows that to filteredResult, which is cut
 * into pages of resultsOnPage items. Each stage builds from the previous list, so
 * setUseFeedbackFilter or setConceptTypes must run after queryResult is set and before paging or
 * count getters are used. Most public calls also stamp lastChangeDate with the time of last use.
 */
package de.dfki.lecoont.web.classification.service;

import de.dfki.lecoont.web.classification.db.ConceptPIDDBManager;
import de.dfki.lecoont.web.classification.service.impl.ClassificationServiceImpl;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * represents one query search session
 * handles result pagination, filter settings, feedback settings.
 */
public class SearchSession {
	//the unique ID of this session
	private String searchSessionID; 
	//the filter being currently used
	private ResultFilter filter; 
	//current page's number.
	private int currentPage = -1;
	//how many pages the current result list has
	private int pageCount = 0;
	//how many results are shown on a single page 
	private int resultsOnPage = 10;
	//how many results are shown on a short page 
	private int resultsOnShortPage = 2;
	//in case of context search 
	private String contextID = "-1";
	private String query = null;
	private UserSession us = null;
	
	/**
	 * Remembered so that processQuery reapplies the last chosen feedback setting to fresh results.
	 */
	private boolean useFeedbackFilter = true; 
	/**
	 * Per-kind counts over preFilteredResult, rewritten as a whole by calculateConceptTypes.
	 */
	int taskNumber = 0;
	int personNumber=0;
	int orgNumber=0;

	//date when this session object was "used" for the last time
	private Date lastChangeDate = null;

	//raw resulting list
	private List<WeightedConceptInfo> queryResult = null;
	
	//resulting list after filtering-this one is the one used to construct paging
	private List<WeightedConceptInfo> filteredResult = null;
	
	//resulting list after the application of feedback filter, but without type filtering
	private List<WeightedConceptInfo> preFilteredResult = null;

	//concepts to show by the current page
	private List<WeightedConceptInfo> currentPageData = null;
	
	/**
	 * Only builds the filter for the session's user; all result lists stay null until processQuery
	 * or one of the retrieve/add methods fills them.
	 */
	protected SearchSession(String searchSessionID,
			UserSession us,String query,String contextID) throws Exception {
		this.us = us;
		this.query = query;
		this.contextID = contextID;
		this.searchSessionID = searchSessionID;
		this.filter = new ResultFilter(us.getUser().getId());
		
		lastChangeDate = new Date();
	}
	
	public int getCurrentPage() {
		lastChangeDate = new Date();
		return currentPage;
	}

	/**
	 * The page is not range-checked: a negative page or one past the end yields an empty page,
	 * because the end index is capped at the list size.
	 */
	public void goToPage(int page) {
		lastChangeDate = new Date();
		currentPage = page;
		setCurrentPageData();
	}
	
	public String getSessionID() {
		lastChangeDate = new Date();
		return searchSessionID;
	}
	
	//needed for filter buttons and type menu labeling, walk result and make the adds.
	public void calculateConceptTypes() {
		
		//NEEDED FOR THE FILTER TYPE LABELLING
		taskNumber=0;
		orgNumber=0;
		personNumber=0;
		// Requires preFilteredResult to be set, so it must run after the feedback filter or a
		// retrieve method.
		for(WeightedConceptInfo wci : preFilteredResult) {
		
			// Type ids 1 and 6 count as task, 2 and 3 as person, 4 and 5 as org; any other id is
			// counted in none of them.
			if(wci.getTypeID() ==1 ||wci.getTypeID() ==6)
				taskNumber++;
			else if(wci.getTypeID() ==2 || wci.getTypeID() == 3)
				personNumber++;
			else if(wci.getTypeID() ==4 || wci.getTypeID() == 5)
				orgNumber++;
		}
	
		
	}
	
	/**
	 * Order matters: refilter the raw list, then apply the type filter and paging, then recount
	 * the type labels.
	 */
	public void setUseFeedbackFilter(boolean useFeedbackFilter,String conceptType) throws Exception {
		this.useFeedbackFilter = useFeedbackFilter;
		
		lastChangeDate = new Date();
	
		filter.setUseFeedbackFilter(useFeedbackFilter);
		preFilteredResult = filter.filterSearchResult(queryResult,contextID);
		
		setConceptTypes(conceptType);
		//NEEDED FOR THE FILTER TYPE LABELLING
		calculateConceptTypes();
		
	}
	
	/**
	 * Keeps the filter's current type selection while switching feedback filtering.
	 */
	public void setUseFeedbackFilter(boolean useFeedbackFilter) throws Exception {
		setUseFeedbackFilter(useFeedbackFilter,filter.getFilterType());
	}
	
	/**
	 * types is a comma-separated id list, where null, "" or "0" keeps all. The parts are not
	 * trimmed and are compared as strings, so "2,3" keeps types 2 and 3 but "2, 3" matches only 2.
	 */
	public void setConceptTypes(String types) throws Exception {
		
		lastChangeDate = new Date();
		
		filter.setFilterType(types);
		
		//filtered list generation
		if (types != null && !"0".equals(types) && !"".equals(types)) {
			ArrayList<String> idlst = new ArrayList<String>();
			
			String[] typeIdS = types.split(",");
			for(int i=0;i<typeIdS.length;i++)
				idlst.add(typeIdS[i]);
		
			
			ArrayList<WeightedConceptInfo> newResults = new ArrayList<WeightedConceptInfo>();
			for(WeightedConceptInfo wci : preFilteredResult)  {
				
				if (idlst.contains(""+wci.getTypeID()))
					newResults.add(wci);
			}
			filteredResult = newResults;
		} else
			filteredResult = preFilteredResult;

		//END OF FILTERED LIST GENERATION
		
		
		//paging related calculations
		if (resultsOnPage != 0) {
			// Ceiling division: 23 results at 10 per page give 2 pages plus a remainder of 3, so 3
			// pages. A page size of 0 yields 0 pages, which avoids a division by zero.
			pageCount = filteredResult.size() / resultsOnPage;
			if (filteredResult.size() % resultsOnPage > 0)
				pageCount++;
		} else {
			pageCount = 0;
		}
				
		// Every new type selection jumps back to the first page, or to -1 when nothing is left.
		if (pageCount > 0)
			currentPage = 0;
		else {
			currentPage = -1;
		}
		
		setCurrentPageData();
	}

	private void setCurrentPageData() {
		if (currentPage <0 ) {
			currentPageData = new ArrayList<WeightedConceptInfo>();
			return;
		}
		// Example: page 2 at 10 per page covers indexes 20 up to min(30, size); with 23 results
		// that is 20 to 22.
		int firstIdx = currentPage * resultsOnPage;
		int secondIdx = Math.min((currentPage+1) * resultsOnPage, filteredResult.size());
		
		
		currentPageData = new ArrayList<WeightedConceptInfo>();
		int j = 0;
		for (int i = firstIdx; i < secondIdx; i++) {
			currentPageData.add(filteredResult.get(i));
			j++;
		}
	}
	
	public WeightedConceptInfo[] getCurrentPageData() {
		lastChangeDate = new Date();
		// Returns a new array, so callers cannot change the stored page list through it.
		return currentPageData.toArray(new WeightedConceptInfo[0]);
	}
	
	public boolean hasNextPage() {
		lastChangeDate = new Date();
		if (pageCount <= 0) //no pages available
			return false;
		return currentPage < (pageCount-1);
	}
	
	public boolean hasPrevPage() {
		lastChangeDate = new Date();
		return currentPage > 0;
	}
	
	public int getPageCount() {
		lastChangeDate = new Date();
		return pageCount;
	}
	
	public void goToLastPage() {
		lastChangeDate = new Date();
		// With no pages, currentPage is left as it was.
		if (pageCount > 0)
			currentPage = pageCount-1;
		setCurrentPageData();
	}
	
	public void goToFirstPage() {
		lastChangeDate = new Date();
		if (pageCount > 0)
			currentPage = 0;
		setCurrentPageData();	
	}
	

	public int getResultsOnPage() {
		lastChangeDate = new Date();
		return resultsOnPage;
	}

	/**
	 * Page navigation uses the new size at once, but pageCount only changes at the next
	 * setConceptTypes call.
	 */
	public void setResultsOnPage(int resultsOnPage) {
		lastChangeDate = new Date();
		this.resultsOnPage = resultsOnPage;
	}

	public int getResultsOnShortPage() {
		lastChangeDate = new Date();
		return resultsOnShortPage;
	}

	public void setResultsOnShortPage(int resultsOnShortPage) {
		lastChangeDate = new Date();
		this.resultsOnShortPage = resultsOnShortPage;
	}

	public Date getLastChangeDate() {
		return lastChangeDate;
	}
	


	public ResultFilter getFilter() {
		return filter;
	}
	
	public void processQuery(String conceptTypes, boolean semanticQuery)
			throws Exception {

		String[] w = query.split("\\W");
		// The search text is stripped of the semfind: prefix and non-word characters, and the
		// context is passed along for the search.
		queryResult = ClassificationServiceImpl.getInstance()
				.getSimpleConceptsForText(us.getSessionID(),
						processSimpleQuery(query), contextID);

		Logger.getLogger("de.dfki.lecoont.web.classification.service").log(Level.INFO,
				"multiple results found: " + queryResult.size());
		// Deduplication runs before sorting, so the entry kept for each url is the first one the
		// sources returned.
		queryResult = removeDuplicates(queryResult);

		// sort
		Collections.sort(queryResult, new Comparator<WeightedConceptInfo>() {
			@Override
			public int compare(WeightedConceptInfo o1, WeightedConceptInfo o2) {
				// descending sort
				if (o1 == null || o2 == null) {
					return 0;
				}
				return -1 * o1.compareTo(o2);
			}

		});

		Logger.getLogger("de.dfki.lecoont.web.classification.service").log(Level.INFO,
				"applying type filter: " + conceptTypes);
		// Rebuilds preFilteredResult, filteredResult, the type counts and the pages for the new
		// results.
		setUseFeedbackFilter(useFeedbackFilter, conceptTypes);
		
		Logger.getLogger("de.dfki.lecoont.web.classification.service").log(Level.INFO,
				"distinct results after filtering found: " + queryResult.size());

	}

	/**
	 * Keeps the first concept for each url and drops those with a null url. It also drops a
	 * concept whose nativeUri equals a url already kept: A(url u1) then B(url u2, nativeUri u1)
	 * keeps only A. Only urls go into the map, never native URIs.
	 */
	public static List<WeightedConceptInfo> removeDuplicates(
			List<WeightedConceptInfo> tempQueryResults) {

		List<WeightedConceptInfo> results = new ArrayList<WeightedConceptInfo>();

		HashMap<String, WeightedConceptInfo> urlMap = new HashMap<String, WeightedConceptInfo>();

		for (WeightedConceptInfo wci : tempQueryResults) {

			if (wci.getUrl() != null && !urlMap.containsKey(wci.getUrl())) {
				if (wci.getNativeUri() != null) {
					if (!urlMap.containsKey(wci.getNativeUri())) {
						urlMap.put(wci.getUrl(), wci);
						results.add(wci);
					}
				} else {
					urlMap.put(wci.getUrl(), wci);
					results.add(wci);
				}
			}

		}

		return results;
	}

	/**
	 * Example: "semfind:foo-bar" becomes "foo bar".
	 */
	private String processSimpleQuery(String query) {

		if (query.startsWith("semfind:"))
			query = query.substring("semfind:".length());

		query = query.replaceAll("\\W", " ");

		return query;
	}

	public WeightedConceptInfo[] getFilteredResult() {
		return filteredResult.toArray(new WeightedConceptInfo[0]);
	}

	public void goToNextPage() {
		if (hasNextPage())
			goToPage(currentPage + 1);
	}

	public void goToPrevPage() {
		if (hasPrevPage())
			goToPage(currentPage - 1);
	}

	public int getOrgConceptNumber() {
		return orgNumber;
	}

	public int getTaskConceptNumber() {
		return taskNumber;
	}

	public int getPersonConceptNumber() {
		return personNumber;
	}

	/**
	 * Counts results after the feedback filter but before the type filter.
	 */
	public int getAllConceptNumber() {
		return preFilteredResult.size();
	}

	/**
	 * Feedback filtering is skipped: preFilteredResult is the raw list, and "0" shows all types
	 * starting from page 0.
	 */
	public void retrieveContextConcepts() throws Exception {
		queryResult = ClassificationServiceImpl.getInstance()
				.getContextConcepts(us.getUser().getId(), contextID);
		preFilteredResult = queryResult;
		calculateConceptTypes();
		setConceptTypes("0");
	}

	public void retrieveConcepts4ContextGUIDList(String contextIDList)
			throws Exception {
		queryResult = ClassificationServiceImpl.getInstance()
				.getConcepts4ContextIDList(us.getUser().getId(), contextIDList);
		preFilteredResult = queryResult;
		calculateConceptTypes();
		setConceptTypes("0");
	}

	/**
	 * addType is passed through, and the returned list is the context's concepts after the change,
	 * which then replaces the results.
	 */
	public void addContextConcepts(String conceptURI, int addType)
			throws Exception {

		queryResult = ClassificationServiceImpl.getInstance()
				.addContextConcept(us.getUser().getId(), contextID, conceptURI,
						addType);
		preFilteredResult = queryResult;
		calculateConceptTypes();
		setConceptTypes("0");

	}

	/**
	 * Loads concepts by url from the database, bypassing the sources and the feedback filter.
	 */
	public void retrieveUrlConcepts(String sessionID, String url)
			throws Exception {
		queryResult = ConceptPIDDBManager.getInstance().getConcepts4Url(url);
		preFilteredResult = queryResult;
		calculateConceptTypes();
		setConceptTypes("0");
	}

	/**
	 * How many results the feedback filter removed; it is 0 after retrieve/add methods, since both
	 * lists are the same.
	 */
	public int getHiddenConceptNumber() {
		if (queryResult == null || preFilteredResult == null)
			return 0;
		return queryResult.size() - preFilteredResult.size();
	}

}
