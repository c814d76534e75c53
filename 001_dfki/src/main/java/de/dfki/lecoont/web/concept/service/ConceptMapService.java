/*
 * Session-gated entry points for listing, opening, closing and laying out concept maps. Each
 * method first looks up the caller's UserSession through the UserSessionManager singleton and only
 * works when one exists. Otherwise it returns -1, null or false instead of throwing. The actual
 * work goes to ConceptServiceImpl, ConceptDBManager, DBRequests or DataCenter, and any exception
 * they raise passes straight to the caller.
 */
package de.dfki.lecoont.web.concept.service;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.model.VertexLocation;
import de.dfki.lecoont.web.concept.service.impl.ConceptServiceImpl;
import de.dfki.lecoont.web.concept.service.impl.DBRequests;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.sql.Connection;

public class ConceptMapService {

    // resolves a concept map id from its title
    public int getProjectID(String sessionID, String projectTitle) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            // The looked-up project's id is narrowed to int by the cast.
            return (int) DBRequests.getProjectByTitle(projectTitle).getId();
        }

        // -1 tells the caller that the session id matched no live session; no database lookup is
        // made in that case.
        return -1;
    }

    public ConceptMap getProjectMetaData(String sessionID, int cmID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            return ConceptDBManager.loadProjectMetadata(cmID);
        }
        return null;
    }

    public PlainConceptMap openConceptMap(String sessionID, int cmID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        PlainConceptMap pcm = null;
        if (us != null) {
            pcm = ConceptServiceImpl.loadConceptMap(us, cmID);
            // A lock history row is written only when the map actually loaded, so a null result
            // leaves no history entry.
            if (pcm != null) {
                // The history code is 1 for an editable open and 3 when the loaded map reports
                // itself read-only; for example, a read-only map writes 3.
                int i = 1;
                if (pcm.isReadOnly()) {
                    i = 3;
                }
                ConceptDBManager.writeProjectLockHistory(pcm.getProject(), us.getUser(), i);
            }
        }
        return pcm;
    }

    public boolean closeConceptMap(String sessionID, int cmID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        if (us != null) {
            // The result from ConceptServiceImpl is passed through as is; false also means there
            // was no session.
            return ConceptServiceImpl.closeConceptMap(us, cmID);
        }

        return false;
    }

    public MultipleReturnData<SavedLayoutData> getLayoutDataList(String sessionID, int cmID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            return new MultipleReturnData<>(ConceptServiceImpl.getLayoutDataList(us, cmID));
        }
        return null;
    }

    public MultipleReturnData<VertexLocation> getLayoutVertices(String sessionID, int layoutID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            return new MultipleReturnData<>(ConceptServiceImpl.getLayoutVertices(us, layoutID));
        }
        return null;
    }

    public MultipleReturnData<ConceptMap> getConceptMapList(String sessionID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            // This is the only method here that takes its own connection, so it must release it
            // itself.
            Connection conn = DBConnectionProxy.getInstance().getConnection();
            try {
                return new MultipleReturnData<>(DataCenter.getProjectDataList(conn, us.getUser().getId())
                        .toArray(new ConceptMap[0]));
            } finally {
                // Closing in finally returns the connection even when the list query or the array
                // copy throws.
                ConceptDBManager.closeConnection(conn);
            }
        }
        return null;
    }

    public MultipleReturnData<ConceptMap> getMostRecentMaps(String sessionID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            LiCartaUser user = us.getUser();
            // The literal 10 is passed together with the session's user, and the resulting
            // collection is copied into an array for the wrapper.
            return new MultipleReturnData<>(ConceptDBManager.loadRecentProjects(10, user)
                    .toArray(new ConceptMap[0]));
        }
        return null;
    }

}
