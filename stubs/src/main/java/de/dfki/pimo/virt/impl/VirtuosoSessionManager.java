/*
 * Stand-in for the session manager of DFKI's PIMO-on-Virtuoso server
 * (de.dfki.pimo.virt.impl), which can not be had. Sign-in is not rebuilt:
 * any login opens a session.
 */
package de.dfki.pimo.virt.impl;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The open sessions of the PIMO store: session id to login. */
public class VirtuosoSessionManager {

  private static final VirtuosoSessionManager instance = new VirtuosoSessionManager();

  private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

  public static VirtuosoSessionManager getInstance() {
    return instance;
  }

  public String createSession(String login) {
    String sessionId = UUID.randomUUID().toString();
    sessions.put(sessionId, login);
    return sessionId;
  }

  public boolean isSession(String sessionId) {
    return sessionId != null && sessions.containsKey(sessionId);
  }

  /** Closes a session; an id that is no session is passed over. */
  public void destroySession(String sessionId) {
    if (sessionId != null)
      sessions.remove(sessionId);
  }
}
