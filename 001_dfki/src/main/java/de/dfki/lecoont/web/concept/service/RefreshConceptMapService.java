/*
 * Reloads a concept map model for a session and converts it into a PlainConceptMap for the client.
 * The locking variant first moves a shared map into ConceptMapManager's locked maps for this
 * session, then loads it. Neither method checks the session it looks up before passing it to
 * ConceptMapManager.
 */
package de.dfki.lecoont.web.concept.service;

import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.service.ConceptMapManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

import java.util.HashMap;

public class RefreshConceptMapService
{
	public PlainConceptMap refreshConceptMap (String sessionID, int cmID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		ConceptMapModel model = ConceptMapManager.getInstance().getModel(us, cmID);

		return LeCoOnt2POJOConvertor.extractConceptMapPOJO(model);
	}

	public PlainConceptMap refreshAndLockConceptMap (String sessionID, int cmID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		ConceptMapModel model = null;

		HashMap<Integer, ConceptMapModel> lockedCMs = ConceptMapManager.getInstance().getLockedConceptMaps();
		HashMap<Integer, ConceptMapModel> sharedCMs = ConceptMapManager.getInstance().getSharedConceptMaps();

		// The locked maps are checked first, so a map ID in both tables is loaded directly and
		// never moved again.
		if(lockedCMs.containsKey(cmID))
		{
			model = ConceptMapManager.getInstance().getModel(us, cmID);
		}
		else if (sharedCMs.containsKey(cmID))
		{
			// move the shared model into the locked maps before loading it
			ConceptMapModel sharedModel = ConceptMapManager.getInstance().getSharedModel(cmID);
			// The shared model must be registered as locked for this user before getModel, which
			// then loads it from the locked set.
			ConceptMapManager.getInstance().addModelToLockedConceptMaps(us, sharedModel);
			model = ConceptMapManager.getInstance().getModel(us, cmID);
		}
		else
			model = ConceptMapManager.getInstance().getModel(us, cmID);

		return LeCoOnt2POJOConvertor.extractConceptMapPOJO(model);
	}
}
