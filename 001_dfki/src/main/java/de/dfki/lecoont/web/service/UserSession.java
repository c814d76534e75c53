/*
 * Bundles a user with a session identifier and a timestamp, all set once at construction and only
 * read through getters afterward.
 */
package de.dfki.lecoont.web.service;

import de.dfki.lecoont.model.LiCartaUser;

import java.util.Date;

public class UserSession {
    
    private String                  sessionID;                
    private LiCartaUser             user = null;    
    /**
     * Set to the construction time; no code here updates it later.
     */
    private Date                    lastChangeDate = null;

    protected UserSession(LiCartaUser user, String sessionID) throws Exception{
        this.user = user;
        this.sessionID = sessionID;
        lastChangeDate = new Date();
    }

    public Date getLastChangeDate() {
        return lastChangeDate;
    }
    
    public String getSessionID() {
        return sessionID;
    }

    public LiCartaUser getUser() {
        return user;
    }

}
