/*
 * Keeps search sessions in a map keyed by an ID derived from user, context and query, so repeating
 * an identical search returns the same SearchSession. getInstance creates the single instance
 * lazily. Its constructor schedules it on a daemon timer that, every three hours, removes sessions
 * whose last change is at least three hours old. All map access synchronizes on the map.
 */
package de.dfki.lecoont.web.classification.service;

import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.util.CoDec;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QuerySessionManager extends TimerTask
{

  private static QuerySessionManager instance = null;

  private HashMap< String, SearchSession> sessions = new HashMap< String, SearchSession>();

  private long sessionLife = 1000 * 60*60*3; //hardcode for now - 3 hours

  private QuerySessionManager()
  {
    Timer timer = new Timer ("QuerySessionManager", true);
    // sessionLife serves as both the first delay and the period, in milliseconds.
    timer.schedule(this, sessionLife, sessionLife);
  }


  public static synchronized QuerySessionManager getInstance()
  {
    if(instance == null)
      instance = new QuerySessionManager();
    return instance;
  }

  public SearchSession getSearchSession(String searchSessionID) throws Exception
  {
    SearchSession session = null;
    synchronized (sessions)
    {
      if(!sessions.containsKey(searchSessionID))
        throw new Exception("Expired or not existing search session: "+searchSessionID);
      session = sessions.get(searchSessionID);
    }
    return session;
  }

  public SearchSession getSearchSession(UserSession us, String query, String contextGUID) throws Exception
  {
    if("-1".equals(contextGUID))
      contextGUID = "0";
    // The ID is a base64-encoded digest of user id, context and query joined by "###", and since
    // "-1" was mapped to "0" both context values share one ID.
    String searchSessionID = CoDec.getCoDec().encodeBase64(CoDec.getCoDec().getDigest(""+us.getUser().getId() + "###" + contextGUID + "###" + query));

    try
    {
      // A missing or expired ID makes the lookup throw, and this method treats that exception as a
      // cache miss.
      SearchSession ss = getSearchSession(searchSessionID);
      return ss;
    }
    catch(Exception e)
    {
      SearchSession ss = new SearchSession(searchSessionID, us, query, contextGUID);
      synchronized (sessions)
      {
        sessions.put(ss.getSessionID(), ss);
      }
      return ss;
    }
  }

  @Override
  public void run() {
    clearOldSessions();
  }

  private void clearOldSessions()
  {
    // Sessions are collected first and removed after the loop, because removing during iteration
    // over values() would throw ConcurrentModificationException.
    ArrayList<SearchSession> toDelete = new ArrayList<SearchSession>();

    Date now = new Date();
    synchronized (sessions)
    {
    for(SearchSession searchSession : sessions.values())
    {
      // Removal happens only at sweep times, so a session last changed just after one sweep is
      // under the limit at the next and lasts until the one after, nearly six hours.
      if(now.getTime() - searchSession.getLastChangeDate().getTime() >= sessionLife)
        toDelete.add(searchSession);
    }
    //now really delete
      for(SearchSession searchSession : toDelete)
        sessions.remove(searchSession.getSessionID());
    }
    
    toDelete.clear();
  }

}
