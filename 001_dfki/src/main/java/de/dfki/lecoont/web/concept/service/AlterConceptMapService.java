package de.dfki.lecoont.web.concept.service;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.C2PRelatype;
import de.dfki.lecoont.db.CMFolderDBManager;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.mail.SMTPEmail;
import de.dfki.lecoont.model.CMOwnership;
import de.dfki.lecoont.model.CMVisibility;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptStereotype;
import de.dfki.lecoont.model.EdgeData;
import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.model.EdgeTypeFactory;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.RowState;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.web.concept.service.impl.ConceptServiceImpl;
import de.dfki.lecoont.web.model.CMFolder;
import de.dfki.lecoont.web.model.LeCoOntWebConceptMapModel;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainLayoutData;
import de.dfki.lecoont.web.service.ConceptMapManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;
import de.dfki.lecoont.web.util.URIUtils;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Every method resolves the session first. Without a live session most return null or false, but
 * the two visibility methods throw instead.
 */
public class AlterConceptMapService

{
	public CMFolder createConceptMapFolder(String sessionID, int parentFolderId, String ns, String uri)

			throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			// The folder name is the namespace and local name joined by '#', e.g. ns "proj" and
			// uri "F1" give "proj#F1".
			return CMFolderDBManager.createCMFolder(parentFolderId, ns + "#" + uri);
		}

		else
		{

			return null;
		}
	}

	public MultipleReturnData<CMFolder> getRootFoldersList(String sessionID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			ArrayList<CMFolder> cmlist = CMFolderDBManager.getRootFoldersOfCM4User(us.getUser().getId());
			CMFolder[] cmfArr = cmlist.toArray(new CMFolder[] {});
			return new MultipleReturnData<CMFolder>(cmfArr);
		}

		else
		{
			return null;
		}

	}

	public MultipleReturnData<CMFolder> getSubFoldersList(String sessionID, int parentID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			ArrayList<CMFolder> cmlist = CMFolderDBManager.getSubFoldersOfCMFolder(parentID, us.getUser().getId());
			CMFolder[] cmfArr = cmlist.toArray(new CMFolder[] {});
			return new MultipleReturnData<CMFolder>(cmfArr);
		}

		else
		{
			return null;
		}

	}

	public MultipleReturnData<CMFolder> getCMFoldersList(String sessionID, int cmID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			ArrayList<CMFolder> cmlist = CMFolderDBManager.getCMFolders(cmID, us.getUser().getId());
			CMFolder[] cmfArr = cmlist.toArray(new CMFolder[] {});
			return new MultipleReturnData<CMFolder>(cmfArr);
		}

		else
		{
			return null;
		}

	}

	public boolean moveFolder(String sessionID, int folderID, int newParentID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			// The folder is moved by id alone, and the session user is not passed, unlike the
			// other folder calls here.
			return CMFolderDBManager.moveCMFolder(folderID, -1, newParentID);
		}

		else
		{
			return false;
		}

	}

	public boolean updateCMFoldersInDB(String sessionID, int cmID, String newFolderIDsList) throws Exception
	{
		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			return CMFolderDBManager.updateCMFolders(cmID, newFolderIDsList, us.getUser().getId());
		}

		else
		{
			return false;
		}

	}

	public boolean addCM2Folder(String sessionID, int folderID, int cmID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			return CMFolderDBManager.addCM2Folder(folderID, cmID, us.getUser().getId());
		}

		else
		{
			return false;
		}

	}

	public boolean addCMs2Folder(String sessionID, int folderID, String cmIDs) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			return CMFolderDBManager.addCMs2Folder(folderID, cmIDs, us.getUser().getId());
		}

		else
		{
			return false;
		}

	}

	public static boolean removeCMFromFolder(String sessionID, int folderID, int cmID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			return CMFolderDBManager.removeCMFromFolder(folderID, cmID, us.getUser().getId());
		}

		else
		{
			return false;
		}

	}

	public MultipleReturnData<ConceptMap> getCMsInFolder(String sessionID, int folderID, long userID) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			ArrayList<ConceptMap> cms = CMFolderDBManager.getCMsInFolder(folderID, us.getUser().getId());
			return new MultipleReturnData<ConceptMap>(cms.toArray(new ConceptMap[] {}));
		}

		else
		{
			return null;
		}

	}

	/**
	 * Creates a new concept map and returns a NEW instance of an object containing general data
	 * 
	 * @param sessionID User session id
	 * @param title the title of the Map
	 * @param namespace project's namespace
	 * @param prefix map's prefix
	 * @param type map's type
	 */
	public ConceptMap newConceptMap(String sessionID, String title, String namespace, String prefix, int type)
			throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			DataCenter.setCmsLoaded(false);
			return ConceptServiceImpl.createConceptMap(title, namespace, prefix, type, us.getUser().getId());
		}

		else
		{
			return null; // app does not have 2b here, refresh/login
		}
	}

	/**
	 * Creates a new concept map from a list of concepts and returns a NEW instance of an object containing general data
	 * 
	 * @param sessionID User session id
	 * @param cmID concept map id
	 * @param concepts the list of concepts
	 */
	public ConceptMap newConceptMapFromList(String sessionID, int cmID, String concepts) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			// Only &lt; and &gt; are unescaped. &amp; and any other entity stay encoded in the
			// concept list.
			concepts = concepts.replaceAll("&lt;", "<");
			concepts = concepts.replaceAll("&gt;", ">");

			return ConceptServiceImpl.createConceptMapFromList(cmID, concepts, us);
		}

		else
		{
			return null; // app does not have 2b here, refresh/login
		}
	}

	/**
	 * Adds a concept to the concept map. The changes to the map are not saved to DB untill user saves the map.
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespace
	 * @param uri
	 * @param typeID
	 * @return
	 * @throws Exception
	 */
	public boolean addConceptToMap(String sessionID, int cmID, String namespace, String uri, int typeID,
			String label, String altLabel, String description, String translation) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{

			// Nulls become empty strings so that, on ERR-0002, they compare equal to stored values
			// passed through nvl.
			label = (label == null) ? "" : label;
			altLabel = (altLabel == null) ? "" : altLabel;
			description = (description == null) ? "" : description;
			translation = (translation == null) ? "" : translation;

			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);
			model.touchConceptMap();
			String conceptUri = namespace + "#" + uri;
			LiCartaUser user = us.getUser();
			ConceptData temp = null;

			try
			{
				// A failure to get the lock with ERR-0002 is not fatal: the catch below reuses the
				// existing concept if its data matches. Any other error code is rethrown.
				temp = DataCenter.getVertexDataWithLock(conceptUri, user);
				ConceptStereotype st = new ConceptStereotype();
				st.setId(typeID);

				temp.setAltLabel(altLabel);
				temp.setDescription(description);
				temp.setLabel(label);
				temp.setStereotype(st);
				temp.setTranslations(translation);
				temp.setVisible(false);
				// The long user id goes through a string to an int. An id beyond int range, e.g.
				// 3000000000, makes parseInt throw NumberFormatException.
				temp.setOwner(ConceptDBManager.getUserData(Integer.parseInt(Long.toString(us.getUser().getId()))));
				temp.setVisibility(ConceptDBManager.getConceptVisibility(conceptUri, new Long(cmID)));
				// The concept index entry is keyed by the user id as a string, e.g. 42 becomes
				// "42".
				DataCenter.getInstance().getConceptIndex().add(temp, "" + us.getUser().getId());

				// The finally closes the connection even if conceptExists throws.
				Connection conn = DBConnectionProxy.getInstance().getConnection();
				try
				{
					if (!ConceptDBManager.conceptExists(conceptUri, conn))
					{
					}

					temp.setRowState(RowState.inserted);

				}
				finally
				{
					ConceptDBManager.closeConnection(conn);
				}

			}
			catch (LeCoOntException le)
			{
				if ("ERR-0002".equals(le.getErrCode()))
				{
					// The concept is reread without the lock, and it is accepted only if label,
					// altLabel, translations, description and stereotype id all match the request.
					// Any difference raises ERR-0007 with the URI.
					temp = DataCenter.getVertexData(conceptUri, user);

					if (!nvl(temp.getLabel()).equals(label)
							|| !nvl(temp.getAltLabel()).equals(altLabel)
							|| !nvl(temp.getTranslations()).equals(translation)
							|| !nvl(temp.getDescription()).equals(description)
							|| temp.getStereotype().getId() != typeID)
					{
						throw new LeCoOntException("ERR-0007", " URI:" + conceptUri);
					}
				}
				else
				{
					throw le;
				}
			}

			// Both the locked path and the matching-existing path reach here, so temp is always
			// set when the concept is added to the model.
			model.addNewVertex(temp, us.getUser());

			return true;
		}

		else
		{
			return false; // app does not have 2b here, refresh/login
		}
	}

	/**
	 * Sets the C2P relations, this is not and edge but a property of the concept that needs to be updated in the DB, so we cannot add
	 * it as a relation
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespace
	 * @param uri
	 * @param indexOfType
	 * @return
	 * @throws Exception
	 */
	public boolean setC2PRelation(String sessionID, int cmID, String namespace, String uri, int indexOfType)
			throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);
			model.touchConceptMap();
			URIUtils.makeURI(namespace, uri);
			PlainConceptInfo wci = new ConceptService().getConceptData(us.getSessionID(), namespace, uri);

			if (wci != null)
			{
				Connection conn = DBConnectionProxy.getInstance().getConnection();

				try
				{

					// indexOfType is mapped to a relation type through C2PRelatype.byID.
					ConceptDBManager.updateC2PRelation(model.getProject(), wci.getUrl(), C2PRelatype.byID(indexOfType),
							conn);

				}
				finally
				{
					// The connection is closed only if it is still open.
					if (conn != null && !conn.isClosed())
					{
						conn.close();
					}
				}

				return true;
			}
		}

		// False covers both a missing session and a concept that getConceptData could not find.
		return false; // app does not have 2b here, refresh/login
	}

	/**
	 * Returns defaultValue only for null; an empty string is returned as is.
	 */
	private String nvl(String mayBeNull, String defaultValue)
	{

		if (mayBeNull == null)
			return defaultValue;

		return mayBeNull;
	}

	private String nvl(String mayBeNull)
	{

		return nvl(mayBeNull, "");
	}

	/**
	 * Removes a concept from the concept map.
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespace
	 * @param uri
	 * @return
	 * @throws Exception
	 */
	public boolean removeConceptFromMap(String sessionID, int cmID, String namespace, String uri) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);
			model.touchConceptMap();
			// The unmodified vertex data is used here, not the per-user locked copy used when
			// adding.
			ConceptData temp = DataCenter.getUnmodifiedVertexData(namespace + "#" + uri);

			model.removeVertex(temp);

			return true;
		}

		else
		{
			return false; // app does not have 2b here, refresh/login
		}
	}

	/**
	 * Adds an edge to the concept map and saves the map.
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespaceFirst
	 * @param uriFirst
	 * @param namespaceSecond
	 * @param uriSecond
	 * @param label
	 * @return
	 * @throws Exception
	 */
	public boolean addEdgeToMapPersistant(String sessionID, int cmID, String namespaceFirst, String uriFirst,
			String namespaceSecond, String uriSecond, String label) throws Exception
	{

		// The whole map is saved, with a null folder list, only after the edge was added. If
		// adding fails, nothing is saved.
		if (addEdgeToMap(sessionID, cmID, namespaceFirst, uriFirst, namespaceSecond, uriSecond, label))
		{
			return saveConceptMap(sessionID, cmID, null);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Adds an edge to the concept map.
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespaceFirst
	 * @param uriFirst
	 * @param namespaceSecond
	 * @param uriSecond
	 * @param label
	 * @return
	 * @throws Exception
	 */
	public boolean addEdgeToMap(String sessionID, int cmID, String namespaceFirst, String uriFirst,
			String namespaceSecond, String uriSecond, String label) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		// The connection is opened before the session check so that the finally closes it on every
		// path, including the early returns.
		Connection conn = DBConnectionProxy.getInstance().getConnection();

		try
		{
			if (us == null)
			{
				return false; // app does not have 2b here, refresh/login
			}
			else
			{

				LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
						.getModel(us, cmID);
				model.touchConceptMap();

				// make sure the concept exists if not return false;
				// check namespace uri

				PlainConceptInfo firstWci = new ConceptService().getConceptData(us.getSessionID(), namespaceFirst,
						uriFirst);
				PlainConceptInfo secondWci = new ConceptService().getConceptData(us.getSessionID(), namespaceSecond,
						uriSecond);

				// Both end concepts must resolve, otherwise no edge is added and no relation is
				// created.
				if (firstWci == null || secondWci == null)
				{
					return false;
				}
				else
				{

					EdgeType edgeType = new EdgeType();
					edgeType.setLabel(label);
					// An unknown label yields -1, which is tested below to decide whether to
					// insert a new relation.
					edgeType.setId(ConceptDBManager.getRelationID(label, conn));

					// get the uids of the concepts, set edge Here.

					model.addNewEdge(firstWci.getUrl(), secondWci.getUrl(), edgeType);

					// update the db rel table
					if (edgeType.getId() == -1)
					{
						// insert in db then in the list
						edgeType.setId(ConceptDBManager.insertRelation(edgeType.getLabel(), conn));
						// The new relation is registered in both the relation index and
						// EdgeTypeFactory, so later lookups by label find it.
						ArrayList<EdgeType> rels = new ArrayList<EdgeType>();
						rels.add(edgeType);
						DataCenter.getInstance().getRelationIndex().add(rels);
						EdgeTypeFactory.getInstance().add(edgeType);
					}

					return true;
				}
			}
		}
		finally
		{
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Removes an edge from the concept map.
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespaceFirst
	 * @param uriFirst
	 * @param namespaceSecond
	 * @param uriSecond
	 * @param label
	 * @return
	 * @throws Exception
	 */
	public boolean removeEdgeFromMap(String sessionID, int cmID, String namespaceFirst, String uriFirst,
			String namespaceSecond, String uriSecond, String label) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		Connection conn = DBConnectionProxy.getInstance().getConnection();

		try
		{
			if (us == null)
			{
				return false; // app does not have 2b here, refresh/login
			}
			else
			{

				LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
						.getModel(us, cmID);
				model.touchConceptMap();

				String firstConcept = namespaceFirst + "#" + uriFirst;
				String secondConcept = namespaceSecond + "#" + uriSecond;

				EdgeType edgeType = new EdgeType();
				edgeType.setLabel(label);
				// No relation is inserted here, so an unknown label keeps id -1 in the EdgeData
				// used for removal.
				edgeType.setId(ConceptDBManager.getRelationID(label, conn));

				// Ends are identified by "namespace#uri" strings, the same form used when adding
				// concepts.
				EdgeData edata = new EdgeData(firstConcept, secondConcept, edgeType);
				return model.removeEdge(edata);
			}
		}
		finally
		{
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Changes the basic info of a concept map, type,title,namespace, prefix
	 * 
	 * @param sessionID
	 * @param cmID
	 * @param namespace
	 * @param prefix
	 * @param title
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean changeMapInfo(String sessionID, int cmID, String namespace, String prefix, String title, int type)
			throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		// Short-circuit evaluation means the project lock is requested only when a session exists.
		// Without the lock nothing is changed.
		if (us != null && LockService.getProjectLock(sessionID, cmID))
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);
			model.touchConceptMap();

			// The map's own project object is edited in place and then set back on the model.
			ConceptMap newProj = model.getProject();

			newProj.setProjectNamespace(namespace);
			newProj.setProjectPrefix(prefix);
			newProj.setProjectTitle(title);
			newProj.setProjectType(type);
			model.setProject(newProj);
			return true;
		}
		else
		{
			return false; // app does not have 2b here, refresh/login
		}
	}

	public boolean saveConceptMap(String sessionID, int cmID, String newUserFolderList) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		// Stays false when there is no session or saveAlteredGraph reports failure.
		boolean result = false;

		if (us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);

			model.touchConceptMap();

			result = ConceptDBManager.saveAlteredGraph(model, newUserFolderList, us.getUser());

		}

		return result;

	}

	/**
	 * saves the new layout and the actions taken on the concept map
	 * 
	 * @param sessionID User session id
	 * @param cmID Concept map id
	 * @param newUserFolderList the user's new folder list
	 * @param layout layout to be saved
	 * @param Operation It can be Save or Close. If Close then the concept map is closed
	 * @return null if the map could not be saved, otherwise the saved layout
	 * @throws Exception
	 */

	public PlainLayoutData saveConceptMapWithLayout(String sessionID, int cmID, String newUserFolderList, String layout,
			String Operation) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null)
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);

			// The read-only state is printed before saving; the method does not stop on it.
			System.out.println("1:: AlterConceptMapService:saveConceptMapWithLayout  Readonly "+ model.getProject().getProjectTitle()+ " is "+ model.isReadOnly());
			
			model.touchConceptMap();

			boolean saved = ConceptDBManager.saveAlteredGraph(model, newUserFolderList, us.getUser());

			if (saved)
			{

				SavedLayoutData ldata = ConceptServiceImpl.saveLayout(us, model, layout);

				// Layouts are kept newest first by inserting at index 0.
				model.getLayouts().add(0, ldata);

				PlainLayoutData layoutData = LeCoOnt2POJOConvertor.convertLayout2POJO(ldata);

				// Operation must be non-null and is compared case-insensitively. Any value other
				// than Close or Save stores the layout without touching the shared list.
				if (Operation.equalsIgnoreCase("Close"))
				{

					// The shared list is updated before the map is closed, so it reflects the
					// final state.
					ConceptMapManager.getInstance().updateSharedListModel(us, model);
					ConceptMapManager.getInstance().closeConceptMap(us.getUser(), cmID);
				}
				else if (Operation.equalsIgnoreCase("Save"))
				{
					ConceptMapManager.getInstance().updateSharedListModel(us, model);
				}

				return layoutData;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null; // app does not have 2b here, refresh/login
		}
	}

	/**
	 * saves the new layout of the concept map
	 * 
	 * @param sessionID User session id
	 * @param cmID Concept map id
	 * @param layout layout to be saved
	 * @return null if there is no session or no project lock, otherwise the saved layout
	 * @throws Exception
	 */

	public PlainLayoutData saveLayout(String sessionID, int cmID, String layout) throws Exception
	{

		// create a local UserSession from DataCenter, may return null if
		// session doesn't exist or has expired
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		// Unlike saveConceptMapWithLayout, this requires the project lock and does not save the
		// graph.
		if (us != null && LockService.getProjectLock(sessionID, cmID))
		{
			LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
					.getModel(us, cmID);
			model.touchConceptMap();
			SavedLayoutData ldata = ConceptServiceImpl.saveLayout(us, model, layout);
			model.getLayouts().add(0, ldata);
			return LeCoOnt2POJOConvertor.convertLayout2POJO(ldata);

		}
		else
		{
			return null; // app does not have 2b here, refresh/login
		}
	}

	/*
	 * Get Visalibility Method
	 */
	public MultipleReturnData<CMVisibility> projectVisibility(String projectId, String sessionID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		// -1 stands in for the user without a session. Ownership is still queried, but the owner
		// check below rejects it.
		long userId = us == null ? -1 : us.getUser().getId();

		CMVisibility[] visbList = null;

		// First we check whether user is owner
		CMOwnership prjOwner = ConceptDBManager.getProjectOwnership(Integer.parseInt(projectId), userId);

		// allowed only for owner
		if (us != null && prjOwner != null && prjOwner.getOwner().getId() == userId)
		{
			visbList = ConceptDBManager.getProjectVisibility(Integer.parseInt(projectId), userId);
			return new MultipleReturnData<CMVisibility>(visbList);

		}
		// app does not have 2b here, refresh/login
		else
		{
			// Non-owners and missing sessions get an exception, not null.
			throw new Exception("Login user is not the owner of ConceptMap.");
		}

	}

	/**
	 * Insert Visibility Method
	 */
	public MultipleReturnData<CMVisibility> insertConceptMapVisibility(String projectId, String sessionId, String visibilityXML,
			String isPrivate, String delGroupIds) throws Exception
	{

		boolean result = false;
		CMVisibility[] visbList = null;
		// allowed only for the owner, as projectVisibility
		UserSession us = UserSessionManager.getInstance().getSession(sessionId);
		CMOwnership prjOwner = us == null ? null : ConceptDBManager.getProjectOwnership(Integer.parseInt(projectId), us.getUser().getId());
		// A missing session leaves prjOwner null, and the || short-circuit stops before us is
		// dereferenced.
		if (prjOwner == null || prjOwner.getOwner().getId() != us.getUser().getId())
		{
			throw new Exception("Login user is not the owner of ConceptMap.");
		}
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try
		{
			visibilityXML = visibilityXML.replaceAll("&lt;", "<");

			visibilityXML = visibilityXML.replaceAll("&gt;", ">");

			// delGroupIds must be non-null. It is a comma-separated list of ints, e.g. "3,7" gives
			// [3, 7]. A space, as in "3, 7", makes parseInt throw.
			if (!delGroupIds.isEmpty())
			{
				ArrayList<Integer> gIds = new ArrayList<Integer>();
				String[] groupIds = delGroupIds.split(",");
				for (String groupId : groupIds)
				{
					gIds.add(Integer.parseInt(groupId));
				}

				Integer[] delGroupIdList = gIds.toArray(new Integer[] {});

				ConceptDBManager.deleteProjectVisibility(Integer.parseInt(projectId), delGroupIdList, conn);

			}

			// Read after the deletes, so removed groups are not in the map built below.
			visbList = ConceptDBManager.getProjectVisibility(Integer.parseInt(projectId), us.getUser().getId());

			// Construct Hashmap with list objects
			HashMap<Integer, CMVisibility> visibilityList = new HashMap<Integer, CMVisibility>();
			for (int i = 0; i < visbList.length; i++)
			{
				visibilityList.put(visbList[i].getGroupId(), visbList[i]);
			}

			// Parse XML using JDOM, without resolving external entities
			SAXBuilder sax = new SAXBuilder();
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sax.build(new StringReader(visibilityXML));
			Element element = doc.getRootElement();

			Iterator<Element> it = element.getChildren().iterator();

			// Expected shape: root, then CMVisibility elements, then entries with projectId,
			// groupId, read and write. Only groups already present in visibilityList are updated;
			// unknown group ids are skipped.
			while (it.hasNext())
			{
				Element currentChild = it.next();
				String tag = currentChild.getName();

				if (tag.equals("CMVisibility"))
				{
					Iterator<Element> childIter = currentChild.getChildren().iterator();
					System.out.println(childIter.toString());

					while (childIter.hasNext())
					{
						Element currentChild1 = childIter.next();

						/* pick up the attributes */
						Integer.parseInt(currentChild1.getChildText("projectId"));
						String groupId = currentChild1.getChildText("groupId");
						// parseBoolean gives true only for "true" in any case. A missing or other
						// value becomes false.
						boolean read = Boolean.parseBoolean(currentChild1.getChildText("read"));
						boolean write = Boolean.parseBoolean(currentChild1.getChildText("write"));

						CMVisibility vis = visibilityList.get(Integer.parseInt(groupId));

						if (vis != null)
						{
							vis.setRead(read);
							vis.setWrite(write);
						}
					}
				}
			}

			// This call does not use the connection opened above.
			result = ConceptDBManager.insertProjectVisibility(Integer.parseInt(projectId), visibilityList);

			if (result)
			{
				// Set Changes to private LeCoOntWebConceptMapModel
				LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance()
						.getModel(us, Integer.parseInt(projectId));

				model.touchConceptMap();

				ConceptMap newProj = model.getProject();

				// isPrivate "true" hides the map. Any other value, including null, makes it
				// visible.
				newProj.setVisible(!Boolean.parseBoolean(isPrivate));

				newProj.setVisibility(visibilityList.values().toArray(new CMVisibility[] {}));

				model.setProject(newProj);
			}
		}
		finally
		{
			ConceptDBManager.closeConnection(conn);
		}
		// The array holds the same CMVisibility objects that were updated from the XML, so the
		// returned data shows the new read and write flags.
		return new MultipleReturnData<CMVisibility>(visbList);

	}

	public boolean sendInvitation(String toEmails, String from, String subject, String message, String groupId,
			String groupOwnerId, String conceptMapId, String sessionID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		// The link is the bundle's join_group_url followed by
		// "groupId,groupOwnerId,conceptMapId,JoinGroup" passed through convertBase64, e.g.
		// "5,12,40,JoinGroup".
		String URL = getResourceBundle().getString("join_group_url")
				+ ConceptDBManager.convertBase64((groupId + "," + groupOwnerId + "," + conceptMapId + "," + "JoinGroup")
						.getBytes());

		SMTPEmail mail = new SMTPEmail(toEmails, from);
		mail.procJoinGroupInvitationMsg(subject, message, Long.toString(us.getUser().getId()), URL);
		mail.run();
		// True is returned whenever run returns. A send failure shows up only if run throws.
		return true;
	}

	/*
	 * This method changes the owner of the Concept Map.
	 */
	public boolean updateCMOwner(String sessionID, String cmId, String newowner) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		LiCartaUser newOwner = DataCenter.getLecoontUser(newowner);
		// Ownership moves from the session user to the user found by newowner, both by id.
		return ConceptDBManager.alterProjectOwnership(Long.parseLong(cmId), us.getUser().getId(), newOwner.getId());
	}

	public static ResourceBundle getResourceBundle()
	{
		// The bundle is looked up on every call. It must define join_group_url, or getString
		// throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("email");
		return bundle;
	}
}
