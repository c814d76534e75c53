/*
 * Abstract base for an external concept source that is queried through a PimoClient and turned
 * into ConceptData by a schema mapper. Subclasses must assign client before initMapper, because
 * the mapper receives the client during that call. Query methods first pass the caller's session
 * through altLogin, which may swap an invalid session for a fresh one. They then query the
 * client's search and query APIs, resolve URIs through the mapper or ConceptService, and finally
 * destroy the session. simpleSearch4Text builds on autoCompleteConcept, and getNearsestConcepts
 * groups neighbours by property into containers.
 */
package de.dfki.lecoont.web.integration;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

import de.dfki.km.pimo.api.PimoResource;
import de.dfki.km.pimo.api.client.PimoClient;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.web.classification.service.QueryResultCache;
import de.dfki.lecoont.web.concept.service.ConceptService;
import de.dfki.lecoont.web.integration.db.IntegrationDBManager;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.pimo.virt.impl.VirtuosoSessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Modeliert eine externe Informationsquelle, die Konzepte besitzen kann.
 */
public abstract class ConceptSource implements IConceptSource {
	/**
	 * Database key of this source, kept apart from the string id and set only through setDbID in
	 * this class.
	 */
	protected int dbID;
	protected String id;
	protected String title;
	protected Properties params;
	/**
	 * Starts false and is only read here, through isIndexing.
	 */
	protected boolean textIsIndexing = false;
	protected String status;
	protected QueryResultCache resultCache = null;
	/**
	 * Must be set before initMapper and before any query method, since every query call goes
	 * through it.
	 */
	protected PimoClient client;
	protected ISchemaMapper mapper;

	public ConceptSource(String id, String title, Properties params) {
		this.id = id;
		this.title = title;
		this.params = params;

		resultCache = new QueryResultCache();
	}

	/**
	 * Delegates the database check for this source to IntegrationDBManager, passing the whole
	 * instance.
	 */
	public void initialize() throws Throwable {
		IntegrationDBManager.checkSourceInDB(this);
	}

	/**
	 * The client is handed over before mapper.initialize runs, so initialization can already use
	 * it.
	 */
	protected void initMapper(ISchemaMapper mapper) {
		this.mapper = mapper;
		this.mapper.setClient(client);
		this.mapper.initialize();
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public void setID(String id) {
		this.id = id;
	}

	@Override
	public int getDbID() {
		return this.dbID;
	}

	@Override
	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean isIndexing() {
		return textIsIndexing;
	}

	@Override
	public ArrayList<ConceptData> autoCompleteConcept(String sessionID,
			String searchString, String type) throws Exception {

		sessionID = altLogin(sessionID);
		ArrayList<ConceptData> data = new ArrayList<ConceptData>();
		if (client == null)
			throw new Exception("client is not initialized");

		if (client.getSearchApi() == null) {
			throw new Exception("Search API not initialized");
		}

		PimoResource[] foundUris = null;

		// Picks the query mode from the arguments. A non-empty text with any type other than "-1"
		// searches things of that type by label, e.g. ("Ber", "Person"). A non-empty text with
		// "-1" searches all resources by label. A null or empty text lists all things of the given
		// type, because the null check fails and control reaches the else branch.
		if (!"".equals(searchString) && searchString != null) {
			if (!"".equals(searchString) && searchString != null && !"-1".equals(type)) {
				foundUris = client.getSearchApi().searchForThingsOfTypeWithLabelLike(sessionID, searchString, type, 0, 0);
			} else if (!"".equals(searchString) && searchString != null) {
				foundUris = client.getSearchApi().searchForResourcesWithLabelLike(sessionID, searchString, 0, 0);
			}
		} else {
			foundUris = client.getQueryApi().getThingsOfType(sessionID, type, 0, 0);
		}

		if (foundUris != null) {
			for (PimoResource res : foundUris) {
				try {
					// A missing label is filled from the search hit. A failure on one hit is
					// logged and skipped, so the remaining hits are still returned.
					ConceptData cd = getRemoteConceptProxy(sessionID, res.getUri());
					if (cd.getLabel() == null)
						cd.setLabel(res.getLabel());

					if (cd != null) {
						data.add(cd);
					}
				} catch(Exception e) {
					java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.SEVERE, "", e);
				}
			} //for uris
		}
		// Destroys the session whether it came from the caller or was created by altLogin.
		VirtuosoSessionManager.getInstance().destroySession(sessionID);

		return data;
	}

