/*
 * Keeps the logged-in user sessions in memory, keyed by a generated session ID. The two
 * getSession(user, passwd) style methods check credentials with ConceptDBManager before they
 * create and register a session, and the lookup and close methods work on the same synchronized
 * map. A daemon timer calls run every 12 hours to drop sessions that have been idle for at least
 * sessionLife.
 */
package de.dfki.lecoont.web.service;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.index.UserIndex;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.util.CoDec;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UserSessionManager extends TimerTask {

    
    private static UserSessionManager instance = null;                               

    public static final String        USER_INDEX_PATH_PROPERTY = "de.dfki.lecoont.data.uindex";

    /** source of unpredictable input for the session IDs */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();

    /** index of the users */
    private UserIndex                   m_userIndex = null;
    
    /** map that holds the currently open sessions by session ID */
    private HashMap<String, UserSession>                       sessions;
    
    /** default life time of a session: half a day */
    private long                                        sessionLife = 12 * 60 * 60 * 1000; // 12h       
    
    private UserSessionManager() {
        sessions = new HashMap<String, UserSession>();
        
        Timer timer = new Timer("UserSessionManager", true);
        timer.schedule(this, sessionLife, sessionLife);
        try {
            m_userIndex = new UserIndex(
                    System.getProperty(USER_INDEX_PATH_PROPERTY), false);
        } catch (Exception e) {
            ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
        }           
    }

    public static synchronized UserSessionManager getInstance() {
        if (instance == null) {
            instance = new UserSessionManager();
        }
        return instance;
    }

    public UserSession getSession(String sessionID) {
        synchronized (sessions) {
            if (sessions.containsKey(sessionID)) {
                return sessions.get(sessionID);
            } else {
                return null;
            }
        }
    }

    public UserIndex getUserIndex(){
        return m_userIndex;
    }
    
    /**
     * Throws ERR-0003 when validation returns anything other than SUCCESSFULLY_LOGGED_IN. The
     * session ID is a digest of the login, the current date text and a SecureRandom long,
     * Base64-encoded, with every non-alphanumeric character removed so the ID contains only
     * letters and digits. The password is stored on the user data object.
     */
    public UserSession getSession(String user, String passwd) throws Exception {

        int i = ConceptDBManager.validateLogin(user, passwd);
        if (i != ConceptDBManager.SUCCESSFULLY_LOGGED_IN)
            throw new Exception("ERR-0003");

        LiCartaUser userData = ConceptDBManager.getUserData(user);
        userData.setPasswd(passwd);
        String sessionID = CoDec.getCoDec().encodeBase64(CoDec.getCoDec().getDigest(user + (new java.util.Date()).toString() + SESSION_RANDOM.nextLong())).replaceAll("[^A-Za-z0-9]", "");
        UserSession session = getSession(sessionID);
        if (session == null) {
            session = new UserSession(userData, sessionID);
            synchronized (sessions) {
                sessions.put(session.getSessionID(), session);
            }

        }
        return session;
    }
        /**
         * Same as getSession(user, passwd), but it validates with validateAdminLogin and does not
         * store the password on the user data.
         */
        public UserSession getAdminSession(String user, String passwd) throws Exception {

        int i = ConceptDBManager.validateAdminLogin(user, passwd);
        if (i != ConceptDBManager.SUCCESSFULLY_LOGGED_IN)
            throw new Exception("ERR-0003");

        LiCartaUser userData = ConceptDBManager.getUserData(user);
        String sessionID = CoDec.getCoDec().encodeBase64(CoDec.getCoDec().getDigest(user + (new java.util.Date()).toString() + SESSION_RANDOM.nextLong())).replaceAll("[^A-Za-z0-9]", "");
        UserSession session = getSession(sessionID);
        if (session == null) {
            session = new UserSession(userData, sessionID);
            synchronized (sessions) {
                sessions.put(session.getSessionID(), session);
            }

        }
        return session;
    }
    
    /**
     * Clears old sessions.
     */
    @Override
    public void run() {     
        clearOldSessions();
    }

    /**
     * Expired sessions are collected first and removed afterwards, because removing entries while
     * iterating over sessions.values() would throw a ConcurrentModificationException. Age is
     * measured from each session's last change date.
     */
    private void clearOldSessions() {
        ArrayList<UserSession> toDelete = new ArrayList<UserSession>();
        
        //In this case, the age is calculated simply by checking how long the user has been sleeping.
        Date now = new Date();
        synchronized (sessions) {
        for(UserSession searchSession : sessions.values()){
            if (now.getTime() - searchSession.getLastChangeDate().getTime() >= this.sessionLife){
                toDelete.add(searchSession);
            }
        }
            for (UserSession searchSession : toDelete) {
                sessions.remove(searchSession.getSessionID());
            }
        }
        toDelete.clear();
    }
 
    /**
     * Throws ERR-0005 for an unknown ID; otherwise it removes the session and returns it.
     */
    public UserSession closeSession(String sessionID) throws LeCoOntException{
        UserSession us = getSession(sessionID);
        if (us == null) {
            throw new LeCoOntException("ERR-0005");
        }
        synchronized (sessions) {
            sessions.remove(sessionID);
        }
        return us;
    }
}
