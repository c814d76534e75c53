/*
 * Caches query results by query string in a map, guarding every access by synchronizing on that
 * map. As a TimerTask it schedules itself on a daemon timer at construction and empties the whole
 * cache every five minutes, however recently entries were added.
 */
package de.dfki.lecoont.web.classification.service;

import de.dfki.lecoont.web.model.WeightedConceptInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QueryResultCache extends TimerTask{

  /**
   * This value in milliseconds serves as both the first delay and the period of the sweep.
   */
  private long cacheLife = 1000 * 60*5; //hardcode for now - 5 minutes
  
  private HashMap<String, List<WeightedConceptInfo>> resultCache = null;

  
  public QueryResultCache()
  {
    resultCache = new HashMap<String, List<WeightedConceptInfo>>();
    Timer timer = new Timer ("cacheSweeper", true);
    timer.schedule(this, cacheLife, cacheLife);
  }
  
  public void resetCache()
  {
    synchronized(resultCache)
    {
      resultCache.clear();
    }
  }
  
  public void addQueryResult(String query, List<WeightedConceptInfo> result)
  {
    synchronized(resultCache)
    {
      resultCache.put(query, result);
    }
  }
  
  public List<WeightedConceptInfo> getCachedResult(String query)
  {
    synchronized(resultCache)
    {
      return resultCache.get(query);
    }
  }

  public void run() {
    resetCache();
  }

  
  
}
