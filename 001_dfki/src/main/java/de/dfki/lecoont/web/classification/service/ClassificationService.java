/*
 * Exposes search, paging, filter and concept-map operations, and each one returns a fresh snapshot
 * of server-side state. The query, URL and context entry points first resolve a UserSession by
 * sessionID and return null when there is none. They then get a SearchSession from
 * QuerySessionManager, have it load its results, and pass it to getSearchResult. The paging and
 * filter methods look up an existing SearchSession by its own search-session ID, change its page
 * or filter, and rebuild the SearchResult. The concept-map methods write assignments through
 * ConceptPIDDBManager and then reread the whole list for the context.
 */
package de.dfki.lecoont.web.classification.service;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.classification.db.ConceptPIDDBManager;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.SearchResult;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassificationService {

  
  public SearchResult getSearchSession4Query(int conceptType, String sessionID, String query, String contextGUID) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      SearchSession session = QuerySessionManager.getInstance().getSearchSession(us, query, contextGUID);
      // The int type is turned into its decimal string, so type 3 is passed as "3", the same form
      // the multi-filter variant receives directly as a string.
      session.processQuery(""+conceptType, false);
      SearchResult result = getSearchResult(session);
      // The logged count is only the length of the current page, not the total of filtered
      // results, which getSearchResult stores separately as conceptNumber.
      Logger.getLogger("de.dfki.lecoont.web.classification.service").log(Level.INFO, "results found: "+ result.getCurrentPage().length);
      return result;
    }
    else
      return null;
  }

  /**
   * Same flow as getSearchSession4Query, but conceptTypes is passed through unchanged, so the
   * session decides how several types in one string are read.
   */
  public SearchResult getSearchSession4QueryWithMultiFilter(String conceptTypes, String sessionID, String query, String contextGUID) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      SearchSession session = QuerySessionManager.getInstance().getSearchSession(us, query, contextGUID);
      session.processQuery(conceptTypes, false);
      SearchResult result = getSearchResult(session);
      Logger.getLogger("de.dfki.lecoont.web.classification.service").log(Level.INFO, "results found: "+ result.getCurrentPage().length);
      return result;
    }
    else
      return null;
  }

  /**
   * The url takes the place of the query text when the session is looked up, and concepts come
   * from retrieveUrlConcepts with the user session ID instead of processQuery; nothing is logged
   * here.
   */
  public SearchResult getSearchSession4Url(int conceptType, String sessionID, String url, String contextGUID) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      SearchSession session = QuerySessionManager.getInstance().getSearchSession(us, url, contextGUID);
      session.retrieveUrlConcepts(sessionID, url);
      return getSearchResult(session);
    }
    else
      return null;
  }

  /**
   * The paging methods take a search-session ID, not a user session ID. The page cursor lives in
   * the stored SearchSession, so successive calls with the same ID continue from the position the
   * last call left.
   */
  public SearchResult getSessionFirstPage(String searchSessionID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.goToFirstPage();
    return getSearchResult(session);
  }

  public SearchResult getSessionLastPage(String searchSessionID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.goToLastPage();
    return getSearchResult(session);
  }

  public SearchResult goToSessionPage(String searchSessionID, int pageID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.goToPage(pageID);
    return getSearchResult(session);
  }

  public SearchResult goToNextSessionPage(String searchSessionID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.goToNextPage();
    return getSearchResult(session);
  }


  public SearchResult goToPrevSessionPage(String searchSessionID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.goToPrevPage();
    return getSearchResult(session);
  }


  /**
   * Only reads the session's paging state; the current page is not moved.
   */
  public boolean hasPrevSessionPage(String searchSessionID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    return session.hasPrevPage();
  }

  public boolean hasNextSessionPage(String searchSessionID) throws Exception {

    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    return session.hasNextPage();
  }
  
  /**
   * Changes the concept types on the stored session and returns the snapshot built from the
   * session as it now stands; this class triggers no new query.
   */
  public SearchResult setSessionMultiFilter(String searchSessionID, String types) throws Exception
  {
    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.setConceptTypes(types);
    return getSearchResult(session);
  }

  public SearchResult setSessionFeedbackFilter(String searchSessionID, boolean useFeedbackFilter) throws Exception
  {
    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    session.setUseFeedbackFilter(useFeedbackFilter);
    return getSearchResult(session);
  }

  
  /**
   * Collects the URL of every filtered result across all pages, not only the current one. When no
   * session is found, the returned object keeps its data unset.
   */
  public MultipleReturnData<String> getSearchResultsURIList(String searchSessionID) throws Exception{
    MultipleReturnData<String> result = new MultipleReturnData<String>();
    
    SearchSession session = QuerySessionManager.getInstance().getSearchSession(searchSessionID);
    ArrayList<String> uris = new ArrayList<String>();
    if(session != null)
    {
      WeightedConceptInfo[] wcis = session.getFilteredResult();
      for(WeightedConceptInfo wci : wcis)
        uris.add(wci.getUrl());
      result.setData(uris.toArray(new String[0]));
    }
    return result;
  }
  
  
  
  /**
   * A null query gets a session for the context alone, which retrieveContextConcepts then fills
   * from that context.
   */
  public SearchResult getContextConcepts(String sessionID, String contextGUID) throws Exception {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      SearchSession session = QuerySessionManager.getInstance().getSearchSession(us, null, contextGUID);
      session.retrieveContextConcepts();
      return getSearchResult(session);
    }
    else
      return null;
  }

  public SearchResult getConcepts4ContextGUIDList(String sessionID, String contextGUIDList) throws Exception {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      // The whole GUID list is passed as the context argument and again to the retrieval call.
      SearchSession session = QuerySessionManager.getInstance().getSearchSession(us, null, contextGUIDList);
      session.retrieveConcepts4ContextGUIDList(contextGUIDList);
      return getSearchResult(session);
    }
    else
      return null;
  }
  
  /**
   * addType is passed through to the session unchanged, and the returned snapshot reflects the
   * concept just added.
   */
  public SearchResult addContextConcept(String sessionID, String contextGUID, String conceptURI, int addType) throws Exception{
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      SearchSession session = QuerySessionManager.getInstance().getSearchSession(us, null, contextGUID);
      session.addContextConcepts(conceptURI, addType);
      return getSearchResult(session);
    }
    else
      return null;
  }
  
  /**
   * Copies the session's page position, page count, filter type, current page entries, the
   * per-category counts and the next/previous flags into a new SearchResult. conceptNumber is the
   * length of the whole filtered result, so with 25 filtered concepts it is 25 while currentPage
   * holds only that page's share of them.
   */
  public SearchResult getSearchResult(SearchSession session)
  {
    SearchResult result = new SearchResult();
    result.setSessionID(session.getSessionID());
    result.setPageNumber(session.getCurrentPage());
    result.setPageCount(session.getPageCount());
    result.setFilteredType(session.getFilter().getFilterType());
    result.setCurrentPage(session.getCurrentPageData());
    result.setConceptNumber(session.getFilteredResult().length);
    
    result.setOrgNumber(session.getOrgConceptNumber());
    result.setTaskNumber(session.getTaskConceptNumber());
    result.setPersonNumber(session.getPersonConceptNumber());
    result.setAllConceptNumber(session.getAllConceptNumber());
    result.setHiddenConceptNumber(session.getHiddenConceptNumber());
    
    result.setHasNextPage(session.hasNextPage());
    result.setHasPrevPage(session.hasPrevPage());
    return result;
  }

  
  /**
   * Reads the concept maps assigned to the context from the database and returns them as an array;
   * the user session is only checked for existence.
   */
  public MultipleReturnData<ConceptMap> getContextConceptMaps(String sessionID,  String contextGUID) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      ArrayList<ConceptMap> projectList = ConceptPIDDBManager.getInstance().getAssignedCMs4Context(contextGUID);
      return new MultipleReturnData<ConceptMap>(projectList.toArray(new ConceptMap[0]));
    }
    else
      return null;
  }
  
  
  public MultipleReturnData<ConceptMap> addConceptMap2Context(String sessionID,  String contextGUID, int cmID) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      // After the single insert, the full list is reread so the caller sees every map now
      // assigned, not just the new one.
      ConceptPIDDBManager.getInstance().addCMs2Context(contextGUID, cmID);
      return getContextConceptMaps(sessionID, contextGUID);
    }
    else
      return null;
  }
  
  public MultipleReturnData<ConceptMap> addConceptMaps2Context(String sessionID,  String contextGUID, String cmIDs) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      // cmIDs is comma-separated: "4,x,7" adds 4 and 7, while "x" throws NumberFormatException,
      // which is swallowed, and the loop goes on. A database failure for one ID is swallowed the
      // same way. An empty string yields no tokens and only rereads the list.
      StringTokenizer st = new StringTokenizer(cmIDs, ",");
      while(st.hasMoreTokens())
      {
        try
        {
          ConceptPIDDBManager.getInstance().addCMs2Context(contextGUID, Integer.parseInt(st.nextToken()));
        }
        catch(Exception e)
        {
          //do nothing
        }
      }
      
      return getContextConceptMaps(sessionID, contextGUID);
    }
    else
      return null;
  }
  
  
  
  
  
  
  
  
  
  /**
   * Removes the map from the context given by contextGUID and returns that context's remaining
   * maps.
   */
  public MultipleReturnData<ConceptMap> removeCMFromConcept(String sessionID,  String contextGUID, int cmID) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      ConceptPIDDBManager.getInstance().removeCMsFromContext(contextGUID, cmID);
      return getContextConceptMaps(sessionID, contextGUID);
    }
    else
      return null;
  }
  
  /**
   * The conceptID argument is what gets passed as the context GUID, both for each removal and for
   * the final reread.
   */
  public MultipleReturnData<ConceptMap> removeCMsFromContext(String sessionID,  String conceptID, String cmIDs) throws Exception
  {
    UserSession us = UserSessionManager.getInstance().getSession(sessionID);
    if(us != null)
    {
      // Parsing matches addConceptMaps2Context: bad tokens and failed removals are skipped, and
      // the rest are still processed.
      StringTokenizer st = new StringTokenizer(cmIDs, ",");
      while(st.hasMoreTokens())
      {
        try
        {
          ConceptPIDDBManager.getInstance().removeCMsFromContext(conceptID, Integer.parseInt(st.nextToken()));
        }
        catch(Exception e)
        {
          //do nothing
        }
      }
      return getContextConceptMaps(sessionID, conceptID);
    }
    else
      return null;
  }
  

  
}
