/*
 * Ties a concept-map model to the user working on it and fills that model from the database on
 * request.
 */
package de.dfki.lecoont.controller;

import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.ConceptMapStateListener;
import de.dfki.lecoont.model.LiCartaUser;

public class DefaultConceptMapController implements ConceptMapStateListener {

	ConceptMapModel m_model = null;
	LiCartaUser m_user = null;

	/**
	 * Registers itself as a state listener on the model; the loaded and closed callbacks do
	 * nothing here.
	 */
	public DefaultConceptMapController(ConceptMapModel model, LiCartaUser user) {
		m_model = model;
		m_model.addStateListener(this);
		m_user = user;
	}

	/**
	 * Loads the graph, then the layout history for the model's project, then the edge types, in
	 * that order; any database error propagates to the caller.
	 */
	public void loadProjectGraph() throws Exception {
		ConceptDBManager.loadProjectGraph(m_model);
		m_model.setLayouts(ConceptDBManager.loadProjectLayoutHistory(m_model.getProject()));
		// load edge types once the graph is loaded 
		m_model.loadEdgeTypes();
	}

	public ConceptMapModel getModel() {
		return m_model;
	}

	public LiCartaUser getUser() {
		return m_user;
	}

	@Override
	public void modelLoaded() {
	}

	@Override
	public void modelClosed() {
	}

}
