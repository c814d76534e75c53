/*
 * Holds one user's result-filtering state: a filter type string, a loaded flag and a switch for
 * feedback filtering. filterSearchResult copies the raw result list and removes concepts already
 * assigned to the context, then those the user gave negative feedback on. Both sets are read
 * through ConceptPIDDBManager with the stored userID. Here the filter type and the loaded flag are
 * only stored and returned.
 */
package de.dfki.lecoont.web.classification.service;

import de.dfki.lecoont.web.classification.db.ConceptPIDDBManager;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

import java.util.ArrayList;
import java.util.List;

public class ResultFilter {

  /**
   * Starts as "0" until set; ClassificationService reports this value as the result's filtered
   * type.
   */
  private String filterType = "0";
  
  private long userID = -1;
  
  private boolean loaded = false;
  
  /**
   * Starts true, so a new filter removes assigned and negatively rated concepts until it is
   * switched off.
   */
  private boolean useFeedbackFilter = true;

  public String getFilterType() {
    return filterType;
  }

  public void setFilterType(String filterType) {
    this.filterType = filterType;
  }
  
  
  public ResultFilter(long userID) {
    super();
    this.userID = userID;
  }

  public long getUserID() {
    return userID;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * When feedback filtering is off, the very list passed in is returned, not a copy, so changes to
   * the result affect rawResults. When it is on, the list is copied first and the caller's list
   * stays untouched.
   */
  public List<WeightedConceptInfo> filterSearchResult(List<WeightedConceptInfo> rawResults, String contextID) throws Exception
  {
    if(!useFeedbackFilter)
      return rawResults;
    
    ArrayList<WeightedConceptInfo> filteredResult = new ArrayList<WeightedConceptInfo>();
    for(WeightedConceptInfo weightedConceptInfo : rawResults)
      filteredResult.add(weightedConceptInfo);
    
    filterOutAttachedItems(filteredResult, contextID);
    filterOutNegativeFeedback(filteredResult, contextID);
    return filteredResult;
  }

  
  /**
   * Based on the user feedback in the database filter out
   * the negative concepts
   * 
   * @param filteredResult
   * @param contextID
   * @throws Exception 
   */
  private void filterOutNegativeFeedback(
      ArrayList<WeightedConceptInfo> filteredResult, String contextID)
          throws Exception {
    
    // Matching uses WeightedConceptInfo.equals, and List.remove drops only the first equal
    // element, so a concept listed twice in the results keeps one copy.
    WeightedConceptInfo[] contextConcepts = ConceptPIDDBManager.getInstance().getUserNegativeFeedback4Context(userID, contextID);
    
    for(WeightedConceptInfo weightedConceptInfo : contextConcepts)
      if(filteredResult.contains(weightedConceptInfo))
        filteredResult.remove(weightedConceptInfo);
  }

  /**
   * Based on the database filter out the
   * concepts already assigned to the context
   * 
   * 
   * @param filteredResult
   * @param contextID
   * @throws Exception 
   */
  private void filterOutAttachedItems(
      ArrayList<WeightedConceptInfo> filteredResult, String contextID)
      throws Exception 
  {
    // The same first-match removal applies here, so each assigned concept removes at most one
    // equal entry.
    List<WeightedConceptInfo> contextConcepts = ConceptPIDDBManager.getInstance().getAssignedConcepts4Context(userID, contextID);
    
    for(WeightedConceptInfo weightedConceptInfo : contextConcepts)
      if(filteredResult.contains(weightedConceptInfo))
        filteredResult.remove(weightedConceptInfo);
    
    
    
  }

  public boolean isUseFeedbackFilter() {
    return useFeedbackFilter;
  }

  public void setUseFeedbackFilter(boolean useFeedbackFilter) {
    this.useFeedbackFilter = useFeedbackFilter;
  }
  


  
  
}