	/**
	 * An invalid session is replaced only when UserSessionManager knows that session ID, using the
	 * stored login and password. Otherwise the original ID is returned unchanged, even if it is
	 * invalid.
	 */
	private String altLogin(String sessionID) throws Exception {
		if (!client.getUserApi().validateSession(sessionID)) {
			UserSession us = UserSessionManager.getInstance().getSession(sessionID);
			if (us != null) {
				sessionID = client.getUserApi().createSession(us.getUser().getLogin(), us.getUser().getPasswd());
			}
		}
		return sessionID;
	}

	@Override
	public boolean isConceptOfMine(String sessionID, String nativUri) throws Exception {
		sessionID = altLogin(sessionID);
		try {
			PimoResource pr = client.getQueryApi().getResource(sessionID, nativUri, true, true);
			return  (pr != null);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.FINE, nativUri, e);
			if (e.toString().contains("not exist"))
				return false;
			else
				throw e;
		} finally {
			VirtuosoSessionManager.getInstance().destroySession(sessionID);
		}
	}

	@Override
	public String getNewLocalName(String nativeUri) {
		Resource res = new ResourceImpl(nativeUri);
		return res.getLocalName()+"_"+UUID.randomUUID().toString();
	}

	@Override
	public String getNamespace(String nativeUri) {
		Resource res = new ResourceImpl(nativeUri);
		return res.getNameSpace();
	}

	@Override
	public Collection<? extends WeightedConceptInfo> simpleSearch4Text(
			String sessionID, String text, String contextID) throws Exception {
		ArrayList<WeightedConceptInfo> wcis = new ArrayList<WeightedConceptInfo>();
		// The type "-1" selects the untyped label search in autoCompleteConcept.
		ArrayList<ConceptData> data = autoCompleteConcept(sessionID, text, "-1");
		if (data != null) {
			for (ConceptData vertexData : data) {
				try {
					// Each hit is re-read through ConceptService, and results without a label are
					// dropped. Because the size check follows the add, the list stops at exactly
					// 100 entries. Failed lookups are logged and skipped.
					WeightedConceptInfo wci = new ConceptService().getFilteredConceptData(sessionID, vertexData.getUri(), null, null, null, 2);
					if (wci != null && !"".equals(wci.getLabel()) && wci.getLabel() != null)
						wcis.add(wci);

					// cap the number of results at 100
					if (wcis.size() == 100)
						break;
				} catch(Exception e) {
					Logger.getLogger("de.dfki.lecoont.web.integration.orig").log(Level.SEVERE, vertexData.getUri(), e);
				}
			}
		}

		return wcis;
	}

	@Override
	public Collection<? extends RelatedConceptContainer> getNearsestConcepts(
			String sessionID, ConceptData vdata, String conceptTypeFilter,
			String relationTypeFilter, int direction) throws Exception {
		// The possibly renewed session is used for client calls, while ConceptService still
		// receives the caller's original sessionID.
		String virtSessionID = altLogin(sessionID);

		ArrayList<RelatedConceptContainer> containers = new ArrayList<RelatedConceptContainer>();
		ConceptService svc = new ConceptService();

		// dict maps a property URI to its neighbours and dictCont maps it to its container. Both
		// entries are created on the first occurrence of a URI, so a property listed twice fills
		// one container.
		HashMap<String, ArrayList<WeightedConceptInfo>> dict = new HashMap<String, ArrayList<WeightedConceptInfo>>();
		HashMap<String, RelatedConceptContainer> dictCont = new HashMap<String, RelatedConceptContainer>();

		PimoResource[] props = null;
		if (vdata.getNativeUri() != null) {
			// get all outgoing properties
			props = client.getQueryApi().getOutgoingProperties(virtSessionID, vdata.getNativeUri(), false, 0, 0);
			if (props != null) {
				for (PimoResource pimoResource : props) {
					try {
						if (pimoResource != null) {
							ArrayList<WeightedConceptInfo> list = dict.get(pimoResource.getUri());
							if (list == null) {
								list = new ArrayList<WeightedConceptInfo>();
								dict.put(pimoResource.getUri(), list);

								// init container
								RelatedConceptContainer cont = new RelatedConceptContainer();
								dictCont.put(pimoResource.getUri(), cont);
								cont.setRelationName(pimoResource.getLabel());
							}

							// The try block here covers a single property, so one failing property
							// is logged and the other outgoing properties are still processed.
							PimoResource[] neighbours = client.getQueryApi().getPropertyObjects(virtSessionID, vdata.getNativeUri(), pimoResource.getUri(), 0, 0);
							for (PimoResource neighbour : neighbours) {
								if (neighbour != null) {
									// get other resources whose relations have the property as type
									WeightedConceptInfo wci = svc.getFilteredConceptDataInt(sessionID,
											neighbour.getUri(), conceptTypeFilter,
											relationTypeFilter, null, direction, false);

									if (wci != null) {
										list.add(wci);
									}
								}
							}// for neighbours
						}
					} catch (Exception e) {
						java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.SEVERE, "", e);
					}
				} 
			} else
				java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.FINE, "props are null");

			// finish "out" properties
			for (String propUri : dict.keySet()) {
				RelatedConceptContainer cont = dictCont.get(propUri);
				cont.setConcepts(dict.get(propUri).toArray(new WeightedConceptInfo[0]));
				containers.add(cont);
			}
		} else
			java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.FINE, "native uri is null 4 " + vdata.getUri() + " " + vdata.getLabel());

		// clean up
		dict.clear();
		dictCont.clear();

		if (vdata.getNativeUri() != null) {
			// get all incoming properties
			props = client.getQueryApi().getIncomingProperties(virtSessionID, vdata.getNativeUri(), 0, 0);

			if (props != null) {
				// This try block spans the whole incoming loop, so one failure ends processing of
				// the remaining incoming properties.
				try {
					for (PimoResource pimoResource : props) {
						if (pimoResource != null) {
							ArrayList<WeightedConceptInfo> list = dict.get(pimoResource.getUri());
							if (list == null) {
								list = new ArrayList<WeightedConceptInfo>();
								dict.put(pimoResource.getUri(), list);

								// init container
								RelatedConceptContainer cont = new RelatedConceptContainer();
								// Only incoming containers are marked TO; outgoing ones keep the
								// container default.
								cont.setDirection(RelatedConceptContainer.TO);
								dictCont.put(pimoResource.getUri(), cont);
								cont.setRelationName(pimoResource.getLabel());
							}

							// Subjects are the resources that hold this property pointing at the
							// concept.
							PimoResource[] neighbours = client.getQueryApi().getPropertySubjects(virtSessionID, vdata.getNativeUri(), pimoResource.getUri(), 0, 0);
							for (PimoResource neighbour : neighbours) {
								if (neighbour != null) {
									// get other resources whose relations have the property as type
									WeightedConceptInfo wci = svc.getFilteredConceptDataInt(sessionID,
											neighbour.getUri(), conceptTypeFilter,
											relationTypeFilter, null, direction, false);

									if (wci != null) {
										list.add(wci);
									}
								}
							}// for neighbours
						}
					}
				} catch(Exception e) {
					java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.SEVERE, "", e);
				}
			}else
				java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.FINE, "props are null");
			// finish "in" properties
			for (String propUri : dict.keySet()) {
				RelatedConceptContainer cont = dictCont.get(propUri);
				cont.setConcepts(dict.get(propUri).toArray(new WeightedConceptInfo[0]));
				containers.add(cont);
			}
		} else
			java.util.logging.Logger.getLogger("de.dfki.lecoont.web.integration").log(Level.FINE, "native uri is null 4 " + vdata.getUri() + " " + vdata.getLabel());
		// The returned list holds the outgoing containers first, then the incoming ones.
		VirtuosoSessionManager.getInstance().destroySession(virtSessionID);

		return containers;
	}

	@Override
	public boolean conceptVisible(String sessionID, String conceptURI) {
		// Returns false for every argument.
		return false;
	}

	@Override
	public ISchemaMapper getSchemaMapper() {
		return mapper;
	}

	@Override
	public ConceptData getRemoteConceptProxy(String sessionID, String nativeUri) throws Exception {
		// Resolution is delegated to the mapper with this source passed along; this variant
		// returns a proxy, not the full object.
		return mapper.resolveUri2ObjectProxy(sessionID, nativeUri, this);
	}

	@Override
	public ConceptData getRemoteConceptData(String sessionID, String nativeUri) throws Exception {
		return mapper.resolveUri2Object(sessionID, nativeUri, this);
	}
}
