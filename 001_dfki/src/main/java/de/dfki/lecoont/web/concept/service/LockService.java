/*
 * Grants, checks and releases write locks on concept map projects and on single concepts for the
 * user behind a web session. Each method first looks up the session and returns false when none
 * exists. Project lock state is read from the project of the session's cached map model. Acquiring
 * goes through ConceptServiceImpl, and release goes through ConceptDBManager and DataCenter.
 * Taking a project lock also requests a lock on every concept in the map, and releasing it
 * publishes the user's concept changes.
 */
package de.dfki.lecoont.web.concept.service;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.web.concept.service.impl.ConceptServiceImpl;
import de.dfki.lecoont.web.model.LeCoOntWebConceptMapModel;
import de.dfki.lecoont.web.service.ConceptMapManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.sql.Connection;

/**
 * This class manages the locking of concept maps and concepts by
 * using the DataCenter class
 * 
 */
public class LockService
{
	/**
	 * Returns true once DataCenter hands out the concept under the key namespace#uri, so "ns" and
	 * "A" give "ns#A"; any exception from the lock call propagates after the connection is closed.
	 */
	public static boolean getConceptLock (String sessionID, String namespace, String uri) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			Connection conn = DBConnectionProxy.getInstance().getConnection();

			try
			{
				DataCenter.getVertexDataWithLock(namespace + "#" + uri, us.getUser());

				return true;
			}
			finally
			{
				ConceptDBManager.closeConnection(conn);
			}
		}

		return false;
	}

	public static boolean checkProjectLock(String sessionID, int cmID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance().getModel(us, cmID);
			
			LiCartaUser user = model.getProject().getWriteLockedBy();
			
			// True for an unlocked project as well as for one already held by this same user.
			if (user == null || user.equals(us.getUser()))
				return true;
		}

		return false;
	}

	public static boolean getProjectLock(String sessionID, int cmID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance().getModel(us, cmID);
			
			LiCartaUser user = model.getProject().getWriteLockedBy();
			
			// Only an unlocked project is requested; the owner is then recorded on the cached
			// project so later checks see it without a new request.
			if (user == null)
			{
				if (ConceptServiceImpl.requestProjectLock(us, cmID))
				{
					model.getProject().setWriteLockedBy(us.getUser());
					for(ConceptData vdata: model.getVertices())
					{
						// The result of each concept request is ignored, so the method returns
						// true even if some concepts could not be locked.
						ConceptServiceImpl.requestConceptLock(us, vdata.getUri());
					}

					return true;
				}
			}
			else if (user.equals(us.getUser()))
				return true;
		}

		return false;
	}

	public static boolean releaseProjectLock(String sessionID, int cmID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance().getModel(us, cmID);
			
			LiCartaUser user = model.getProject().getWriteLockedBy();
			
			// An unlocked project is also released here, which still publishes any pending concept
			// changes of this user.
			if (user == null || user.equals(us.getUser()))
			{
				ConceptMap temp = DataCenter.getConceptMapMetaData((long)cmID);
	
				Connection conn = DBConnectionProxy.getInstance().getConnection();
	
				try
				{
					ConceptDBManager.releaseProjectWriteLockForced(temp, us.getUser(), conn);
					model.getProject().setWriteLockedBy(null);
	
					for(ConceptData vdata: model.getVertices())
					{
						String[] strArr = vdata.getUri().split("#");
						String namespace = strArr[0];
						String uri = strArr[1];
	
						// the concept locks that this user holds are released with their changes
						try
						{
							// A LeCoOntException is caught per concept, so one concept not locked
							// by this user does not stop the rest of the loop.
							DataCenter.publishVertexChanges(vdata.getUri(), us.getUser());
						}
						catch (LeCoOntException e)
						{
							// the concept is not locked by this user
						}
					}
				} 
				finally
				{
					ConceptDBManager.closeConnection(conn);
				}
				return true;
			}
		}

		return false;
	}
}
