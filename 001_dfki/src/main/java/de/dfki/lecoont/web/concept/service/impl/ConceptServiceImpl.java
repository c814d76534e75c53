/*
 * Static helpers that link web session requests to the concept-map models held by
 * ConceptMapManager, the DataCenter caches and the database reached through ConceptDBManager and
 * plain JDBC. Loading methods fetch a session's model, fill in layouts and edge types, and convert
 * it to plain objects. XML from the client (concept lists, layouts) is parsed with JDOM into
 * concepts or vertex positions. Edits to info items and concept data first look for open models
 * that contain the concept URI and may take the change, and write straight to the database only
 * when none did. Methods that take a connection from DBConnectionProxy release it through
 * ConceptDBManager.closeConnection in a finally block.
 */
package de.dfki.lecoont.web.concept.service.impl;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.C2PRelatype;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.RowState;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.model.VertexLocation;
import de.dfki.lecoont.web.concept.service.ConceptService;
import de.dfki.lecoont.web.model.LeCoOntWebConceptMapModel;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.service.ConceptMapManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;
import de.dfki.lecoont.web.service.util.POJO2LeCoOntConvertor;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ConceptServiceImpl {

	/**
	 * Throws when the manager has no model for this session and id; otherwise the layout history
	 * is reloaded from the database on every call, so the POJO and later getLayoutDataList calls
	 * see the current saved layouts.
	 */
	public static PlainConceptMap loadConceptMap(UserSession us, int cmID) throws Exception {
		ConceptMapModel model = ConceptMapManager.getInstance().getModel(us, cmID);
		if (model == null)
			throw new Exception("ConceptMap does not exist!");
		model.setLayouts(ConceptDBManager.loadProjectLayoutHistory(model.getProject()));
		model.loadEdgeTypes();
		return LeCoOnt2POJOConvertor.extractConceptMapPOJO(model);
	}
 
	/**
	 * Returns whatever layout list the model holds, which loadConceptMap sets; a null list becomes
	 * an empty array rather than null.
	 */
	public static SavedLayoutData[] getLayoutDataList(UserSession us, int cmID) throws Exception {
		ConceptMapModel model = ConceptMapManager.getInstance().getModel(us, cmID);
		ArrayList<SavedLayoutData> layouts = model.getLayouts();
		if (layouts != null)
			return layouts.toArray(new SavedLayoutData[0]);
		else
			return new SavedLayoutData[0];
	}

	/**
	 * Reads one saved layout's vertex positions straight from the database by layout id; a null
	 * result becomes an empty array.
	 */
	public static VertexLocation[] getLayoutVertices(UserSession us, int layoutID) throws Exception {
		ArrayList<VertexLocation> locations = ConceptDBManager.loadVerticesLocations(layoutID);
		if (locations != null)
			return locations.toArray(new VertexLocation[0]);
		else
			return new VertexLocation[0];
	}
	
	public static ConceptMap createConceptMap(String title, String nameSpace, String prefix, int type, long userId) throws Exception {                        
		ConceptMap op = new ConceptMap();
		op.setProjectTitle(title);
		op.setProjectNamespace(nameSpace);
		op.setProjectPrefix(prefix);
		op.setProjectType(type);
		// The project is inserted and registered with DataCenter before ownership is recorded,
		// because addProjectOwnership reads op.getId() after those steps.
		ConceptDBManager.insertProjectToDB(op);
		DataCenter.setProjectData(op);
		ConceptDBManager.addProjectOwnership(op.getId(), userId);
		return op;		
	}

	/**
	 * Expects a root whose concept children each hold namespace, uri and c2m, e.g. namespace N,
	 * uri U, c2m 2 giving the key "N#U" with value "2". Concepts that getConceptData or
	 * loadVertexData cannot find are skipped; a repeated key keeps its last c2m value while data
	 * keeps every match.
	 */
	public static ConceptMap createConceptMapFromList(int cmID, String concepts, UserSession us) throws Exception {
		HashMap<String, String> c2m = new HashMap<String, String>();
		LeCoOntWebConceptMapModel model = (LeCoOntWebConceptMapModel) ConceptMapManager.getInstance().getModel(us, cmID);
		model.touchConceptMap();

		ConceptMap op = model.getProject();
		
		SAXBuilder sax = new SAXBuilder();
		// client supplied XML: do not resolve external entities
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sax.build(new StringReader(concepts));
		Element element = doc.getRootElement();
		String tag;
		
		ArrayList<ConceptData> data = new ArrayList<ConceptData>();

		Iterator<org.jdom.Element> it = element.getChildren().iterator();
		while (it.hasNext()) {
			Element currentChild = it.next();
			tag = currentChild.getName();

			if (tag.equals("concept")) {
				String namespace = currentChild.getChildText("namespace");
				String uri = currentChild.getChildText("uri");
				String rel = currentChild.getChildText("c2m");
				// The relation map is keyed by namespace#uri, while the vertex itself is loaded by
				// the URL that getConceptData returns.
				String finalUri = namespace + "#" + uri;
				PlainConceptInfo wci = new ConceptService().getConceptData(us.getSessionID(), namespace, uri);
				if (wci != null) {
					ConceptData vd = ConceptDBManager.loadVertexData(wci.getUrl());
					if (vd != null) {
						data.add(vd);
						c2m.put(finalUri, rel);
						model.addNewVertex(vd, us.getUser());
					}
				}
			}
		}
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			// All found concepts go in through one connection, and then are taken off the model's
			// added-vertex list that addNewVertex filled.
			ConceptDBManager.insertConcepts(op, data, conn, us.getUser());
			model.getAddedVertexList().removeAll(data);
			
			Iterator<String> iter = c2m.keySet().iterator();
			while (iter.hasNext()) {
				String uri = iter.next();
				// A missing or non-numeric c2m (parseInt of null or "abc" throws) leaves rel at 0,
				// so C2PRelatype.byID(0) is stored.
				int rel = 0;
				try {
					rel = Integer.parseInt(c2m.get(uri));
				}
				catch (Exception e) {
				}
				//Update all relations
				ConceptDBManager.updateC2PRelation(op, uri, C2PRelatype.byID(rel), conn);
			}
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return op;
	}

	/** begin project management **/
	public static boolean requestProjectLock(UserSession us, int cmID) throws Exception {
		// The int map id is widened to the long key DataCenter uses; the lock result comes from
		// ConceptDBManager.
		ConceptMap temp = DataCenter.getConceptMapMetaData((long) cmID);
		return ConceptDBManager.requestProjectWriteLock(temp, us.getUser());
	}
	
	public static boolean requestConceptLock(UserSession us, String uri) throws Exception {
		// The lock is taken as a side effect of fetching the vertex; the method returns true
		// unless that call throws.
		DataCenter.getVertexDataWithLock(uri, us.getUser());
		return true;
	}
	

	public static SavedLayoutData saveLayout(UserSession us, ConceptMapModel model, String layout) throws Exception {
		// Escaped angle brackets are restored first so the layout parses as XML; neither pattern
		// holds a regex metacharacter.
		layout = layout.replaceAll("&lt;", "<");
		layout = layout.replaceAll("&gt;", ">");

		SAXBuilder sax = new SAXBuilder();
		// client supplied XML: do not resolve external entities
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sax.build(new StringReader(layout));
		Element element = doc.getRootElement();
		String tag;
		long time = 0;
		String title = "";
		
		ArrayList<VertexLocation> locations = new ArrayList<VertexLocation>(); 

		Iterator<Element> it = element.getChildren().iterator();
		while (it.hasNext()) {
			Element current = it.next();
			tag = current.getName();
			// Children named date carry a long timestamp and title a plain string; any other child
			// is a group whose children each hold uri, x, y, angle and scale.
			if (tag.equals("date"))
			 time = Long.parseLong(current.getText());
			else if (tag.equals("title"))
				title = current.getText();
			else {
				Iterator<Element> childIter = current.getChildren().iterator();
				while(childIter.hasNext()) {
					Element currentChild = childIter.next(); 
					String uri = currentChild.getChildText("uri");
					// Coordinates are parsed as doubles and truncated toward zero, so "12.7"
					// becomes 12 and "-3.9" becomes -3; a missing child makes getChildText return
					// null and the parse throw, which aborts the save.
					int x = (int) Double.parseDouble(currentChild.getChildText("x"));
					int y = (int) Double.parseDouble(currentChild.getChildText("y"));
					float angle = (float) Double.parseDouble(currentChild.getChildText("angle"));
					float scale = (float) Double.parseDouble(currentChild.getChildText("scale"));
					
					VertexLocation temp = new VertexLocation();
					temp.setUri(uri);
					temp.setX(x);
					temp.setY(y);
					temp.setAngle(angle);
					temp.setScale(scale);
					locations.add(temp);
				}
			}
		}
		
		// When no date or title child was sent, time stays 0 and title stays empty.
		return DBRequests.saveProjectLayout(us, model, time, title, locations);
	}

	/**
	 * Returns the id of an info_item row with this exact url, or -1 when none exists; with several
	 * matches the first row's id is returned.
	 */
	public static long checkUrlExists(String url) throws Exception {
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		long result = -1;
		try {
			PreparedStatement ps = null;
			ps = connection.prepareStatement("SELECT id FROM info_item WHERE url = ?");
			ps.setString(1, url);
			ResultSet rs = ps.executeQuery();
			if(rs.first()) result = rs.getLong(1);
			rs.close();
			ps.close();
		} finally {
			ConceptDBManager.closeConnection(connection);
		}
		return result;
	}



	/**
	 * Returns the id of the concept_item row linking this concept URI to the info item id, or -1
	 * when they are not yet linked.
	 */
	private static long checkItemAttached(String uri, long db_id) throws Exception {
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		long result = -1;
		try {
			PreparedStatement ps = null;
			ps = connection.prepareStatement("SELECT id FROM concept_item WHERE concept = ? and info_item_id = ?");
			ps.setString(1, uri);
			ps.setLong(2, db_id);
			ResultSet rs = ps.executeQuery();
			if(rs.first()) result = rs.getLong(1);
			rs.close();
			ps.close();
		} finally {
			ConceptDBManager.closeConnection(connection);
		}
		return result;
	}


	/**
	 * Gives the info item and its concept link database ids, reusing existing rows where found,
	 * then hands the item to open maps this user has write-locked; ret lists those map ids, and an
	 * empty list means the item was written straight to the database.
	 */
	public static ArrayList<Integer> addItemToConceptImpl(UserSession us, ConceptData data, PlainInfoItem pii) throws Exception {  
		ArrayList<Integer> ret = new ArrayList<Integer>();

		ConceptInfoItem vii = POJO2LeCoOntConvertor.convertPOJO2VertexInfoItem(pii);
		ArrayList<ConceptMapModel> modelList = ConceptMapManager.getInstance().findInModel(us, data.getUri());

		Connection connection = DBConnectionProxy.getInstance().getConnection();
		
		try {	
			PreparedStatement ps = null;

			// An id of -1 means the item has no row yet; checkUrlExists opens its own connection
			// while this one stays open.
			if(vii.getInfoItem().getDb_id()==-1){
				long id = checkUrlExists(vii.getInfoItem().getUrl());
				if(id==-1){
					long id1 = ConceptDBManager.maxNumber("info_item", "id", connection)+1;
					long id2 = ConceptDBManager.maxNumber("dummy_table", "last_info_id", connection)+1;
					// The new id is one past the larger of the table maximum and the dummy_table
					// counter, e.g. table max 40 and counter 45 give 46; storing it back in the
					// counter keeps the next allocation from reusing ids handed out but not yet
					// inserted.
					vii.getInfoItem().setDb_id(Math.max(id1, id2));
					vii.setState(RowState.inserted);
					ps = connection.prepareStatement("UPDATE dummy_table SET last_info_id = ?");
					ps.setLong(1, vii.getInfoItem().getDb_id());
					ps.executeUpdate();
					ps.close();
				}
				else{
					vii.getInfoItem().setDb_id(id);
					vii.setState(RowState.unmodified);
				}
			}

			// The link id is allocated the same way from concept_item and last_info2concept_id;
			// when this step runs, its state assignment replaces the one set above.
			if(vii.getDb_id_2()==-1){
				long id = checkItemAttached(data.getUri(),vii.getInfoItem().getDb_id());
				if(id==-1){
					long id1 = ConceptDBManager.maxNumber("concept_item", "id", connection)+1;
					long id2 = ConceptDBManager.maxNumber("dummy_table", "last_info2concept_id", connection)+1;
					vii.setDb_id_2(Math.max(id1, id2));
					vii.setState(RowState.inserted);
					ps = connection.prepareStatement("UPDATE dummy_table SET last_info2concept_id = ?");
					ps.setLong(1, vii.getDb_id_2());
					ps.executeUpdate();
					ps.close();
				}
				else{
					vii.setDb_id_2(id);
					vii.setState(RowState.unmodified);
				}
			}
			boolean save = true;
			if(modelList.size() != 0) {
				for (ConceptMapModel model : modelList) {
					if(model instanceof LeCoOntWebConceptMapModel) {
						LeCoOntWebConceptMapModel lcwModel = (LeCoOntWebConceptMapModel) model;
						// Only maps write-locked by this user take the item here; unlocked maps do
						// not, unlike in the alter and remove methods.
						if(us.getUser().equals(lcwModel.getProject().getWriteLockedBy())) {
							ConceptData vdata = lcwModel.getVertex(data.getUri());
							model.addInfoItem2Vertex(vdata, vii);
							ret.add((int) model.getProject().getId());
							save = false;
						}
					}
				}
			}
			if(save) {
				ArrayList<ConceptInfoItem> viiArr = new ArrayList<ConceptInfoItem>();
				viiArr.add(vii);
				ConceptDBManager.updateInfoItems(data.getUri(), viiArr, connection);
			}
			// The allocated or found ids are copied back into the caller's PlainInfoItem so later
			// edits can refer to the same rows.
			pii.setDb_id(vii.getInfoItem().getDb_id());
			pii.setDb_id_2(vii.getDb_id_2());
		} finally {
			ConceptDBManager.closeConnection(connection);
		}
		return ret;
	}

	public static boolean alterItem4ConceptImpl(UserSession us, ConceptData data, PlainInfoItem pii) throws Exception {
		ConceptInfoItem vii = POJO2LeCoOntConvertor.convertPOJO2VertexInfoItem(pii);
		vii.setState(RowState.updated);
		ArrayList<ConceptMapModel> modelList = ConceptMapManager.getInstance().findInModel(us, data.getUri());
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			// saved at once when no open map may take the change
			boolean save = true;
			if(modelList.size() != 0) {
				for (ConceptMapModel model : modelList) {
					// A web model takes the update when its project is not write-locked or is
					// locked by this user; maps locked by another user are passed over.
					if(model instanceof LeCoOntWebConceptMapModel  && (model.getProject().getWriteLockedBy()==null || us.getUser().equals(model.getProject().getWriteLockedBy()))) {
						((LeCoOntWebConceptMapModel)model).alterInfoItem4Vertex(((LeCoOntWebConceptMapModel) model).getVertex(data.getUri()), vii);
						save = false;
					}
				}
			}
			if(save){
				ArrayList<ConceptInfoItem> viiArr = new ArrayList<ConceptInfoItem>();
				viiArr.add(vii);
				ConceptDBManager.updateInfoItems(data.getUri(), viiArr, conn);
			}
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return true;
	}

	public static boolean removeItemFromConceptImpl(UserSession us, ConceptData data, ConceptInfoItem vii) throws Exception {
		// The caller's item is marked deleted in place, and that state is what models or
		// updateInfoItems act on.
		vii.setState(RowState.deleted);
		ArrayList<ConceptMapModel> modelList = ConceptMapManager.getInstance().findInModel(us, data.getUri());
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			// saved at once when no open map may take the change
			boolean save = true;
			if(modelList.size() != 0) {
				for (ConceptMapModel model : modelList) {
					if(model instanceof LeCoOntWebConceptMapModel && (model.getProject().getWriteLockedBy()==null || us.getUser().equals(model.getProject().getWriteLockedBy()))) {
						((LeCoOntWebConceptMapModel)model).removeInfoItemFromVertex(((LeCoOntWebConceptMapModel) model).getVertex(data.getUri()), vii);
						save = false;
					}
				}
			}
			if(save){
				ArrayList<ConceptInfoItem> viiArr = new ArrayList<ConceptInfoItem>();
				viiArr.add(vii);
				ConceptDBManager.updateInfoItems(data.getUri(), viiArr, conn);
			}

		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return true;
	}

	public static EdgeType[] getAutoCompletionEdge(String edge) throws Exception {  
		// Edge names matching the typed text come from DataCenter's in-memory relation index
		// rather than the database.
		EdgeType[] foundConcepts = DataCenter.getInstance().getRelationIndex().search(edge);
		return foundConcepts;
	}

	public static void filterConceptAutoComplete(ArrayList<PlainConceptInfo> autoList, int filter) throws Exception {
		// because the filter was calculated via summing up the constants for accepted types check whether the current types is among them
		for (int i = 0; i < autoList.size(); i++) {
			int currentType = autoList.get(i).getTypeID();
			// The filter is a sum of 1 << type for each accepted type, e.g. types 1 and 3 give 10;
			// type 3 yields (8 & 10) >> 3 = 1 and stays, type 2 yields (4 & 10) >> 2 = 0 and is
			// removed. Decrementing i after a removal keeps the element that shifts into that slot
			// from being skipped.
			if ((((1 << currentType) & filter) >> currentType) != 1)
				autoList.remove(i--);
		}
	}

	/**
	 * The manager closes the map for the session's user; its boolean is passed through.
	 */
	public static boolean closeConceptMap(UserSession us, int cmID) throws Exception {
		LiCartaUser user = us.getUser();
		return ConceptMapManager.getInstance().closeConceptMap(user, cmID);
	}


	/**
	 * Returns false only when there is no session. Models are taken from findInLockedConceptModels
	 * and marked dirty in every branch where DataCenter still holds unmodified data for the URI;
	 * the direct database save is skipped only if this user holds a model's write lock.
	 */
	public static boolean updateConceptData(ConceptData dataNew, UserSession us) throws Exception {
		boolean result = false;
		if(us!=null){ 
			boolean toSave = true;
			ArrayList<ConceptMapModel> modelList = ConceptMapManager.getInstance().findInLockedConceptModels(us, dataNew.getUri());
			for(ConceptMapModel model : modelList) {
				LeCoOntWebConceptMapModel m = (LeCoOntWebConceptMapModel)model;
				ConceptData dataOld = DataCenter.getUnmodifiedVertexData(dataNew.getUri());
				if(dataOld!=null){
					m.alterVertex(dataOld, dataNew);
					// Inside a model the index entry is updated under this user's id string, while
					// a direct save below updates it under "all".
					DataCenter.getInstance().getConceptIndex().update(dataNew, ""+us.getUser().getId());
					if(model.getProject().getWriteLockedBy()==null){
						model.setDirty(true);
					}
					else if(us.getUser().equals(model.getProject().getWriteLockedBy())){ 
						toSave = false;
						model.setDirty(true);
						DataCenter.publishVertexChanges(dataNew.getUri() ,us.getUser());
					}
					else{
						model.setDirty(true);
					}
				}
			}
			// Runs when no model was locked by this user; the concept is saved, reindexed, marked
			// unmodified and published as changed.
			if(toSave){ //saveIndependentChanges
				ConceptDBManager.saveConcept(dataNew, us.getUser());
				DataCenter.getInstance().getConceptIndex().update(dataNew, "all");
				dataNew.setRowState(RowState.unmodified);
				DataCenter.publishVertexChanges(dataNew.getUri(), us.getUser());
			}
			result = true;
		}
		return result;                                        
	}

	public static ResourceBundle getResourceBundle() {
        // Looks up the bundle named "email" on the classpath for the default locale;
        // ResourceBundle throws MissingResourceException when none is found.
        ResourceBundle bundle = ResourceBundle.getBundle("email");
        return bundle; 
    }
		
}
