/*
 * Reads and writes concept maps (rows of the project table) with their concepts, relations,
 * attached information items and saved layouts, plus users, groups, ownership, visibility and the
 * project write lock, all through JDBC. Overloads usually come in pairs: one borrows a connection
 * from DBConnectionProxy and closes it in a finally block through closeConnection, the other works
 * on a caller's Connection and leaves it open. saveAlteredGraph drives a save: it writes the
 * model's added, removed and altered concepts and edges, and removes each item from the model's
 * pending lists only after its rows are written. New ids come either from max(id)+1 of the target
 * table or from counters kept in dummy_table. Concept, project and info item rows are written onto
 * objects obtained from DataCenter rather than onto new instances.
 */
package de.dfki.lecoont.db;

import de.dfki.lecoont.audit.AuditRecord;
import de.dfki.lecoont.audit.RecordField;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.model.CMOwnership;
import de.dfki.lecoont.model.CMType;
import de.dfki.lecoont.model.CMVisibility;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.ConceptOwnership;
import de.dfki.lecoont.model.ConceptStereotypeFactory;
import de.dfki.lecoont.model.ConceptVisibility;
import de.dfki.lecoont.model.D2CRelationType;
import de.dfki.lecoont.model.EdgeData;
import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.model.EdgeTypeFactory;
import de.dfki.lecoont.model.GraphModelEvent;
import de.dfki.lecoont.model.InfoItem;
import de.dfki.lecoont.model.InfoItemEditorMode;
import de.dfki.lecoont.model.InfoItemType;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.RowState;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.model.UserGroup;
import de.dfki.lecoont.model.VertexLocation;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.integration.ConceptSourceManager;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Base64;

/**
 * Has no instance state; every member is static. The two static synchronized methods, getUniqueId
 * and saveEventsInDB, share the class monitor, so within one JVM an id allocation and an audit
 * save never run at the same time.
 */
public final class ConceptDBManager
{
	

	/**
	 * Login lookups: the first only tests whether a login exists, the second supplies the stored
	 * password value for comparison, and the third is read by position as id, then email, in
	 * getLoginUserData.
	 */
	private static final String SELECT_ID_FROM_LECOONT_USER_WHERE_LOGIN = "select id from lecoont_user where login = ?";
	private static final String SELECT_PASSWD_FROM_LECOONT_USER_WHERE_LOGIN = "select passwd from lecoont_user where login = ?";
	private static final String SELECT_ALL_FROM_LECOONT_USER_WHERE_LOGIN = "select id, email from lecoont_user where login = ?";
	

	public static final int VERTEX_LIMIT = 60;
	

	/**
	 * Result codes of validateLogin and validateAdminLogin. updateUserPasswd goes ahead only on
	 * SUCCESSFULLY_LOGGED_IN. UNKNOWN_ERROR is the starting value, and validateAdminLogin keeps it
	 * when the password matches but the user is not in adminGroupId.
	 */
	public static final int SUCCESSFULLY_LOGGED_IN = 0;
	public static final int USER_OR_PASSWORD_UNKNOWN = 1;
	public static final int UNKNOWN_ERROR = 2;
	

	/**
	 * insertProjectToDB binds its six placeholders in this column order, and it always sets
	 * public_visible to 0 for a new project.
	 */
	private static final String INSERT_INTO_PROJECT_ID_TITLE_DEFAULT_NAMESPACE_DEFAULT_PREFIX_TYPE_ID_VALUES = "insert into project(id,title,default_namespace,default_prefix,type_id,public_visible) values (?,?,?,?,?,?)";
	/**
	 * Columns in dummy_table that hold the last id issued for project_concept rows, projects and
	 * users. getUniqueId splices these names into its SQL text.
	 */
	private static final String LAST_PC_ID = "last_pc_id";
	private static final String LAST_PROJECT_ID = "last_project_id";
	private static final String LAST_USER_ID = "last_user_id";
	/**
	 * The user loaders below read the result by position: login first, then email.
	 */
	private static final String SELECT_ALL_FROM_LECOONT_USER_WHERE_ID = "select login, email from lecoont_user where id = ?";
	
	/**
	 * In milliseconds: 180 × 60 × 1000 = 10 800 000. requestProjectWriteLock lets another user
	 * take over a write lock older than this.
	 */
	private static final long MAX_LOCK_TIME = 10800000; // 180 min
	
	/**
	 * createUser adds every new account to this group.
	 */
	private static final int defaultGroupId = 1;
	/**
	 * validateAdminLogin requires membership in this group.
	 */
	private static final int adminGroupId = 2;

	/**
	 * Fills the model with the project's concepts, the concepts' info items and the project's
	 * relations. The model must already hold a project; otherwise PROJECT_NOT_SET is thrown before
	 * any connection is taken. Concepts are created in the model before any edge, because
	 * createEdge receives the edges by the two concept uris.
	 */
	public static void loadProjectGraph(ConceptMapModel model)
		throws Exception
	{
		ConceptMap op = model.getProject();
		if (op == null) throw new Exception("PROJECT_NOT_SET");
		float progress = 0.0f;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			// Ermittle Anzahl Vertices
			PreparedStatement ps = connection
				.prepareStatement(
						"select count(*) from learning_concept, project_concept where learning_concept.uri = project_concept.concept and project_concept.project_id = ?");
			// Counts the project's concepts. The join with learning_concept leaves out
			// project_concept rows that have no concept row.
			ps.setLong(1, op.getId());
			int projectConceptCount = 0;
			ResultSet result = ps.executeQuery();
			if (result.next())
			{
				projectConceptCount = result.getInt(1);
			}
			result.close();
			ps.close();
			//
			// Ermittle Anzahl Relationships
			ps =
				connection
					.prepareStatement(
							"select count(*) from c2crelation, dd_c2crelatype where c2crelation.rela_id = dd_c2crelatype.id and c2crelation.project_id = ?");
			// Counts only relations whose rela_id matches a row of dd_c2crelatype.
			ps.setLong(1, op.getId());
			int projectEdgeCount = 0;
			result = ps.executeQuery();
			if (result.next())
			{
				projectEdgeCount = result.getInt(1);
			}
			result.close();
			ps.close();
			int projObjCount = projectEdgeCount + projectConceptCount;
			// lade Vertices
			ps =
				connection
					.prepareStatement(
							"select learning_concept.uri, learning_concept.label, learning_concept.alt_label, learning_concept.description, learning_concept.translations, learning_concept.type_id, learning_concept.public_visible from learning_concept, project_concept where learning_concept.uri = project_concept.concept and project_concept.project_id = ?");
			ps.setLong(1, op.getId());
			result = ps.executeQuery();
			String label;
			String uri;
			String altLabel;
			String description;
			String translations;
			int typeId;
			ConceptData data;
			ArrayList<ConceptData> loadedVertices = new ArrayList<ConceptData>();
			// Each row overwrites the ConceptData that DataCenter returns for the uri. A null alt
			// label, description or translations value becomes an empty string, so those three
			// setters get no null from these columns.
			while (result.next())
			{
				label = result.getString("label");
				uri = result.getString("uri");
				altLabel = result.getString("alt_label");
				description = result.getString("description");
				translations = result.getString("translations");
				typeId = result.getInt("type_id");
				boolean visible = result.getBoolean("public_visible");
				altLabel = altLabel == null ? "" : altLabel;
				description = description == null ? "" : description;
				translations = translations == null ? "" : translations;
				data = DataCenter.getUnmodifiedVertexData(uri);
				data.setAltLabel(altLabel);
				data.setLabel(label);
				data.setTranslations(translations);
				data.setDescription(description);
				data.setStereotype(ConceptStereotypeFactory.getStereotype(typeId));
				// getConceptOwnerId yields -1 when the concept has no active ownership row; that
				// value is passed on to DataCenter.getLecoontUser.
				data.setOwner(DataCenter.getLecoontUser(getConceptOwnerId(uri, connection)));
				// The long project id autoboxes to the Long overload. That overload opens its own
				// pooled connection and, when the concept has no visibility rows, falls back to
				// one entry per project group with no read or write.
				data.setVisibility(getConceptVisibility(uri, op.getId()));
				data.setVisible(visible);
				model.createVertex(data);
				loadedVertices.add(data);
				progress++;
			}
			result.close();
			ps.close();
			// Projects and info items are loaded in a second loop, after the vertex result set has
			// been closed. Their queries on the same connection therefore do not run while that
			// result set is open.
			for (ConceptData vertexData : loadedVertices)
			{
				// Both lists are cleared before they are refilled, so reloading a concept that
				// DataCenter already held does not duplicate its projects or info items.
				vertexData.getProjects().clear();
				vertexData.getInfoItems().clear();
				vertexData.getProjects().addAll(loadConceptProjectsFromDB(vertexData.getUri(), connection));
				vertexData.getInfoItems().addAll(loadInfoItemsForConcept(vertexData.getUri(), connection));
				// Each info item also becomes its own vertex in the model, attached to its
				// concept.
				for(ConceptInfoItem vii:vertexData.getInfoItems())
					model.createInfoItemVertex(vii, vertexData);
			}
			//
			// lade Relationships
			ps =
				connection
					.prepareStatement(
							"select c2crelation.concept1, c2crelation.concept2, c2crelation.rela_id from c2crelation where c2crelation.project_id = ?");
			ps.setLong(1, op.getId());
			result = ps.executeQuery();
			while (result.next())
			{
				// Each edge row has its own try block. A failure on one row is logged, and the
				// remaining relation rows are still read.
				try
				{
					String firstConcept = result.getString(1);
					String secondConcept = result.getString(2);
					int edgeTypeId = result.getInt(3);
					
					EdgeType edgeType =
						EdgeTypeFactory.getInstance().getById(edgeTypeId);
					model.createEdge(firstConcept, secondConcept, edgeType);
					progress++;
				}
				catch (Exception e)
				{
					ErrorHandlerFactory.getErrorHandler().error_log(e);
				}
			}
			result.close();
			ps.close();
		}
		finally
		{
			// The connection is closed even when one of the queries throws.
			closeConnection(connection);
		}
	}

	/**
	 * Runs the query that CommandSet.maxInteger builds for the table and column, and returns the
	 * first column of its first row, or 0 when there is no row. Callers add 1 to get the next id:
	 * a table whose largest id is 12 yields 13.
	 */
	public static int maxNumber(String table, String column, Connection connection)
		throws Exception
	{
		int max = 0;
		Statement st = connection.createStatement();
		ResultSet result = st.executeQuery(CommandSet.maxInteger(table, column));
		if (result.next()) max = result.getInt(1);
		result.close();
		st.close();
		return max;
	}

	/**
	 * Looks up a relation type id by name. Returns -1 when no row matches or when a query fails;
	 * the failure is logged.
	 */
	public static int getRelationID(String relationType, Connection connection)
	{
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("SELECT id FROM dd_c2crelatype WHERE name=?");
			ps.setString(1, relationType);
			ResultSet result = ps.executeQuery();
			result.next();
			// getRow is 0 when next() found no row, so an unknown name returns -1 here.
			if (result.getRow() == 0) return -1;
			int relId = result.getInt(1);
			result.close();
			ps.close();
			return relId;
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		return -1;
	}

	/**
	 * Adds a relation type named relationType with id max+1 and returns that id. For example, when
	 * the largest id in dd_c2crelatype is 12, the new type gets 13. Any failure is logged, and -1
	 * is returned.
	 */
	public static int insertRelation(String relationType, Connection connection)
	{
		int id = -1;
		try
		{
			id = maxNumber("dd_c2crelatype", "id", connection) + 1;
			String[] nameArray = { "id", "name" };
			PreparedStatement ps =
				connection.prepareStatement("INSERT INTO dd_c2crelatype "
					+ CommandSet.getList(nameArray, "") + " VALUES (?,?)");
			ps.setInt(1, id);
			ps.setString(2, relationType);
			ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return -1;
		}
		return id;
	}

	/**
	 * Stores one edge of the project under id max+1 of c2crelation. If the relation type has no id
	 * yet, the type itself is stored first.
	 */
	public static void insertConceptRelation(ConceptMap op,
			EdgeType relationType, String firstConcept, String secondConcept, Connection connection)
		throws Exception
	{
		int tableID = maxNumber("c2crelation", "id", connection) + 1;
		int relationID = relationType.getId();
		// An EdgeType with id -1 has not been stored yet. It is inserted and gets its new id, then
		// it is registered with the DataCenter relation index and with EdgeTypeFactory, so later
		// lookups by that id find it.
		if (relationID == -1)
		{
			relationID = insertRelation(relationType.getLabel(),connection);
			relationType.setId(relationID);
			ArrayList<EdgeType> rels = new ArrayList<EdgeType>();
			rels.add(relationType);
			DataCenter.getInstance().getRelationIndex().add(rels);
			EdgeTypeFactory.getInstance().add(relationType);
		}
		String[] nameArray =
			{ "project_id", "id", "concept1", "concept2", "rela_id" };
		PreparedStatement ps = connection.prepareStatement("INSERT INTO c2crelation "
				+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?,?)");
		ps.setLong(1, op.getId());
		ps.setInt(2, tableID);
		ps.setString(3, firstConcept);
		ps.setString(4, secondConcept);
		ps.setInt(5, relationID);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Upserts each concept into learning_concept by uri, links it to the project, and stores its
	 * info item changes. For new concepts it also records user as owner and copies the project's
	 * group visibility. Unlike the model overload, it does not write the concept type or change
	 * any pending list.
	 */
	public static void insertConcepts(ConceptMap op, ArrayList<ConceptData> data, Connection connection, LiCartaUser user)
		throws Exception
	{
		String operation = "";
		for (int i = 0; i < data.size(); i++)
		{
			PreparedStatement ps = null;
			// A concept that is already stored under this uri, for example through another
			// project, is updated in place rather than inserted again.
			if (conceptExists(data.get(i).getUri(), connection) == false)
			{
				String[] nameArray =
					{ "uri", "label", "alt_label", "description",
						"translations", "public_visible" };
				ps =
					connection.prepareStatement("INSERT INTO learning_concept " 
						+ CommandSet.getList(nameArray, "")
						+ " VALUES (?,?,?,?,?,?)");
				ps.setString(1, data.get(i).getUri());
				ps.setString(2, data.get(i).getLabel());
				ps.setString(3, data.get(i).getAltLabel());
				ps.setString(4, data.get(i).getDescription());
				ps.setString(5, data.get(i).getTranslations());
				ps.setInt(6,data.get(i).isVisible() ? 1 : 0);
				operation = "insert";
			}
			else
			{
				
				ps = connection.prepareStatement("UPDATE learning_concept SET label=?,alt_label=?,description=?,translations=?,public_visible=? "+
					" WHERE uri=?");
				ps.setString(1, data.get(i).getLabel());
				ps.setString(2, data.get(i).getAltLabel());
				ps.setString(3, data.get(i).getDescription());
				ps.setString(4, data.get(i).getTranslations());
				ps.setInt(5,data.get(i).isVisible() ? 1 : 0);
				ps.setString(6, data.get(i).getUri());
				operation = "update";
			}
			ps.executeUpdate();
			ps.close();
			// insert in the pc table

			long pcId = getNewPCId(connection);

			// A project_concept link is added for every concept, whether it was inserted or
			// updated just above.
			ps =
				connection
					.prepareStatement("insert into project_concept (id, concept, project_id) values (?,?,?)");
			ps.setLong(1, pcId);
			ps.setString(2, data.get(i).getUri());
			ps.setLong(3, op.getId());
			ps.executeUpdate();
			ps.close();
			// update Information items in the project
			updateInfoItems(data.get(i).getUri(),data.get(i).getInfoItems(), connection);
			// The concept counts as saved once its row, its project link and its info items are
			// written.
			data.get(i).setRowState(RowState.unmodified);
			// Both sides are string literals, and Java interns those, so this identity check
			// matches exactly when the insert branch ran for this concept.
			if (operation == "insert") 
			{
				// Ownership and visibility are written only for new concepts. The overloads used
				// here take no connection, so each one takes and closes its own pooled connection.
				// Every visibility row of the project is copied onto the concept with the same
				// read and write flags.
				addConceptOwnership(data.get(i).getUri(), user.getId());
				PreparedStatement psVis = connection.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
				CMVisibility[] prjVis = getProjectVisibility(op.getId(), psVis, connection);
				psVis.close();
				for(CMVisibility projectVisibility : prjVis)
				{
					addConceptVisibility(data.get(i).getUri(), projectVisibility.getGroupId(), projectVisibility.isRead(),projectVisibility.isWrite());
				}
			}
		}
	}
	
	/**
	 * Stores the ordinal of the C2PRelatype constant. Reordering or inserting constants in that
	 * enum therefore changes what rows already stored mean.
	 */
	public static void updateC2PRelation(ConceptMap op, String uri, C2PRelatype c2pRelaType, Connection connection)
		throws Exception
	{
		PreparedStatement ps = null;
		try
		{
			ps = connection.prepareStatement( 
					"UPDATE project_concept SET relation_2_project=?  WHERE project_id=? AND concept=?");
			ps.setInt(1, c2pRelaType.ordinal());
			ps.setLong(2, op.getId());
			ps.setString(3, uri);
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}
	/**
	 * Does the same upsert as the list overload, but also stores the concept type and removes each
	 * saved concept from the model's added and write-locked lists. Ownership and visibility are
	 * written on the caller's connection. Exceptions are not caught here: one stops the loop and
	 * propagates to saveAlteredGraph, and concepts saved before it have already left the added
	 * list. Returns true whenever it completes.
	 */
	public static boolean insertConcepts(ConceptMapModel model, Connection connection, LiCartaUser user)
		throws Exception
	{
		ConceptMap op = model.getProject();

		// The loop removes processed concepts from the model's added list, so it iterates over
		// this snapshot instead of the live list.
		ArrayList<ConceptData> data = new ArrayList<ConceptData>(model.getAddedVertexList());
		Collections.copy(data, model.getAddedVertexList());

		String operation = "";
		for (int i = 0; i < data.size(); i++)
		{
			PreparedStatement ps = null;
			if (conceptExists(data.get(i).getUri(), connection) == false)
			{
				String[] nameArray =
					{ "uri", "label", "alt_label", "description",
						"translations", "public_visible" };
				ps =
					connection.prepareStatement("INSERT INTO learning_concept " 
						+ CommandSet.getList(nameArray, "")
						+ " VALUES (?,?,?,?,?,?)");
				ps.setString(1, data.get(i).getUri());
				ps.setString(2, data.get(i).getLabel());
				ps.setString(3, data.get(i).getAltLabel());
				ps.setString(4, data.get(i).getDescription());
				ps.setString(5, data.get(i).getTranslations());
				ps.setInt(6,data.get(i).isVisible() ? 1 : 0);
				operation = "insert";
			}
			else
			{
				ps =
					connection.prepareStatement("UPDATE learning_concept SET label=?,alt_label=?,description=?,translations=?,public_visible=? "+
						" WHERE uri=?");
				ps.setString(1, data.get(i).getLabel());
				ps.setString(2, data.get(i).getAltLabel());
				ps.setString(3, data.get(i).getDescription());
				ps.setString(4, data.get(i).getTranslations());
				ps.setInt(5,data.get(i).isVisible() ? 1 : 0);
				ps.setString(6, data.get(i).getUri());
				operation = "update";
			}
			ps.executeUpdate();
			ps.close();
			// insert in the pc table

			long pcId = getNewPCId(connection);

			ps =
				connection
					.prepareStatement("insert into project_concept (id, concept, project_id) values (?,?,?)");
			ps.setLong(1, pcId);
			ps.setString(2, data.get(i).getUri());
			ps.setLong(3, op.getId());
			ps.executeUpdate();
			ps.close();
			
			// update concept type in the project
			updateConceptType(data.get(i), connection);
			
			// update Information items in the project
			updateInfoItems(data.get(i).getUri(),data.get(i).getInfoItems(), connection);
			data.get(i).setRowState(RowState.unmodified);
			// Removal happens only after every write for the concept, so a concept whose writes
			// throw stays in the added list for the next save.
			model.getAddedVertexList().remove(data.get(i));
			model.getWriteLockedConcepts().remove(data.get(i));
			if (operation == "insert") 
			{
				// The saving user becomes the active owner, with today as start date.
				addConceptOwnership(data.get(i).getUri(), user.getId(), connection);
				PreparedStatement psVis = connection.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
				CMVisibility[] prjVis = getProjectVisibility(op.getId(), psVis, connection);
				psVis.close();
				for(CMVisibility projectVisibility : prjVis)
				{
					addConceptVisibility(data.get(i).getUri(), projectVisibility.getGroupId(), projectVisibility.isRead(),projectVisibility.isWrite(), connection);
				}
			}
		}
		return true;
	}

	/**
	 * True when any learning_concept row has this uri.
	 */
	public static boolean conceptExists(String uri, Connection connection)
		throws Exception
	{
		boolean exists = false;
		PreparedStatement ps =
			connection
				.prepareStatement("select * from learning_concept where uri = ?");
		ps.setString(1, uri);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) exists = true;
		rs.close();
		ps.close();
		return exists;
	}

	/**
	 * Draws the next project_concept id from the last_pc_id counter.
	 */
	public static long getNewPCId(Connection connection)
		throws Exception
	{
		// create a new unique id for the project concept table
		long nextId = getUniqueId(connection, LAST_PC_ID);
		return nextId;
	}

	/**
	 * Reads the counter column named fieldName from the dummy_table row with id 0, adds one, and
	 * stores the result back. A stored 41 yields and stores 42. synchronized keeps two threads of
	 * this JVM from reading the same value between the select and the update.
	 */
	private static synchronized long getUniqueId(Connection connection, String fieldName)
		throws Exception
	{
		long nextId = 0;
		// fieldName is joined into the SQL text; the only callers are in this class and pass its
		// LAST_* constants.
		PreparedStatement ps =
			connection.prepareStatement("select " + fieldName
				+ " from dummy_table where id = 0");
		ResultSet rs = ps.executeQuery();
		// If the row is missing, nextId stays 0.
		if (rs.next()) nextId = rs.getLong(1) + 1;
		rs.close();
		ps.close();
		// This update has no where clause, so the counter column is written in every row of
		// dummy_table.
		ps =
			connection.prepareStatement("update dummy_table set " + fieldName
				+ " = ?");
		ps.setLong(1, nextId);
		ps.executeUpdate();
		ps.close();
		return nextId;
	}

	/**
	 * Removes each concept in the model's removed list from the project. A concept whose delete
	 * throws is logged and stays in the removed and write-locked lists, and the method then
	 * returns false.
	 */
	public static boolean deleteConcepts(ConceptMapModel model, Connection connection)
	{
		boolean result = true;
		ConceptMap op = model.getProject();
		ArrayList<ConceptData> data = new ArrayList<ConceptData>(model.getRemovedVertexList());
		Collections.copy(data, model.getRemovedVertexList());
		int conceptNumber = data.size();
		for (int i = 0; i < conceptNumber; i++)
		{
			try
			{

				// Only the project link goes. The learning_concept row, its ownership and its
				// visibility stay, so the concept remains available to other projects.
				removeConceptFromProject(op, data.get(i).getUri(), connection);
				model.getRemovedVertexList().remove(data.get(i));				
				model.getWriteLockedConcepts().remove(data.get(i));

			}
			catch (Exception e)
			{
				ErrorHandlerFactory.getErrorHandler().error_log(e);
				result = false;
			}
		}
		return result;
	}
	
	
	/**
	 * Deletes every project_concept row that links the uri to the project, so duplicate links are
	 * removed together.
	 */
	public static void removeConceptFromProject(ConceptMap op, String uri, Connection connection)  
		throws Exception
	{
		PreparedStatement ps =
			connection
				.prepareStatement("delete from project_concept where concept = ? and project_id = ?");
		ps.setString(1, uri);
		ps.setLong(2, op.getId());
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Deletes every edge in the model's removed edge list from the project. An edge whose delete
	 * throws is logged and the method returns false.
	 */
	public static boolean deleteConceptRelations(ConceptMapModel model, Connection connection)
	{
		boolean result = true;

		ArrayList<EdgeData> dataList = new ArrayList<EdgeData>(model.getRemovedEdgeList());
		Collections.copy(dataList, model.getRemovedEdgeList());
		EdgeData data;
		for (int i = 0; i < dataList.size(); i++)
		{
			try
			{
				data = dataList.get(i);
				// Edges are matched by type id, both endpoint uris and project, and the order of
				// the endpoints counts: an edge stored as (a, b) is not removed by a request for
				// (b, a).
				deleteConceptRelation(data.getType().getId(), 
						data.getFirstVertexId(), data.getSecondVertexId(), model.getProject().getId(), connection);
				model.getRemovedEdgeList().remove(data);
			}
			catch (Exception e)
			{
				ErrorHandlerFactory.getErrorHandler().error_log(e);
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * Deletes every matching row. When no row matches, executeUpdate returns 0 and no error is
	 * raised.
	 */
	public static void deleteConceptRelation(int relationID, String firstConcept,
			String secondConcept, long projectId, Connection connection) throws Exception
	{
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("DELETE FROM c2crelation WHERE concept1=? AND concept2=? AND rela_id=? AND project_id=?");
			ps.setString(1, firstConcept);
			ps.setString(2, secondConcept);
			ps.setInt(3, relationID);
			ps.setLong(4, projectId);
			ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			// the caller keeps the edge as still to be removed
			throw e;
		}
	}

	
	
	/**
	 * Stores each edge in the model's added edge list. An edge is removed from that list only
	 * after its row is written; failures are logged and make the method return false.
	 */
	public static boolean insertRelations(ConceptMapModel model, Connection connection)
	{
		boolean result = true;
		ConceptMap op = model.getProject();
		ArrayList<EdgeData> edgeList = new ArrayList<EdgeData>(model.getAddedEdgeList());
		Collections.copy(edgeList, model.getAddedEdgeList());
		int relationListSize = edgeList.size();
		for (int i = 0; i < relationListSize; i++)
		{
			try
			{
				EdgeData data = edgeList.get(i);
				// m_firstVertexId and m_secondVertexId are the concept uris stored as concept1 and
				// concept2.
				insertConceptRelation(op, data.getType(), data.m_firstVertexId, data.m_secondVertexId, connection);
				model.getAddedEdgeList().remove(data);
			}
			catch (Exception e)
			{
				ErrorHandlerFactory.getErrorHandler().error_log(e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Saves every pending change of the model on one connection. Concepts are written before the
	 * relations that name them, and relations are deleted before their concepts leave the project.
	 * Then altered concepts, project metadata and the user's folder list follow.
	 */
	public static boolean saveAlteredGraph(ConceptMapModel model, String newUserFolderList, LiCartaUser user)
		throws Exception
	{
		boolean result = false;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			// &= does not short-circuit, so every later step runs even after an earlier step
			// returned false. Only an exception ends the sequence early.
			result = insertConcepts(model, connection, user);
			result &= insertRelations(model, connection);
			result &= deleteConceptRelations(model, connection);
			result &= deleteConcepts(model, connection);
			result &= alterConcept(model, connection, user);
			result &= saveProjectMetadata(model, connection);
			// The project id is narrowed to int for the folder update. newUserFolderList is passed
			// on unchanged, and the folder update uses its own handling of connections.
			result &= CMFolderDBManager.updateCMFolders((int)model.getProject().getId(), newUserFolderList, user.getId());
		}
		finally
		{
			closeConnection(connection);
		}
		return result;
	}

	/**
	 * Writes the project's title, namespace, prefix, type and visibility, then hands the project
	 * to DataCenter.setProjectData. Returns true unless a statement throws.
	 */
	public static boolean saveProjectMetadata(ConceptMapModel model, Connection connection)
		throws Exception
	{
		boolean result = true;
		ConceptMap op = model.getProject();
		// Update Project Database
		PreparedStatement ps = connection.prepareStatement("update project set title = ?, default_namespace = ?, default_prefix = ?, type_id=?, public_visible=? where id = ?");
		ps.setString(1, op.getProjectTitle());
		ps.setString(2, op.getProjectNamespace());
		ps.setString(3, op.getProjectPrefix());
		ps.setInt(4, op.getProjectType());
		ps.setInt(5, op.isVisible() ? 1 : 0);
		ps.setLong(6, op.getId());
		ps.executeUpdate();
		ps.close();
		DataCenter.setProjectData(op);

		return result;
	}

	/**
	 * Loads one project's metadata, owner and group visibility onto the ConceptMap that DataCenter
	 * holds for the id. Returns null when no project row has that id.
	 */
	public static ConceptMap loadProjectMetadata(long projectId)
		throws Exception
	{
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		ConceptMap result = null;
		try
		{
			PreparedStatement psVis = conn.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
			PreparedStatement ps = conn
				.prepareStatement("select title, default_namespace, default_prefix, type_id, public_visible from project where id = ?");
			ps.setLong(1, projectId);
			ResultSet rs = ps.executeQuery();
			// Without a project row, DataCenter is never asked for the project.
			if (rs.next())
			{
				result = DataCenter.getConceptMapMetaData(projectId);
				result.setId(projectId);
				result.setProjectTitle(rs.getString(1));
				result.setProjectNamespace(rs.getString(2));
				result.setProjectPrefix(rs.getString(3));
				result.setProjectType(rs.getInt(4));
				CMOwnership prjOwner = getProjectOwnership(projectId, conn);
				// The owner is null when the project has no ownership row.
				result.setOwner(prjOwner==null ? null : prjOwner.getOwner());
				result.setVisibility(getProjectVisibility(projectId, psVis, conn));
				result.setVisible(rs.getBoolean(5));
			}
			rs.close();
			ps.close();
			psVis.close();
		}
		finally
		{
			closeConnection(conn);
		}
		return result;
	}

	
// Load Information data items for a specific Concept
	
	public static ArrayList<ConceptInfoItem> loadInfoItemsForConcept(String uri, Connection connection)
		throws Exception
	{
		// Builds one ConceptInfoItem for each concept_item row linked to the uri, joined with its
		// info_item row and the name of its relation type. A concept_item whose rela_id has no
		// dd_d2crelatype row is left out by the join.
		ArrayList<ConceptInfoItem> result = new ArrayList<ConceptInfoItem>();
		PreparedStatement st = connection
			.prepareStatement("select info_item.id,info_item.url,info_item.name,info_item.tags,info_item.pathes,info_item.repository_id, concept_item.id, concept_item.rela_id, concept_item.main_item, dd_d2crelatype.name, info_item.type from info_item, concept_item, dd_d2crelatype where concept_item.concept = ? and concept_item.info_item_id = info_item.id and concept_item.rela_id = dd_d2crelatype.id");
		st.setString(1, uri);
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			InfoItem ii = DataCenter.getInfoItem(rs.getLong(1));
			// Only items still unmodified in memory take the stored values. An item with pending
			// edits keeps them, so reloading a concept does not discard unsaved changes.
			if (ii.getState() == RowState.unmodified)
			{
				ii.setUrl(rs.getString(2));
				ii.setResName(rs.getString(3));
				ii.setTags(rs.getString(4));
				ii.setPath(rs.getString(5));
				ii.setRepositoryId(rs.getString(6));
				// A type of 0 maps to file mode and any other value to url mode. This is the
				// inverse of the 0 or 1 that insertMainItemData and updateMainItemData write.
				ii.setMode(rs.getLong(11) == 0 ? InfoItemEditorMode.fileMode : InfoItemEditorMode.urlMode);
				ii.setUploaded(true);
			}

			// DataCenter selects the ConceptInfoItem by the concept_item id together with the
			// info_item id.
			ConceptInfoItem vii = DataCenter.getVertexInfoItem(rs.getLong(7), ii
				.getDb_id());
			if (vii.getState() == RowState.unmodified)
			{
				vii.setRelation2Concept(new D2CRelationType(rs.getInt(8), rs.getString(10)));
				// A main_item of 1 means a main item; any other value means subsidiary.
				vii.setMainItem(rs.getLong(9) == 1 ? InfoItemType.mainItem : InfoItemType.subsidiaryItem);
			}

			result.add(vii);
		}
		rs.close();
		st.close();
		return result;
	}

	/**
	 * Reads the project's concepts the way the first pass of loadProjectGraph does, but without
	 * stereotype, projects or info items, and without touching a model. Owner and visibility are
	 * looked up per concept; the visibility lookup uses its own pooled connection.
	 */
	public static ArrayList<ConceptData> getProjectVerticesData(long projectId, Connection connection)
		throws Exception
	{
		ArrayList<ConceptData> verticeData = new ArrayList<ConceptData>();
			PreparedStatement ps = connection
					.prepareStatement("select learning_concept.uri, learning_concept.label, learning_concept.alt_label, learning_concept.description, learning_concept.translations, learning_concept.public_visible from learning_concept, project_concept where learning_concept.uri = project_concept.concept and project_concept.project_id = ?");
				ps.setLong(1, projectId);
				ResultSet result = ps.executeQuery();
				String label;
				String uri;
				String altLabel;
				String description;
				String translations;
				ConceptData data;
				while (result.next())
				{
					label = result.getString("label");
					uri = result.getString("uri");
					altLabel = result.getString("alt_label");
					description = result.getString("description");
					translations = result.getString("translations");
					boolean visible = result.getBoolean("public_visible");
					altLabel = altLabel == null ? "" : altLabel;
					description = description == null ? "" : description;
					translations = translations == null ? "" : translations;
					data = DataCenter.getUnmodifiedVertexData(uri);
					data.setAltLabel(altLabel);
					data.setLabel(label);
					data.setTranslations(translations);
					data.setDescription(description);
					data.setOwner(DataCenter.getLecoontUser(getConceptOwnerId(uri, connection)));
					data.setVisibility(getConceptVisibility(uri, projectId));
					data.setVisible(visible);
					verticeData.add(data);
				}
				result.close();
				ps.close();

		
		return verticeData;
	}

	/**
	 * Loads every relation type. A same_as_id that is SQL NULL is read as 0 by getInt. The set
	 * keeps EdgeType's natural order, and two types that compare as equal are kept only once.
	 */
	public static TreeSet<EdgeType> getAllEdgeTypes() throws Exception
	{
			Connection connection = DBConnectionProxy.getInstance().getConnection();
			TreeSet<EdgeType> edgeTypes =  new TreeSet<EdgeType>();
			PreparedStatement ps = connection.prepareStatement("select id, name, translations, same_as_id from dd_c2crelatype");
			ResultSet result = ps.executeQuery();
			int id, sameAsId;
			String label;
			String translations;
			while (result.next())
			{
				id = result.getInt(1);
				label = result.getString(2);
				translations = result.getString(3);
				translations = translations == null ? "" : translations;
				sameAsId = result.getInt(4);
					
				edgeTypes.add(new EdgeType(id, sameAsId, label, translations));
			}
	
			result.close();
			ps.close();
			closeConnection(connection);
		return edgeTypes;
	}
	
	/**
	 * -1 asks getConceptsOfType for every concept, whatever its type_id.
	 */
	public static ArrayList<ConceptData> getAllVerticesData()
	throws Exception
	{
		Connection connection = null;
		try
		{
			connection = DBConnectionProxy.getInstance().getConnection();
			ArrayList<ConceptData> result = getConceptsOfType(-1, connection);
			return result;
		}
		finally
		{
			closeConnection(connection);
		}
	}
	
	/**
	 * Lists the concepts of one type, or all concepts when typeID is -1, with label fields,
	 * stereotype and native uri set. Owner, visibility, projects and info items are not loaded
	 * here.
	 */
	private static ArrayList<ConceptData> getConceptsOfType(int typeID, Connection connection)
		throws Exception
	{
			int stereotypeID =0;
			ArrayList<ConceptData> verticeData = new ArrayList<ConceptData>();
			PreparedStatement ps = null;
			ResultSet result = null;
			try
			{
				String selectStr = "select learning_concept.uri, learning_concept.label, learning_concept.alt_label, learning_concept.description, learning_concept.translations, learning_concept.type_id, learning_concept.public_visible, learning_concept.native_uri,  learning_concept.source_id " + 
				" from learning_concept ";
				if(typeID == -1)
				{
					ps = connection.prepareStatement(selectStr);
				}
				else
				{
					ps = connection .prepareStatement(selectStr + " where type_id = ?");
					ps.setInt(1,typeID);
				}
				result = ps.executeQuery();
				String label;String uri;String altLabel;String description;String translations;ConceptData data;
				String nativeUri;
				int srcID;
				while (result.next())
				{
					label = result.getString("label");
					uri = result.getString("uri");
					altLabel = result.getString("alt_label");
					description = result.getString("description");
					translations = result.getString("translations");
					stereotypeID = result.getInt("type_id");
					result.getBoolean("public_visible");
					srcID = result.getInt("source_id");
					if(result.wasNull())
						srcID = -1;
					nativeUri = result.getString("native_uri");
					altLabel = altLabel == null ? "" : altLabel;
					description = description == null ? "" : description;
					translations = translations == null ? "" : translations;
					data = DataCenter.getUnmodifiedVertexData(uri);
					data.setAltLabel(altLabel);
					data.setLabel(label);
					data.setTranslations(translations);
					data.setDescription(description);
					data.setStereotype(ConceptStereotypeFactory.getStereotype(stereotypeID));
					data.setNativeUri(nativeUri);
					verticeData.add(data);
				}
			}
			finally 
			{
				result.close();
				ps.close();
			}
		return verticeData;
	}
	
	/**
	 * Loads one concept by uri with owner, visibility, external source, info items and projects.
	 * Returns null when no row has that uri. Visibility comes from the concept's own rows only,
	 * with no fallback to project groups.
	 */
	public static ConceptData loadVertexData(String uri, Connection connection)
	throws Exception
	{
		ConceptData data = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		try
		{
			ps = connection .prepareStatement("select lc.uri, lc.label, lc.alt_label, lc.description, " + 
					" lc.translations, lc.type_id, lc.public_visible, lc.source_id, lc.native_uri  from learning_concept lc " + 
					" where lc.uri = ?");
			ps.setString(1, uri);
			result = ps.executeQuery();
			if (result.next())
			{
				String label;String altLabel;String description;String translations;int typeId;
				int sourceID;
				String nativeUri;
				
				label = result.getString("label");
				uri = result.getString("uri");
				altLabel = result.getString("alt_label");
				description = result.getString("description");
				translations = result.getString("translations");
				boolean visible = result.getBoolean("public_visible");
				nativeUri = result.getString("native_uri");
				sourceID = result.getInt("source_id");
				// A NULL source_id becomes -1, which skips the external source lookup below.
				if(result.wasNull())
					sourceID = -1;
				typeId = result.getInt("type_id");
				altLabel = altLabel == null ? "" : altLabel;
				description = description == null ? "" : description;
				translations = translations == null ? "" : translations;
				data = DataCenter.getUnmodifiedVertexData(uri);
				data.setAltLabel(altLabel);
				data.setLabel(label);
				data.setTranslations(translations);
				data.setDescription(description);
				data.setStereotype(ConceptStereotypeFactory.getStereotype(typeId));
				data.setNativeUri(nativeUri);
				if(sourceID != -1)
					data.setExtConceptSource(
							ConceptSourceManager.getInstance().getSource(sourceID));
				data.setOwner(DataCenter.getLecoontUser(getConceptOwnerId(uri, connection)));
				data.setVisibility(getConceptVisibility(uri, connection));
				data.setVisible(visible);
			}
		}
		finally 
		{
			if(result!=null)result.close();
			if(ps!=null)ps.close();
			// Info items and projects are loaded only after the result set and statement are
			// closed, and only when a concept was found. Clearing first keeps a repeated load from
			// adding them twice.
			if(data != null)
			{
				data.getInfoItems().clear();
				data.getProjects().clear();
				data.getInfoItems().addAll(loadInfoItemsForConcept(uri, connection));
				data.getProjects().addAll(loadConceptProjectsFromDB(uri, connection));
			}
		}
		return data;
	}

	/**
	 * Does what the two-argument overload does, on a pooled connection that is closed afterwards.
	 */
	public static ConceptData loadVertexData(String uri)
	throws Exception
{
		Connection connection = null;
		try
		{
			connection = DBConnectionProxy.getInstance().getConnection();
			return loadVertexData(uri, connection);
		}
		finally
		{
			closeConnection(connection);
		}

}
	
	
	/**
	 * Does what the private overload does, on a pooled connection that is closed afterwards; pass
	 * -1 for all types.
	 */
	public static ArrayList<ConceptData> getConceptsOfType(int typeID)
		throws Exception
	{
			Connection connection = null;
			try
			{
				connection = DBConnectionProxy.getInstance().getConnection();
				ArrayList<ConceptData> result = getConceptsOfType(typeID, connection);
				return result;
			}
			finally
			{
				closeConnection(connection);
			}
	}

	/**
	 * Writes every concept in the model's altered list: its fields, its type and its info item
	 * changes. A concept whose writes throw is logged and stays in the altered and write-locked
	 * lists for a later save, and the method then returns false. The other concepts are removed
	 * from those lists as they succeed.
	 */
	public static boolean alterConcept(ConceptMapModel model, Connection connection, LiCartaUser user)
	{
		boolean result = true;
		ArrayList<ConceptData> vertexList = new ArrayList<ConceptData>(model.getAlteredVertexList());
		Collections.copy(vertexList, model.getAlteredVertexList());
		String label = null;
		String uri = null;
		String altLabel = null;
		String description = null;
		String translations = null;
		ConceptData data = null;

		int vertexListSize = vertexList.size();
		for (int i = 0; i < vertexListSize; i++)
		{
			data = vertexList.get(i);
			uri =data.getUri();
			label = data.getLabel();
			altLabel = data.getAltLabel();
			description = data.getDescription();
			translations = data.getTranslations();
			try
			{
				PreparedStatement ps = connection.prepareStatement("UPDATE learning_concept SET label=?,alt_label=?,description=?,translations=?,public_visible=? "+
					" WHERE uri=?");
				ps.setString(1, label);
				ps.setString(2, altLabel);
				ps.setString(3, description);
				ps.setString(4, translations);
				ps.setInt(5,data.isVisible() ? 1 : 0);
				ps.setString(6, uri);
				ps.executeUpdate();
				ps.close();
				// update concept type in the project
				updateConceptType(data, connection);
				
				// update Information items in the project
				updateInfoItems(data, connection);
				
				data.setRowState(RowState.unmodified);
				model.getAlteredVertexList().remove(data);
				model.getWriteLockedConcepts().remove(data);
				
			}
			catch (Exception e)
			{
				ErrorHandlerFactory.getErrorHandler().error_log(e);
				result = false;
			}
		}

		return result;
	}

	/**
	 * Stores op as a new project under an id from the last_project_id counter. The id is written
	 * back into op only after the insert has succeeded. No ownership or visibility rows are
	 * written here.
	 */
	public static void insertProjectToDB(ConceptMap op)
		throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			// create a new unique id for the project table
			long nextId = getNewProjectId(connection);
			PreparedStatement ps =
				connection
					.prepareStatement(INSERT_INTO_PROJECT_ID_TITLE_DEFAULT_NAMESPACE_DEFAULT_PREFIX_TYPE_ID_VALUES);
			ps.setLong(1, nextId);
			ps.setString(2, op.getProjectTitle());
			ps.setString(3, op.getProjectNamespace());
			ps.setString(4, op.getProjectPrefix());
			ps.setInt(5, op.getProjectType());
			ps.setInt(6, 0);
			ps.executeUpdate();

			op.setId(nextId);

			ps.close();
			// closeConnection checks isClosed, so the finally block does nothing after this
			// explicit close.
			connection.close();
		}
		finally
		{
			closeConnection(connection);
		}
	}

	/**
	 * Updates title, namespace, prefix and visibility. Unlike saveProjectMetadata, it leaves
	 * type_id unchanged.
	 */
	public static void updateProjectInDB(ConceptMap op)
		throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("update project set title = ?, default_namespace = ?, default_prefix = ?, public_visible = ? where id = ?");
			ps.setString(1, op.getProjectTitle());
			ps.setString(2, op.getProjectNamespace());
			ps.setString(3, op.getProjectPrefix());
			ps.setInt(4, op.isVisible() ? 1 : 0);
			ps.setLong(5, op.getId());

			ps.executeUpdate();

			ps.close();
			connection.close();
		}
		finally
		{
			closeConnection(connection);
		}
	}

	public static long getNewProjectId(Connection connection)
		throws Exception
	{
		long nextId = getUniqueId(connection, LAST_PROJECT_ID);
		return nextId;
	}
	
	public static long getNewUserId(Connection connection)
		throws Exception
	{
		long nextId = getUniqueId(connection, LAST_USER_ID);
		return nextId;
	}

	/**
	 * True when a lecoont_user row has this login.
	 */
	public static boolean userExists(String login)
		throws Exception
	{
		boolean result = false;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps =
				connection.prepareStatement(SELECT_ID_FROM_LECOONT_USER_WHERE_LOGIN);
			ps.setString(1, login);
			ResultSet rs = ps.executeQuery();
			result = rs.next();
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return result;
	}
	
	/**
	 * Stores the account, with the password kept as Base64 of its MD5 digest (the same form
	 * validateLogin compares against), and returns the new id from the last_user_id counter. The
	 * default group membership is added through addUser2Group on its own connection, and only when
	 * the insert reported a row. The id is returned in either case.
	 */
	public static long createUser(String login, String pwd1, String email)
		throws Exception
	{
		// The plain password is replaced before any database work, so only the encoded digest is
		// bound to a statement.
		pwd1 = convertBase64(extractDigest(pwd1));
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			long userId = ConceptDBManager.getNewUserId(connection);
			PreparedStatement ps = connection.prepareStatement("insert into lecoont_user(id, login, email, passwd) values(?,?,?,?)");
			ps.setLong(1, userId);
			ps.setString(2, login);
			ps.setString(3, email);
			ps.setString(4, pwd1);
			int result = ps.executeUpdate();
			ps.close();
			if (result > 0) 
			{
				addUser2Group(userId, defaultGroupId);
			}
			return userId;
		}
		finally
		{
			closeConnection(connection);
		}
	}
	
	/**
	 * Returns the number of rows changed. 0 means no account has this login and email together, so
	 * nothing changed.
	 */
	public static int resetPasswd(String user, String email, String newPasswd)
	throws Exception
	{
		newPasswd = convertBase64(extractDigest(newPasswd));
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps = connection.prepareStatement("update lecoont_user set passwd = ? where login= ? and email = ?");
			ps.setString(1, newPasswd);
			ps.setString(2, user);
			ps.setString(3, email);
			int result = ps.executeUpdate();
			ps.close();
			return result;
		}
		finally
		{
			closeConnection(connection);
		}
	}
	
	/**
	 * Checks the old password with validateLogin, which uses a connection of its own, before
	 * opening the connection for the update. If the check fails, an exception is thrown and
	 * nothing changes.
	 */
	public static void updateUserPasswd(String user, String oldPasswd, String newPasswd)
			throws Exception
		{
			if (validateLogin(user, oldPasswd) == SUCCESSFULLY_LOGGED_IN)
			{
				newPasswd = convertBase64(extractDigest(newPasswd));
				Connection connection = DBConnectionProxy.getInstance().getConnection();
				try
				{
					PreparedStatement ps = connection.prepareStatement("update lecoont_user set passwd = ? where login= ?");
					ps.setString(1, newPasswd);
					ps.setString(2, user);
					ps.executeUpdate();
					ps.close();
				}
				finally
				{
					closeConnection(connection);
				}
			}
			else
				throw new Exception("Unable to change password: LiCartaUser or old passwd is wrong");
		}
	
	/**
	 * userId is parsed with Long.parseLong, so text that is not a number throws
	 * NumberFormatException before any update. Returns true when a row changed.
	 */
	public static boolean updateUserInfo(String userId, String loginName, String email)
	throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			PreparedStatement ps = connection.prepareStatement("update lecoont_user set login = ?, email = ? where id= ?");
			ps.setString(1, loginName);
			ps.setString(2, email);
			ps.setLong(3, Long.parseLong(userId));
			result = ps.executeUpdate();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return result>0;
	}

	/**
	 * Returns the Base64 text of the bytes. A 16-byte MD5 digest becomes 24 characters, the last
	 * two being padding. The encoded bytes are all ASCII, so the platform charset used by new
	 * String leaves them unchanged.
	 */
	public static String convertBase64(byte[] bytes)
	{
		return new String(Base64.encodeBase64(bytes));
	}
	
	/**
	 * Returns the MD5 digest of the text's UTF-8 bytes, always 16 bytes. Naming UTF-8 explicitly
	 * makes the digest of a non-ASCII password the same on every platform.
	 */
	public static byte[] extractDigest(String pwd1)
		throws Exception
	{
		MessageDigest algorithm = MessageDigest.getInstance("MD5");
		byte[] defaultBytes = pwd1.getBytes("UTF-8");
		algorithm.reset();
		algorithm.update(defaultBytes);
		return algorithm.digest();
	}
	
	/**
	 * Compares the stored value with Base64(MD5(passwd)). An unknown login and a wrong password
	 * both give USER_OR_PASSWORD_UNKNOWN, so callers cannot tell the two apart.
	 */
	public static int validateLogin(String login, String passwd)
		throws Exception
	{
		int result = UNKNOWN_ERROR;
		Connection connection = null;
		try
		{
			connection = DBConnectionProxy.getInstance().getConnection();
				PreparedStatement ps = connection.prepareStatement(SELECT_PASSWD_FROM_LECOONT_USER_WHERE_LOGIN);
				ps.setString(1, login);
				ResultSet rs = ps.executeQuery();
				String passwdDB64;
				String passwdUser64;
				if (rs.next())
				{
					passwdDB64 = rs.getString(1);
					passwdUser64 = convertBase64(extractDigest(passwd));
					if (passwdDB64.equals(passwdUser64))
					{
						result = SUCCESSFULLY_LOGGED_IN;
					}
					else
						result = USER_OR_PASSWORD_UNKNOWN;
				}
				else
					result = USER_OR_PASSWORD_UNKNOWN;
				rs.close();
				ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return result;
	}
	
	/**
	 * Works like validateLogin, but a matching password succeeds only when the user's groups
	 * include adminGroupId. Those groups are read by getUser2Group on a second connection.
	 * Otherwise the result stays UNKNOWN_ERROR.
	 */
	public static int validateAdminLogin(String login, String passwd)
	throws Exception
	{
		int result = UNKNOWN_ERROR;
		Connection connection = null;
		try
		{
			connection = DBConnectionProxy.getInstance().getConnection();

			PreparedStatement ps = connection
			.prepareStatement("Select * from lecoont_user where login = ?");
			ps.setString(1, login);
			ResultSet rs = ps.executeQuery();
			String passwdDB64;
			String passwdUser64;
			if (rs.next())
			{
				passwdDB64 = rs.getString("passwd");
				passwdUser64 = convertBase64(extractDigest(passwd));
				if (passwdDB64.equals(passwdUser64))
				{
					ArrayList<Integer> groupIdList = ConceptDBManager.getUser2Group(rs.getLong("id"));
					// contains boxes adminGroupId to an Integer and compares by value, so it
					// matches the group ids read from the database.
					if(groupIdList.contains(adminGroupId))
					{
						result = SUCCESSFULLY_LOGGED_IN;
					}
				}
				else
					result = USER_OR_PASSWORD_UNKNOWN;
			}
			else
				result = USER_OR_PASSWORD_UNKNOWN;
			rs.close();
			ps.close();

		}
		finally
		{
			closeConnection(connection);
		}
		return result;
	}
	
	/**
	 * Accepts null and an already closed connection. Callers can therefore call it in a finally
	 * block when the connection was never obtained or was closed earlier.
	 */
	public static void closeConnection(Connection connection)
		throws Exception
	{
		if (connection != null && !connection.isClosed())
			connection.close();
	}

	/**
	 * Returns null for an unknown login. Otherwise returns the user with id, email and every group
	 * the user is a member of or owns. The caller's connection stays open.
	 */
	public static LiCartaUser getLoginUserData(String login, Connection connection)
		throws Exception
	{
		LiCartaUser user = null;
		// The group query is prepared up front and later bound twice with the user id: once for
		// membership and once for ownership.
		PreparedStatement psUG = connection.prepareStatement("SELECT * FROM lecoont_user_groups WHERE id in (SELECT groupId FROM lecoont_user2group where userId = ?) or owner = ?");
		PreparedStatement ps = connection.prepareStatement(SELECT_ALL_FROM_LECOONT_USER_WHERE_LOGIN);
		ps.setString(1, login);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			user = new LiCartaUser();
			user.setId(rs.getLong(1));
			user.setLogin(login);
			user.setEmail(rs.getString(2));
			user.setLdapLogin(false);
			user.setGroups(getAllUserGroups(rs.getLong(1), psUG, connection).toArray(new UserGroup[0]));
		}
		rs.close();
		ps.close();
		psUG.close();
		return user;
	}
		
	/**
	 * Does what getLoginUserData does, on a pooled connection that is closed afterwards.
	 */
	public static LiCartaUser getUserData(String login)
		throws Exception
	{
			LiCartaUser user = null;
			Connection connection = DBConnectionProxy.getInstance().getConnection();
			try
			{
				user = getLoginUserData(login, connection);
			}
			finally
			{
				closeConnection(connection);
			}
			return user;
	}


	/**
	 * Reads login and email for an id on the caller's connection, without group ids. Both -1 and
	 * an id with no row give null. The layout loaders reach this overload by passing the int from
	 * rs.getInt.
	 */
	private static LiCartaUser getUserData(int id, Connection connection)
	throws Exception
	{
	LiCartaUser user = null;
	try
	{
		if(id == -1)
			return null;
		PreparedStatement ps = connection.prepareStatement(SELECT_ALL_FROM_LECOONT_USER_WHERE_ID);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			user = new LiCartaUser();
			user.setId(id);
			user.setLogin(rs.getString(1));
			user.setEmail(rs.getString(2));
			user.setLdapLogin(false);
		}
		rs.close();
		ps.close();
	}
	finally
	{
	}
	return user;
	}

	/**
	 * Opens its own connection and also fills in, as strings, the ids of the groups the user
	 * belongs to or owns. For -1 it returns null before any connection is taken.
	 */
	public static LiCartaUser getUserData(long id)
	throws Exception
{
	LiCartaUser user = null;
	Connection connection = null;
	try
	{
		if(id == -1 )
			return null;
		connection = DBConnectionProxy.getInstance().getConnection();
		PreparedStatement ps = connection.prepareStatement(SELECT_ALL_FROM_LECOONT_USER_WHERE_ID);
		ps.setLong(1, id);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			user = new LiCartaUser();
			user.setId(id);
			user.setLogin(rs.getString(1));
			user.setEmail(rs.getString(2));
			user.setLdapLogin(false);
			user.setGroupIds(getAllUserGroupsIds(id, connection.prepareStatement("SELECT * FROM lecoont_user_groups WHERE id in (SELECT groupId FROM lecoont_user2group where userId = ?) or owner = ?")));
		}
		rs.close();
		ps.close();
	}
	finally
	{
		closeConnection(connection);
	}
	return user;
}
	
	/**
	 * Does what the private getUserData(int, Connection) does, but without the -1 shortcut, so -1
	 * is queried like any other id. The caller's connection stays open.
	 */
	public static LiCartaUser getGroupOwnerData(int id, Connection connection)
			throws Exception
		{
		LiCartaUser user = null;
		try
		{
			PreparedStatement ps = connection.prepareStatement(SELECT_ALL_FROM_LECOONT_USER_WHERE_ID);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				user = new LiCartaUser();
				user.setId(id);
				user.setLogin(rs.getString(1));
				user.setEmail(rs.getString(2));
				user.setLdapLogin(false);
			}
			rs.close();
			ps.close();
		}
		finally
		{
		}
		return user;
		}

	/**
	 * Grants the write lock when no lock row exists, when the current holder equals the requesting
	 * user, or when the lock is older than MAX_LOCK_TIME; the old row is then deleted and a new
	 * one written. Otherwise the project is marked with the current holder and start time, a
	 * history entry with state 3 is written, and false is returned.
	 */
	public static boolean requestProjectWriteLock(ConceptMap project, LiCartaUser user)
	throws Exception
{
		boolean result = false;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			// test if an entry exists
			PreparedStatement ps = connection.prepareStatement("select login, lock_start from lecoont_user, project_lock where lecoont_user.id = project_lock.user_id and project_id = ?");
			ps.setLong(1, project.getId());
			ResultSet rs = ps.executeQuery();
			// No lock row exists for the project, so the lock is free.
			if (!rs.next())
			{
				setProjectWriteLock(project, user, connection);
				result = true;
			}
			else
			{
				// hole den lock informationen
				LiCartaUser locker = getLoginUserData(rs.getString(1), connection);
				java.sql.Timestamp lockStart = rs.getTimestamp(2);
				Date lockDate = new Date(lockStart.getTime());
				Date now = new Date();
				// Example: a lock started 200 minutes ago is 12 000 000 ms old, more than 10 800
				// 000, so another user takes it over. At 170 minutes (10 200 000 ms) the request
				// is refused unless the requester is the holder.
				if (locker.equals(user) || now.getTime() - lockDate.getTime() > MAX_LOCK_TIME)
				{
					// Release comes before set, so this path never leaves two lock rows for the
					// project. The release also writes a history entry with state 0 under the
					// requesting user.
					releaseProjectWriteLockForced(project, user, connection);
					setProjectWriteLock(project, user, connection);
					result = true;
				}
				else
				{
					// setze die Attribute, wenn project aufgerufen wird, greift es auf die attribute
					lockStart = rs.getTimestamp(2);
					project.setWriteLockedAt(new Date(lockStart.getTime()));
					project.setWriteLockedBy(locker);
					writeProjectLockHistory(project, user, connection, 3);
				}
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return result;
}

	/**
	 * Inserts a lock row dated now under id max+1, records holder and time on the project, and
	 * writes history state 1. It does not check for an existing lock; requestProjectWriteLock does
	 * that before calling it.
	 */
	public static void setProjectWriteLock(ConceptMap project, LiCartaUser user, Connection connection)
	throws Exception
{
		long newLockId = ConceptDBManager.maxNumber("project_lock", "id", connection) + 1;
		// create entry in the database
		PreparedStatement ps = 
			connection
				.prepareStatement("insert into project_lock (id, project_id, lock_start, user_id) values (?,?,?,?)");
		ps.setLong(1, newLockId);
		ps.setLong(2, project.getId());
		Date curDate = new Date();
		ps.setTimestamp(3, new java.sql.Timestamp(curDate.getTime()));
		ps.setLong(4, user.getId());
		ps.executeUpdate();
		ps.close();
		project.setWriteLockedAt(curDate);
		project.setWriteLockedBy(user);
		writeProjectLockHistory(project, user, connection, 1);

	}

	/**
	 * Appends one history row with id max+1 on the caller's connection. The states written in this
	 * class are 1 when a lock is set, 0 when it is released and 3 when a request is refused.
	 * loadRecentProjects counts states 1 and 3 as visits.
	 */
	public static void writeProjectLockHistory(ConceptMap project, LiCartaUser user, Connection connection, int lockState)
	throws Exception, SQLException
{
		long newHistId = ConceptDBManager.maxNumber("project_lock_history", "id", connection) + 1;
		PreparedStatement ps = 
			connection
				.prepareStatement("insert into project_lock_history (id, project_id, stamp, user_id, locked) values (?,?,?,?,?)");
		ps.setLong(1, newHistId);
		ps.setLong(2, project.getId());
		Date curDate = new Date();
		ps.setDate(3, new java.sql.Date(curDate.getTime()));
		ps.setLong(4, user.getId());
		ps.setInt(5, lockState);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Does the same insert on a pooled connection of its own, for callers that hold no connection.
	 */
	public static void writeProjectLockHistory(ConceptMap project, LiCartaUser user, int lockState)
	throws Exception, SQLException
{
	Connection connection = DBConnectionProxy.getInstance().getConnection();
	try
	{
		long newHistId = ConceptDBManager.maxNumber("project_lock_history", "id", connection) + 1;
		PreparedStatement ps = 
			connection.prepareStatement("insert into project_lock_history (id, project_id, stamp, user_id, locked) values (?,?,?,?,?)");
		ps.setLong(1, newHistId);
		ps.setLong(2, project.getId());
		Date curDate = new Date();
		ps.setDate(3, new java.sql.Date(curDate.getTime()));
		ps.setLong(4, user.getId());
		ps.setInt(5, lockState);
		ps.executeUpdate();
		ps.close();
	}
	finally
	{
		closeConnection(connection);					
	}

}

	/**
	 * Deletes every lock row of the project, whoever holds it, clears the holder and time on the
	 * project, and logs state 0 under user.
	 */
	public static void releaseProjectWriteLockForced(ConceptMap project, LiCartaUser user, Connection connection)
	throws Exception
{
		// remove the lock entry from the database
		PreparedStatement ps = connection.prepareStatement("delete from project_lock where project_id = ?");
		ps.setLong(1, project.getId());
		ps.executeUpdate();
		ps.close();
		project.setWriteLockedAt(null);
		project.setWriteLockedBy(null);
		writeProjectLockHistory(project, user, connection, 0);
}

	/**
	 * Closing a project always drops its lock through the forced release, even a lock held by
	 * another user.
	 */
	public static void closeProject(ConceptMap project, LiCartaUser user)
	throws Exception
{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			releaseProjectWriteLockForced(project, user, connection);
		}
		finally
		{
			closeConnection(connection);
		}
}

	/**
	 * Returns all rows of dd_d2crelatype as D2CRelationType objects, kept in that type's natural
	 * order.
	 */
	public static TreeSet<D2CRelationType> getD2CRelationTypes()
	throws Exception
{
		TreeSet<D2CRelationType> result = new TreeSet<D2CRelationType>();
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps = connection.prepareStatement("select id, name from dd_d2crelatype");
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				result.add(new D2CRelationType(rs.getInt(1), rs.getString(2)));
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return result;
}

	public static void updateInfoItems(ConceptData vertexData, Connection connection)
	throws Exception
{
		// Passes the concept's uri and info item list on to the general overload.
		updateInfoItems(vertexData.getUri(),vertexData.getInfoItems(), connection);
	}
	
	/**
	 * Applies each item's pending change according to its row state: inserted items are stored and
	 * linked, updated ones rewritten, deleted ones unlinked. Items in any other state are skipped.
	 */
	public static void updateInfoItems(String vertexUri,ArrayList<ConceptInfoItem> viis, Connection conn)
	throws Exception
{
		for (ConceptInfoItem item : viis)
		{
			if (item.getState() == RowState.inserted)
			{
				insertInfoItem(vertexUri, item, conn);
			}
			else if (item.getState() == RowState.updated)
			{
				updateInfoItem(item, conn);
			}
			else if (item.getState() == RowState.deleted)
			{
				deleteInfoItem(item, conn);
			}
		}
}
	
	/**
	 * Removes only the concept_item link, found by its id (Db_id_2). The info_item row stays, and
	 * the item's state is not changed.
	 */
	public static void deleteInfoItem(ConceptInfoItem item, Connection conn)
	throws Exception
{
		PreparedStatement st = conn
		.prepareStatement("delete from concept_item where id = ?");
		st.setLong(1, item.getDb_id_2());
		st.executeUpdate();
		st.close();
}
	
	/**
	 * Rewrites the info_item row, inserting it if the update finds none, then the link's relation
	 * type and main flag. Finally marks the item unmodified.
	 */
	public static void updateInfoItem(ConceptInfoItem item, Connection conn)
	throws Exception
{
		PreparedStatement st;

		updateMainItemData(item.getInfoItem(), conn);
		
		st = conn.prepareStatement("update concept_item set rela_id = ?, main_item = ? where id = ?");
		st.setLong(1, item.getRelation2Concept().getId());
		st.setInt(2, item.getMainItem() == InfoItemType.mainItem ? 1 : 0);
		st.setLong(3, item.getDb_id_2());
		st.executeUpdate();
		st.close();
		item.setState(RowState.unmodified);
}
	
	/**
	 * Updates the info_item row under the item's id. A null path is stored as an empty string, and
	 * mode is stored as 0 for file mode, 1 otherwise. The statement returned has already been
	 * closed.
	 */
	public static PreparedStatement updateMainItemData(InfoItem item, Connection connection)
	throws Exception, SQLException
{
		PreparedStatement st;
		st = connection.prepareStatement("update info_item set url = ?, name = ?, tags = ?, pathes = ?,repository_id = ?, type = ? where id = ?");
		st.setString(1, item.getUrl());
		st.setString(2, item.getResName());
		st.setString(3, item.getTags());
		st.setString(4, (item.getPath() == null ? "" : item.getPath()));
		st.setString(5, item.getRepositoryId());
		st.setInt(6,(item.getMode() == InfoItemEditorMode.fileMode ? 0 : 1));
		st.setLong(7, item.getDb_id());
		int count = st.executeUpdate();
		st.close();
		if(count>0)
			return st;
		else
		{
			// no existing row was updated, so insert it
			return insertMainItemData(item,connection, item.getDb_id());
		}
}

	/**
	 * A Db_id of -1 marks an info_item that is not stored yet: it gets id max+1 and is inserted.
	 * Otherwise the existing row is updated, or inserted if it is missing. Then a new concept_item
	 * link with id max+1 is written, that id is stored in the item, and the item is marked
	 * unmodified and registered with DataCenter.
	 */
	public static void insertInfoItem(String uri, ConceptInfoItem item, Connection connection)
	throws Exception
{
		// Test if main Item exists
		PreparedStatement st = null;
		long newId = item.getInfoItem().getDb_id();
		if(newId==-1)
		{
				newId = ConceptDBManager.maxNumber("info_item", "id", connection) + 1;
				st = ConceptDBManager.insertMainItemData(item.getInfoItem(),connection, newId);
		}
		else
		{
			st = ConceptDBManager.updateMainItemData(item.getInfoItem(), connection);
		}
		
			long newId2 = ConceptDBManager.maxNumber("concept_item", "id", connection) + 1;
			item.setDb_id_2(newId2);
			st = connection
				.prepareStatement("insert into concept_item (id,concept,info_item_id,rela_id,main_item) values (?,?,?,?,?)");
			st.setLong(1, newId2);
			st.setString(2, uri);
			st.setLong(3, newId);
			st.setLong(4, item.getRelation2Concept().getId());
			st.setInt(5, item.getMainItem() == InfoItemType.mainItem ? 1
					: 0);
			st.executeUpdate();
			st.close();
			item.setState(RowState.unmodified);
			DataCenter.registerVertexInfoItem(item);			
	}

	/**
	 * Unlinks every info item of the concept, whatever its state. A null list does nothing.
	 */
	public static void deleteInfoItems(ConceptData vertexData, Connection conn)
	throws Exception
{
		ArrayList<ConceptInfoItem> viis = vertexData.getInfoItems();
		if (viis != null) for (ConceptInfoItem item : viis)
		{
			deleteInfoItem(item, conn);
		}
}

	/**
	 * Lists the projects the user most recently locked or tried to lock, newest first, at most
	 * maxNumber of them, each with metadata, owner and visibility.
	 */
	public static ArrayList<ConceptMap> loadRecentProjects(int maxNumber, LiCartaUser user)
	throws Exception
{
		ArrayList<ConceptMap> projects = new ArrayList<ConceptMap>();
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try
		{
			Statement st = conn.createStatement();
			// The user id is a long and is joined into the SQL text as a number. Rows come newest
			// first, and because the stamp is selected, a project appears once per distinct stamp.
			ResultSet rs = st
				.executeQuery("select distinct project.id, project.title, project.default_namespace, project.default_prefix, project.type_id, project.public_visible, project_lock_history.stamp from project, project_lock_history where project.id = project_lock_history.project_id and project_lock_history.user_id = "+user.getId()+" and (locked = 1 or locked = 3) "
					+ " order by stamp desc");
			PreparedStatement psVis = conn.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
			while (rs.next())
			{
				ConceptMap op = DataCenter.getConceptMapMetaData(rs.getLong(1));
				// contains uses ConceptMap.equals to keep only the first, and so newest, row of
				// each project. Example with maxNumber 2 and rows A, A, B, C: A is added, the
				// second A is skipped, B is added, and the loop stops at size 2.
				if (!projects.contains(op))
				{
					op.setProjectTitle(rs.getString(2));
					op.setProjectNamespace(rs.getString(3));
					op.setProjectPrefix(rs.getString(4));
					op.setProjectType(rs.getInt(5));
					CMOwnership prjOwner = getProjectOwnership(rs.getLong(1), conn);
					op.setOwner(prjOwner==null ? null : prjOwner.getOwner());
					op.setVisibility(getProjectVisibility(rs.getLong(1), psVis, conn));
					op.setVisible(rs.getBoolean(6));
					projects.add(op);
				}
				// With a maxNumber of 0 or less the size never equals it, so every visited project
				// is returned.
				if (projects.size() == maxNumber)
				{
					break;
				}
			}
			rs.close();
			st.close();
			psVis.close();
		}
		finally
		{
			closeConnection(conn);					
		}
		return projects;
	}


	/**
	 * Collects the ids of the user's v_cm_user rows as map keys, each with the value 1, so the map
	 * serves as a lookup set and a repeated id is kept once.
	 */
	public static HashMap<Integer, Integer> getUserCMIDs(Connection conn, long userID)
		throws Exception
	{
		HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();
		PreparedStatement st = null; 
		ResultSet rs = null;
		try
		{
			st = conn.prepareStatement("select id from v_cm_user where userid = ?");
			st.setLong(1, userID);
			rs = st.executeQuery();
			while(rs.next())
			{
				ids.put(rs.getInt(1), 1);
			}
		}
		finally
		{
			if(rs!=null)rs.close();
			st.close();
		}
		return ids;
	}
	
	/**
	 * Returns every project, ordered by title, with owner and visibility. Works on the caller's
	 * connection, which stays open.
	 */
	public static ArrayList<ConceptMap> loadCMsFromDB(Connection conn)
	throws Exception
{
		ArrayList<ConceptMap> projects = new ArrayList<ConceptMap>();
		Statement st = conn.createStatement();
		PreparedStatement psVis = conn.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
		ResultSet rs = st
			.executeQuery("select id, title, default_namespace, default_prefix, type_id, public_visible"+
				" from project order by title");
		while (rs.next())
		{
			ConceptMap op = DataCenter.getConceptMapMetaData(rs.getLong(1));
			op.setProjectTitle(rs.getString(2));
			op.setProjectNamespace(rs.getString(3));
			op.setProjectPrefix(rs.getString(4));
			op.setProjectType(rs.getInt(5));
			CMOwnership prjOwner = getProjectOwnership(rs.getLong(1), conn);
			op.setOwner(prjOwner==null ? null : prjOwner.getOwner());
			op.setVisibility(getProjectVisibility(rs.getLong(1), psVis, conn));
			op.setVisible(rs.getBoolean(6));
			projects.add(op);
		}
		rs.close();
		st.close();
		psVis.close();
		return projects;
	}

	/**
	 * Does what the two-argument overload does, on a pooled connection that is closed afterwards.
	 */
	public static ArrayList<ConceptMap> loadConceptProjectsFromDB(String uri)
	throws Exception
{
		ArrayList<ConceptMap> projects = null;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			projects = loadConceptProjectsFromDB(uri, connection);
		}
		finally
		{
			closeConnection(connection);
		}
		return projects;
	}
	
	/**
	 * Returns the projects linked to the concept through project_concept, ordered by title. A
	 * project linked more than once appears once, because ConceptMap.equals lets contains skip the
	 * repeats.
	 */
	public static ArrayList<ConceptMap> loadConceptProjectsFromDB(String uri, Connection connection)
	throws Exception
	{
		ArrayList<ConceptMap> projects = new ArrayList<ConceptMap>();
		PreparedStatement psVis = connection.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
		PreparedStatement ps = connection
			.prepareStatement("select project.id, project.title, project.default_namespace, project.default_prefix, project.type_id, project.public_visible from project, project_concept where project.id = project_concept.project_id and project_concept.concept = ? order by title");
		ps.setString(1, uri);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			ConceptMap op = DataCenter.getConceptMapMetaData(rs.getLong(1));
			if (projects.contains(op)) continue;
			op.setProjectTitle(rs.getString(2));
			op.setProjectNamespace(rs.getString(3));
			op.setProjectPrefix(rs.getString(4));
			op.setProjectType(rs.getInt(5));
			CMOwnership prjOwner = getProjectOwnership(rs.getLong(1), connection);
			op.setOwner(prjOwner==null ? null : prjOwner.getOwner());
			op.setVisibility(getProjectVisibility(rs.getLong(1), psVis, connection));
			op.setVisible(rs.getBoolean(6));
			projects.add(op);
		}
		rs.close();
		ps.close();
		psVis.close();
		return projects;
	}
	
	
	/**
	 * Writes each audit record with id max+1, then one audit_record_data row per field, each with
	 * its own id max+1 and with record_id pointing at the record. Because the method is static
	 * synchronized, two event saves in one JVM never interleave their max-then-insert steps.
	 */
	public static synchronized void saveEventsInDB(GraphModelEvent event)
		throws Exception
	{
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try
		{
			int id1, id2;
			ArrayList<AuditRecord> records = event.getAuditRecords();
			PreparedStatement ps;
			for (AuditRecord record : records)
			{
				id1 = ConceptDBManager.maxNumber("audit_record", "id", conn) + 1;
				ps = conn.prepareStatement("insert into audit_record (id, stamp, user_id, type) values(?,?,?,?)");
				ps.setLong(1, id1);
				ps.setDate(2, new java.sql.Date(record.m_stamp.getTime()));
				ps.setLong(3, record.m_userId);
				ps.setString(4, record.m_type.name());
				ps.executeUpdate();
				ps.close();
				for (RecordField rf : record.m_recordFields)
				{
					id2 = ConceptDBManager.maxNumber("audit_record_data", "id", conn) + 1;
					ps = conn.prepareStatement("insert into audit_record_data (id, record_id, field_name, old_value, new_value) values(?,?,?,?,?)");
					ps.setLong(1, id2);
					ps.setLong(2, id1);
					ps.setString(3, rf.m_fieldName);
					ps.setString(4, rf.m_oldValue);
					ps.setString(5, rf.m_newValue);
					ps.executeUpdate();
					ps.close();
				}
			}
		}
		finally
		{
			closeConnection(conn);
		}
	}

	/**
	 * Stores item under concept ic on a connection of its own, the way insertInfoItem does. It
	 * then writes both new ids back into the item and adds the item to the concept's list unless
	 * the list already holds it.
	 */
	public static void addItemToConcept(ConceptInfoItem item, ConceptData ic)
	throws Exception
{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement st = null;
			long newId = item.getInfoItem().getDb_id();
			if(newId==-1)
			{
					newId = ConceptDBManager.maxNumber("info_item", "id", connection) + 1;
					st = ConceptDBManager
						.insertMainItemData(item.getInfoItem(),connection, newId);
			}
			else
			{
				st = ConceptDBManager
				.updateMainItemData(item.getInfoItem(), connection);
			}
			
				long newId2 = ConceptDBManager.maxNumber("concept_item", "id", connection) + 1;
				st = connection
					.prepareStatement("insert into concept_item (id,concept,info_item_id,rela_id,main_item) values (?,?,?,?,?)");
				st.setLong(1, newId2);
				st.setString(2, ic.getUri());
				st.setLong(3, newId);
				st.setLong(4, item.getRelation2Concept().getId());
				st.setInt(5, item.getMainItem() == InfoItemType.mainItem ? 1
						: 0);
				st.executeUpdate();
				st.close();
				item.setState(RowState.unmodified);
				item.setDb_id_2(newId2);
				item.getInfoItem().setDb_id(newId);
			if(ic.getInfoItems().contains(item)==false)
				ic.getInfoItems().add(item);
		}
		finally
		{
			closeConnection(connection);
		}
}

	/**
	 * Inserts the info_item row under newId. A null path or repository id becomes an empty string,
	 * and mode maps to 0 for file mode and 1 otherwise. The statement returned has already been
	 * closed.
	 */
	public static PreparedStatement insertMainItemData(InfoItem item, Connection connection, long newId)
	throws Exception, SQLException
{
		PreparedStatement st;
		st = connection
			.prepareStatement("insert into info_item (id,url,name,tags,pathes,repository_id,type) values (?,?,?,?,?,?,?)");
		st.setLong(1, newId);
		st.setString(2, item.getUrl());
		st.setString(3, item.getResName());
		st.setString(4, item.getTags());
		st.setString(5, (item.getPath() == null ? "" : item.getPath()));
		st.setString(6, (item.getRepositoryId() == null ? "" : item.getRepositoryId()));
		st.setInt(7, item.getMode() == InfoItemEditorMode.fileMode ? 0 : 1);
		st.executeUpdate();
		st.close();
		return st;
	}

	/**
	 * Inserts or updates a single concept without linking it to any project. For a new concept,
	 * each of the user's groups first gets read-only visibility, each through addConceptVisibility
	 * on its own connection, before the concept row itself is written. Type and info item changes
	 * follow. No ownership row is written here.
	 */
	public static void saveConcept(ConceptData data, LiCartaUser user)
	throws Exception
{
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps = null;
			if (conceptExists(data.getUri(), conn) == false)
			{
				String[] nameArray = { "uri", "label", "alt_label",
					"description", "translations","public_visible" };
				ps = conn.prepareStatement("INSERT INTO learning_concept "
					+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?,?,?)");
				ps.setString(1, data.getUri());
				ps.setString(2, data.getLabel());
				ps.setString(3, data.getAltLabel());
				ps.setString(4, data.getDescription());
				ps.setString(5, data.getTranslations());
				ps.setInt(6, data.isVisible() ? 1 : 0);
				for(UserGroup ug : user.getGroups())
					addConceptVisibility(data.getUri(), ug.getGroupId(), true , false);
			}
			else
			{
				ps = conn
					.prepareStatement("UPDATE learning_concept SET label=?,alt_label=?,description=?,translations=?,public_visible=? "+
						" WHERE uri=?");
				ps.setString(1, data.getLabel());
				ps.setString(2, data.getAltLabel());
				ps.setString(3, data.getDescription());
				ps.setString(4, data.getTranslations());
				ps.setInt(5,data.isVisible() ? 1 : 0);
				ps.setString(6, data.getUri());
			}
			ps.executeUpdate();
			ps.close();
			// update concept type in the project
			updateConceptType(data, conn);
			
			// update Information items in the project
			updateInfoItems(data.getUri(),data.getInfoItems(), conn);
		}
		finally
		{
			closeConnection(conn);
		}
}

	/**
	 * Writes the stereotype id into type_id. data must have a stereotype, because getId on a null
	 * stereotype fails.
	 */
	public static void updateConceptType(ConceptData data, Connection conn) throws Exception
	{
		PreparedStatement st = null;
		
			st = conn.prepareStatement("update learning_concept set type_id = ? where uri = ?");
			st.setInt(1, data.getStereotype().getId());
			st.setString(2, data.getUri());
			st.executeUpdate();
			st.close();
	}

	/**
	 * Returns all saved layouts of the project, newest first. Each carries the user who saved it,
	 * read through the private getUserData overload on this connection; a user_id with no user row
	 * gives a null user.
	 */
	public static ArrayList<SavedLayoutData> loadProjectLayoutHistory(ConceptMap project)
		throws Exception
	{
		ArrayList<SavedLayoutData> layouts = new ArrayList<SavedLayoutData>();
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("select id,title,user_id,savedate from user_layout where project_id = ? order by savedate desc");
			ps.setLong(1, project.getId());
			ResultSet rs = ps.executeQuery();
			SavedLayoutData data;
			while (rs.next())
			{
				data = new SavedLayoutData();
				data.setId(rs.getInt(1));
				data.setTitle(rs.getString(2));
				data.setUser(getUserData(rs.getInt(3), connection));
				data.setDate(rs.getDate(4));
				layouts.add(data);
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return layouts;
	}

	/**
	 * Returns only the newest layout this user saved for the project, or null when there is none.
	 */
	public static SavedLayoutData loadLastProjectLayout4User(ConceptMap project, LiCartaUser user)
		throws Exception
	{
		SavedLayoutData data = null;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("select id,title,user_id,savedate from user_layout where project_id = ? and user_id = ? order by savedate desc");
			ps.setLong(1, project.getId());
			ps.setLong(2, user.getId());
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				data = new SavedLayoutData();
				data.setId(rs.getInt(1));
				data.setTitle(rs.getString(2));
				data.setUser(getUserData(rs.getInt(3), connection));
				data.setDate(rs.getDate(4));
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return data;
	}

	/**
	 * Returns the newest layout of the project saved by any user, or null when the project has
	 * none.
	 */
	public static SavedLayoutData loadLastProjectLayout(ConceptMap project) throws Exception
	{
		SavedLayoutData data = null;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("select id,title,user_id,savedate from user_layout where project_id = ? order by savedate desc");
			ps.setLong(1, project.getId());
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				data = new SavedLayoutData();
				data.setId(rs.getInt(1));
				data.setTitle(rs.getString(2));
				data.setUser(getUserData(rs.getInt(3), connection));
				data.setDate(rs.getDate(4));
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return data;
	}

	/**
	 * Returns position, angle and scale of every concept in the saved layout with this id.
	 * Coordinates are read as int, angle and scale as float.
	 */
	public static ArrayList<VertexLocation> loadVerticesLocations(int id)
		throws Exception
	{
		ArrayList<VertexLocation> layouts = new ArrayList<VertexLocation>();
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("select concept_uri, coord_x, coord_y, angle, scale from layout_vertex where layout_id = ?");
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			VertexLocation data;
			while (rs.next())
			{
				data = new VertexLocation();
				data.m_uri = rs.getString(1);
				data.m_x = rs.getInt(2);
				data.m_y = rs.getInt(3);
				data.m_angle = rs.getFloat(4);
				data.m_scale = rs.getFloat(5);
				layouts.add(data);
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return layouts;
	}

	/**
	 * Deletes the layout's vertex rows first and then the layout row itself, both on the same
	 * connection.
	 */
	public static void removeLayout(int id)
	throws Exception
{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement st = connection
				.prepareStatement("delete from layout_vertex where layout_id = ?");
			st.setLong(1, id);
			st.executeUpdate();
			st.close();

			st = connection
				.prepareStatement("delete from user_layout where id = ?");
			st.setLong(1, id);
			st.executeUpdate();
			st.close();

		}
		finally
		{
			closeConnection(connection);
		}
}
	
	/**
	 * Loads every project type, ordered by title. For each type it then loads the relation types
	 * allowed in it with their importance, recorded three ways: in the edge type set, by
	 * importance, and by edge type.
	 */
	public static TreeSet<CMType> loadProjectTypes()
	throws Exception
{
		TreeSet<CMType> result = new TreeSet<CMType>();
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			// Load types
			Statement st = connection.createStatement();
			ResultSet rs = st
				.executeQuery("select id, title from project_type order by title");
			CMType pti;
			while (rs.next())
			{
				pti = new CMType();
				pti.setId(rs.getInt(1));
				pti.setLabel(rs.getString(2));
				result.add(pti);
			}
			rs.close();
			st.close();
			// for all project types load the c2c types
			PreparedStatement ps;
			// One prepared statement is rebound and run again for each type.
			ps = connection
				.prepareStatement("select rela_id, importance from project_type_rela_type where project_type_id = ?");
			for (CMType type : result)
			{
				ps.setInt(1, type.getId());
				rs = ps.executeQuery();
				while (rs.next())
				{
					int id = rs.getInt(1);
					int importance = rs.getInt(2);
					EdgeType etype =
						EdgeTypeFactory.getInstance().getById(id);
					type.getEdgeTypeSet().add(etype);
					type.getImpEdgeTypeMap().put(importance, etype);
					type.getEtypeImpMap().put(etype, importance);
				}
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}

		return result;
	}

	/**
	 * Returns the relation types actually used by the project's edges, resolved through
	 * EdgeTypeFactory and kept in EdgeType's natural order.
	 */
	public static SortedSet<EdgeType> loadProjectEdgeTypes(ConceptMap op)
	throws Exception
{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		TreeSet<EdgeType> sortedSet = new TreeSet<EdgeType>();
		try
		{
			PreparedStatement ps =
				connection
					.prepareStatement("select distinct rela_id from c2crelation where project_id = ?");

			ps.setLong(1, op.getId());
			ResultSet rs = ps.executeQuery();
			EdgeType edgeType;
			while (rs.next())
			{
				edgeType =
					EdgeTypeFactory.getInstance().getById(
						rs.getInt(1));
				sortedSet.add(edgeType);
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return sortedSet;
	}
	

	////////////////////////////////////// Methods for User Management System
	public static int addGroup(String groupName, String description, int userId) throws Exception
	{
		// Creates a group owned by userId with id max+1 and returns that id, or 0 when the insert
		// fails. Failures are logged, not thrown.
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		int id = 0;
		try
		{
			id = ConceptDBManager.maxNumber("lecoont_user_groups", "id", connection) + 1;
			String[] nameArray = { "id", "name", "description", "owner" };
			PreparedStatement ps =
				connection.prepareStatement("INSERT INTO lecoont_user_groups "
					+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?)");
			ps.setInt(1, id);
			ps.setString(2, groupName);
			ps.setString(3, description);
			ps.setInt(4, userId);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? id : 0;
	}
	
	/**
	 * Removes the group's memberships first when it has any, and deletes the group only if that
	 * removal reported deleted rows. Returns true when the group row was deleted. Errors are
	 * logged and give false.
	 */
	public static boolean deleteGroup(int groupId) throws Exception
	{
			int result = 0;
			Connection connection = DBConnectionProxy.getInstance().getConnection();
			try
			{
				PreparedStatement ps1 = connection.prepareStatement("SELECT * FROM lecoont_user2group WHERE groupId= ?");
				ps1.setInt(1, groupId);
				ResultSet rs = ps1.executeQuery();
				boolean assUserExist = rs.next();
				if (assUserExist)
				{
					// removeGroupAssoc runs on its own connection and returns true when it deleted
					// at least one membership.
					if (removeGroupAssoc(groupId))
					{
						PreparedStatement ps = connection.prepareStatement("DELETE FROM lecoont_user_groups WHERE id=?");
						ps.setInt(1, groupId);
						result = ps.executeUpdate();
						ps.close();
					}
					
				}
				else
				{
					PreparedStatement ps = connection.prepareStatement("DELETE FROM lecoont_user_groups WHERE id=?");
					ps.setInt(1, groupId);
					result = ps.executeUpdate();
					ps.close();
				}
			}
			catch (Exception e)
			{
				ErrorHandlerFactory.getErrorHandler().error_log(e);
			}
			finally
			{
				closeConnection(connection);
			}
			return result > 0? true : false;
	}
	
	
	
	/**
	 * Returns every group with id, name, description and owner, read by column positions 1 to 4.
	 * Each owner comes from getGroupOwnerData on this connection.
	 */
	public static ArrayList<UserGroup> getAllGroupsForIndexing() throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		UserGroup group;
		
		ArrayList<UserGroup> groups = new ArrayList<UserGroup>();
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM lecoont_user_groups");
			ResultSet rs = ps.executeQuery();
			
			while (rs.next())
			{
				group = new UserGroup();
				int groupId = rs.getInt(1);
				group.setGroupId(groupId);
				group.setName(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setOwner(getGroupOwnerData(rs.getInt(4), connection));
				groups.add(group);
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return groups;
	}
	
	/**
	 * Returns the ids of the groups the user is a member of or owns, read from column 1 as
	 * strings. The statement comes from the caller and is left open for reuse.
	 */
	private static String[] getAllUserGroupsIds(long userId, PreparedStatement ps) throws Exception
	{
		String groupId;
		ArrayList<String> groupIds = new ArrayList<String>();
		ps.setLong(1, userId);
		ps.setLong(2, userId);
		ResultSet rs = ps.executeQuery();
		
		while (rs.next())
		{
			groupId = rs.getString(1);
			groupIds.add(groupId);
		}
		rs.close();
		return groupIds.toArray(new String[0]);
	}
	
	/**
	 * Runs the same query as getAllUserGroupsIds but builds full UserGroup objects, taking owners
	 * from DataCenter instead of a database lookup.
	 */
	private static ArrayList<UserGroup> getAllUserGroups(long userId, PreparedStatement ps, 
			Connection connection) throws Exception
	{
		UserGroup group;
		ArrayList<UserGroup> groups = new ArrayList<UserGroup>();
		ps.setLong(1, userId);
		ps.setLong(2, userId);
		ResultSet rs = ps.executeQuery();
		
		while (rs.next())
		{
			group = new UserGroup();
			int groupId = rs.getInt(1);
			group.setGroupId(groupId);
			group.setName(rs.getString(2));
			group.setDescription(rs.getString(3));
			group.setOwner(DataCenter.getLecoontUser(rs.getInt(4)));
			groups.add(group);
		}
		rs.close();
		return groups;
	}
	
	/**
	 * Returns only the groups the user owns, each with its members.
	 */
	public static ArrayList<UserGroup> getAllGroups(long userId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		UserGroup group;
		ArrayList<UserGroup> groups = new ArrayList<UserGroup>();
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM lecoont_user_groups WHERE owner = ?");
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				group = new UserGroup();
				int groupId = rs.getInt(1);
				group.setGroupId(groupId);
				group.setName(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setOwner(getGroupOwnerData(rs.getInt(4), connection));
				group.setUsers(getAllUser2Group(groupId, connection));
				groups.add(group);
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return groups;
	}
	
	
	/**
	 * Returns null when no group has this id. The caller's connection stays open.
	 */
	public static UserGroup getUserGroup(int groupId, Connection connection) throws Exception
	{
		UserGroup group = null;
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM lecoont_user_groups where id =?");
		ps.setInt(1, groupId);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			group = new UserGroup();
			group.setGroupId(groupId);
			group.setName(rs.getString(2));
			group.setDescription(rs.getString(3));
			group.setOwner(getGroupOwnerData(rs.getInt(4), connection));
			group.setUsers(getAllUser2Group(groupId, connection));
		}
		rs.close();
		ps.close();
		return group;
	}
	
	/**
	 * Does what the two-argument overload does, on a pooled connection that is closed afterwards.
	 */
	public static UserGroup getUserGroup(int groupId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		UserGroup group = null;
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM lecoont_user_groups where id =?");
			ps.setInt(1, groupId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				group = new UserGroup();
				group.setGroupId(groupId);
				group.setName(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setOwner(getGroupOwnerData(rs.getInt(4), connection));
				group.setUsers(getAllUser2Group(groupId, connection));
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return group;
	}
	
	/**
	 * Returns the group's members as users. A membership whose userId has no user row puts a null
	 * into the array.
	 */
	public static LiCartaUser[] getAllUser2Group(int groupId, Connection connection) throws Exception
	{
		ArrayList<LiCartaUser> usersList = new ArrayList<LiCartaUser>();
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM lecoont_user2group WHERE groupId = ?");
		ps.setInt(1, groupId);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			usersList.add(getUserData(rs.getInt("userId"), connection));
		}
		rs.close();
		ps.close();
		return usersList.toArray(new LiCartaUser[0]);
	}
	
	/**
	 * Does what the two-argument overload does, on a pooled connection that is closed afterwards.
	 */
	public static LiCartaUser[] getAllUser2Group(int groupId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		ArrayList<LiCartaUser> usersList = new ArrayList<LiCartaUser>();
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM lecoont_user2group WHERE groupId = ?");
			ps.setInt(1, groupId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				usersList.add(getUserData(rs.getInt("userId"), connection));
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return usersList.toArray(new LiCartaUser[0]);
	}
	/**
	 * Returns every user, with id, login and email read by column positions 1 to 3, and with the
	 * ids of the groups each one belongs to or owns. One group statement is reused for all users.
	 */
	public static ArrayList<LiCartaUser> getAllUsersForIndexing() throws Exception
	{
		ArrayList<LiCartaUser> usersList = new ArrayList<LiCartaUser>();
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		LiCartaUser user;
		try
		{
			PreparedStatement psUG = connection.prepareStatement("SELECT * FROM lecoont_user_groups WHERE id in (SELECT groupId FROM lecoont_user2group where userId = ?) or owner = ?");
			PreparedStatement ps = connection.prepareStatement("Select * from lecoont_user");
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				user = new LiCartaUser();
				user.setId(rs.getLong(1));
				user.setLogin(rs.getString(2));
				user.setEmail(rs.getString(3));
				user.setLdapLogin(false);
				user.setGroupIds(getAllUserGroupsIds(rs.getLong(1), psUG));
				usersList.add(user);
			}
			rs.close();
			ps.close();
			psUG.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return usersList;
	}

	/**
	 * Renames the group and changes its description. Returns true when a row changed; errors are
	 * logged and give false.
	 */
	public static boolean updateGroup(int groupId, String groupName, String groupDescription) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			PreparedStatement ps = connection.prepareStatement("UPDATE lecoont_user_groups SET name=?,description=? WHERE id=?");
			ps.setString(1, groupName);
			ps.setString(2, groupDescription);
			ps.setInt(3, groupId);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}

	
	/**
	 * Adds one membership row on a connection of its own. A failure is logged and gives false.
	 */
	public static boolean addUser2Group(long userId, int groupId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			String[] nameArray = { "userId", "groupId" };
			PreparedStatement ps =
				connection.prepareStatement("INSERT INTO lecoont_user2group "
					+ CommandSet.getList(nameArray, "") + " VALUES (?,?)");
			ps.setLong(1, userId);
			ps.setInt(2, groupId);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	/**
	 * Returns the ids of the groups the user is a member of, from lecoont_user2group only, so
	 * groups the user merely owns are not included. On an error, the ids read so far are returned.
	 */
	public static ArrayList<Integer> getUser2Group(long userId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		ArrayList<Integer> groupIdList = new ArrayList<Integer>();
		try
		{
			PreparedStatement ps =
					connection
						.prepareStatement("Select * from lecoont_user2group where userId = ?");
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				groupIdList.add(rs.getInt("groupId"));
			}
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return groupIdList;
		}
		finally
		{
			closeConnection(connection);
		}
		return groupIdList;
	}
	
	/**
	 * Removes one membership. Returns true when a row was deleted; errors are logged and give
	 * false.
	 */
	public static boolean removeUserFromGroup(int userId, int groupId) throws Exception
	{
		int result = 0;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps = connection.prepareStatement("DELETE FROM lecoont_user2group WHERE userId= ? AND " + "groupId= ?");
			ps.setInt(1, userId);
			ps.setInt(2, groupId);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	/**
	 * Removes the listed users from the group in a single statement. Returns true when any
	 * membership was deleted.
	 */
	public static boolean unAssociateUsers(String userIds, int groupId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			// one placeholder per comma separated user id
			String[] userIdArray = userIds.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < userIdArray.length; i++)
			{
				placeholders.append(i == 0 ? "?" : ",?");
			}
			String query = "DELETE FROM lecoont_user2group WHERE groupId= ? and userId in (" + placeholders + ")";
			PreparedStatement ps = connection.prepareStatement(query);
			ps.setInt(1, groupId);
			// Example: userIds "3, 7" splits into "3" and " 7". groupId goes to parameter 1, and
			// the trimmed ids 3 and 7 go to parameters 2 and 3. A non-numeric id throws and is
			// logged, and nothing is deleted.
			for (int i = 0; i < userIdArray.length; i++)
			{
				ps.setLong(i + 2, Long.parseLong(userIdArray[i].trim()));
			}
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	/**
	 * Replaces the group's memberships with the listed users. The new rows are inserted in one
	 * multi-row statement after removeGroupAssoc, on a separate connection, has removed all old
	 * memberships.
	 */
	public static boolean associateUsers(String userIds, int groupId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			int count = 0;
			String[] userIdArray = userIds.split(",");
			String query = "INSERT INTO lecoont_user2group(groupId,userId) VALUES";
			for (int i = 0; i < userIdArray.length; i++)
			{
				// Example: for "3,7" the loop appends "(?, ?)," and then "(?, ?)". count follows
				// the index, so only the last pair gets no comma.
				query += "(?, ?)"+ (count < (userIdArray.length-1)?",":"");
				count++;
			}
			PreparedStatement ps = connection.prepareStatement(query);
			for (int i = 0; i < userIdArray.length; i++)
			{
				// Pair i uses parameter 2i+1 for the group and 2i+2 for the user, so "3,7" binds
				// group, 3, group, 7. A non-numeric id throws here, before removeGroupAssoc is
				// reached.
				ps.setInt(2 * i + 1, groupId);
				ps.setLong(2 * i + 2, Long.parseLong(userIdArray[i].trim()));
			}
			// the old members go only once the new list is read
			removeGroupAssoc(groupId);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	/**
	 * Deletes all memberships of the group on a connection of its own. Returns false both when the
	 * group had no members and when an error was logged.
	 */
	public static boolean removeGroupAssoc(int groupId) throws Exception
	{
		int result = 0;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			PreparedStatement ps = connection.prepareStatement("DELETE FROM lecoont_user2group WHERE groupId= ?");
			ps.setInt(1, groupId);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	/**
	 * Returns one visibility entry for each group the user belongs to. A group with no
	 * project_visibility row gets an entry with no read or write. Example: a user in groups 1 and
	 * 5, where only group 1 has a row, gets group 1's stored flags and a group 5 entry with read
	 * and write false.
	 */
	public static CMVisibility[] getProjectVisibility(int projectId, long userId) throws Exception
	{
		ArrayList<Integer> userGroupIds = getUser2Group(userId);
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		ArrayList<CMVisibility> visList = new ArrayList<CMVisibility>();
		try
		{
			for (Integer groupId : userGroupIds)
			{
				PreparedStatement ps = connection.prepareStatement("SELECT * FROM project_visibility WHERE groupId = ? and project_id =?");
				ps.setInt(1, groupId);
				ps.setInt(2, projectId);
				ResultSet rs = ps.executeQuery();
				if (rs.next())
				{
					do
					{
						CMVisibility prjvis = new CMVisibility();
						// Columns are read by position as project_id, groupId, pread and pwrite,
						// the order the inserts in this class use.
						prjvis.setProjectId(rs.getString(1));
						prjvis.setGroupId(rs.getInt(2));
						prjvis.setRead(rs.getBoolean(3));
						prjvis.setWrite(rs.getBoolean(4));
						visList.add(prjvis);
					} while (rs.next());
				}
				else 
				{
						CMVisibility prjvis = new CMVisibility();
						prjvis.setProjectId(Integer.toString(projectId));
						prjvis.setGroupId(groupId);
						prjvis.setRead(false);
						prjvis.setWrite(false);
						visList.add(prjvis);
				}
				rs.close();
				ps.close();
			}
		}
		finally
		{
			closeConnection(connection);
		}
		return visList.toArray(new CMVisibility[0]);
	}
	
	/**
	 * Reads all visibility rows of the project with the caller's prepared statement, whose only
	 * parameter must be project_id. The statement and the connection stay open so they can be
	 * reused.
	 */
	public static CMVisibility[] getProjectVisibility(long projectId, PreparedStatement ps, Connection connection) throws Exception
	{
		ArrayList<CMVisibility> visList = new ArrayList<CMVisibility>();
		CMVisibility prjvis = null;
		ps.setLong(1, projectId);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			prjvis = new CMVisibility();
			prjvis.setProjectId(rs.getString(1));
			prjvis.setGroupId(rs.getInt(2));
			prjvis.setRead(rs.getBoolean(3));
			prjvis.setWrite(rs.getBoolean(4));
			visList.add(prjvis);
		}
		rs.close();
		return visList.toArray(new CMVisibility[0]);
	}

	/**
	 * Writes one visibility row per group in the map. When the project already has any rows, the
	 * rows of the groups in the map are deleted first, and rows of other groups are kept. The
	 * return value reflects only the last insert.
	 */
	public static boolean insertProjectVisibility(int projectId, HashMap<Integer, CMVisibility> visibilityList) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		Set<Integer> groupIds = visibilityList.keySet();
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM project_visibility WHERE project_id =?");
		ps.setInt(1, projectId);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			ps.close();
			rs.close();
			Integer[] groupIdList = groupIds.toArray(new Integer[0]);
			deleteProjectVisibility(projectId, groupIdList, connection);
		}
		try
		{
			for (Integer groupId : groupIds)
			{
				CMVisibility prjvis = visibilityList.get(groupId);
				String[] nameArray = { "project_id", "groupId", "pread", "pwrite" };
				ps =
					connection.prepareStatement("INSERT INTO project_visibility "
							+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?)");
				ps.setLong(1, projectId);
				ps.setLong(2, groupId);
				ps.setInt(3, prjvis.isRead()?1:0);
				ps.setInt(4, prjvis.isWrite()?1:0);
				result = ps.executeUpdate();
				ps.close();
			}
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0 ? true : false;
	}
	
	/**
	 * Deletes the project's row for each listed group. An error is logged, not thrown, and stops
	 * the remaining deletes.
	 */
	public static void deleteProjectVisibility(int projectId, Integer[] groupIdList, Connection connection) throws Exception
	{
		int result = 0;
		try
		{
			for (Integer groupId : groupIdList)
			{
				PreparedStatement ps = connection.prepareStatement("DELETE FROM project_visibility WHERE project_id= ?  and groupId = ?");
				ps.setInt(1, projectId);
				ps.setInt(2, groupId);
				result = ps.executeUpdate();
				ps.close();
			}
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
	}

	/**
	 * Records userId as active owner of the project from today, with no end date, on a connection
	 * of its own.
	 */
	public static boolean addProjectOwnership(long projectId, long userId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			String[] nameArray = { "project_id", "owner", "start_date", "end_date", "active" };
			PreparedStatement ps = connection.prepareStatement("INSERT INTO project_ownership " + CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?,?)");
			ps.setLong(1, projectId);
			ps.setLong(2, userId);
			ps.setDate(3, new java.sql.Date(new Date().getTime()));
			ps.setDate(4, null);
			ps.setInt(5, 1);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0 ? true : false;
	}

	/**
	 * Inserts the same row as the other overload, on the caller's connection, but its finally
	 * block closes that connection. Callers must not use the connection afterwards.
	 */
	public static boolean addProjectOwnership(long projectId, long userId,Connection connection) throws Exception
	{
		int result = 0;
		try
		{
			String[] nameArray = { "project_id", "owner", "start_date", "end_date", "active" };
				PreparedStatement ps = connection.prepareStatement("INSERT INTO project_ownership "+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?,?)");
				ps.setLong(1, projectId);
				ps.setLong(2, userId);
				ps.setDate(3, new java.sql.Date(new Date().getTime()));
				ps.setDate(4, null);
				ps.setInt(5, 1);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0 ? true : false;
	}
	
	/**
	 * Ends ownerId's ownership of the project with today's date and active 0, then adds newUserId
	 * as active owner. The result reflects only the update count.
	 */
	public static boolean alterProjectOwnership(long projectId, long ownerId, long newUserId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			PreparedStatement ps = connection
				.prepareStatement("UPDATE project_ownership SET end_date=?, active=? WHERE project_id=? and owner=?");
			ps.setDate(1, new java.sql.Date(new Date().getTime()));
			ps.setInt(2, 0);
			ps.setLong(3, projectId);
			ps.setLong(4, ownerId);
			result = ps.executeUpdate();
			ps.close();
			// This overload closes the connection it is given, so it must stay the last use of
			// connection here. The finally block below then finds the connection closed.
			addProjectOwnership(projectId, newUserId,connection);
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}

	/**
	 * Returns this user's ownership row of the project, active or ended, or null when there is
	 * none. If several rows match, the last one read wins.
	 */
	public static CMOwnership getProjectOwnership(int projectId, long userId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		CMOwnership prjOwner = null;
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM project_ownership WHERE project_id = ? and owner =?");
			ps.setInt(1, projectId);
			ps.setLong(2, userId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				prjOwner = new CMOwnership();
				prjOwner.setProjectId(rs.getString(1));
				prjOwner.setOwner(DataCenter.getLecoontUser(rs.getInt(2)));
				prjOwner.setStartDate(rs.getDate(3));
				prjOwner.setEndDate(rs.getDate(4));
			}
			rs.close();
			ps.close();
		}
		
		finally
		{
			closeConnection(connection);
		}
		return prjOwner;
	}
	
	/**
	 * Reads all ownership rows of the project, active or ended, and returns the last one the
	 * database delivers, since the query has no order. Returns null when there is none.
	 */
	public static CMOwnership getProjectOwnership(long projectId, Connection connection) throws Exception
	{
		CMOwnership prjOwner = null;
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM project_ownership WHERE project_id = ?");
		ps.setLong(1, projectId);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			prjOwner = new CMOwnership();
			prjOwner.setProjectId(rs.getString(1));
			prjOwner.setOwner(DataCenter.getLecoontUser(rs.getLong(2)));
			prjOwner.setStartDate(rs.getDate(3));
			prjOwner.setEndDate(rs.getDate(4));
		}
		rs.close();
		ps.close();
		return prjOwner;
	}
	
	/**
	 * read and write are stored as given; the other methods of this class write 1 or 0.
	 */
	public static boolean addProjectVisibility(int projectId, int groupId, int read, int write) throws Exception
	{
		int result = 0;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			String[] nameArray = { "project_id", "groupId", "pread", "pwrite" };
			PreparedStatement ps = connection
				.prepareStatement("INSERT INTO project_visibility "
						+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?)");
			ps.setInt(1, projectId);
			ps.setInt(2, groupId);
			ps.setInt(3, read);
			ps.setInt(4, write);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	///////////////////////////////////////////////Concept Ownership and Visibility
	private static boolean addConceptVisibility(String uri, int groupId, boolean read, boolean write, Connection connection) throws Exception
	{
		// Inserts one concept visibility row on the caller's connection, which stays open. The
		// booleans are stored as 1 or 0, and errors are logged and give false.
		int result = 0;
		try
		{
			String[] nameArray = { "concept", "groupId", "cread", "cwrite" };
			PreparedStatement ps = connection
				.prepareStatement("INSERT INTO concept_visibility "
					+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?)");
			ps.setString(1, uri);
			ps.setInt(2, groupId);
			ps.setInt(3, read?1:0);
			ps.setInt(4, write?1:0);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		
		return result > 0? true : false;
	}
	
	/**
	 * Inserts the same row as the private overload, on a pooled connection that is closed
	 * afterwards.
	 */
	public static boolean addConceptVisibility(String uri, int groupId, boolean read, boolean write) throws Exception
	{
		int result = 0;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			String[] nameArray = { "concept", "groupId", "cread", "cwrite" };
			PreparedStatement ps = connection
				.prepareStatement("INSERT INTO concept_visibility "
					+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?)");
			ps.setString(1, uri);
			ps.setInt(2, groupId);
			ps.setInt(3, read?1:0);
			ps.setInt(4, write?1:0);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}
	
	/**
	 * Writes one concept visibility row per group in the map. When the concept already has rows,
	 * the rows of the groups in the map are deleted first, and rows of other groups are kept. The
	 * return value reflects only the last insert.
	 */
	public static boolean insertMultiConceptVisibility(String uri, HashMap<Integer, ConceptVisibility> visibilityList) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		Set<Integer> groupIds = visibilityList.keySet();
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_visibility WHERE concept =?");
		ps.setString(1, uri);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			ps.close();
			rs.close();
			Integer[] groupIdList = groupIds.toArray(new Integer[0]);
			deleteConceptVisibility(uri, groupIdList, connection);
		}
		try
		{
			for (Integer groupId : groupIds)
			{
				ConceptVisibility prjvis = visibilityList.get(groupId);
				String[] nameArray = { "concept", "groupId", "cread", "cwrite" };
				ps =
					connection.prepareStatement("INSERT INTO concept_visibility "
							+ CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?)");
				ps.setString(1, uri);
				ps.setLong(2, groupId);
				ps.setInt(3, prjvis.isRead()?1:0);
				ps.setInt(4, prjvis.isWrite()?1:0);
				result = ps.executeUpdate();
				ps.close();
			}
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0 ? true : false;
	}

	/**
	 * Deletes the concept's row for each listed group. An error is logged, not thrown, and stops
	 * the remaining deletes.
	 */
	public static void deleteConceptVisibility(String URI, Integer[] groupIdList, Connection connection) throws Exception
	{
		int result = 0;
		try
		{
			for (Integer groupId : groupIdList)
			{
				PreparedStatement ps = connection.prepareStatement("DELETE FROM concept_visibility WHERE concept= ?  and groupId = ?");
				ps.setString(1, URI);
				ps.setInt(2, groupId);
				result = ps.executeUpdate();
				ps.close();
			}
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
	}
	
	/**
	 * Returns all visibility rows of the concept, read by position as concept, groupId, cread and
	 * cwrite, on the caller's connection.
	 */
	public static ConceptVisibility[] getConceptVisibility(String uri, Connection connection) throws Exception
	{
		ArrayList<ConceptVisibility> visList = new ArrayList<ConceptVisibility>();
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_visibility WHERE concept =?");
		ps.setString(1, uri);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			ConceptVisibility cvis = new ConceptVisibility();
			cvis.setConcept(rs.getString(1));
			cvis.setGroupId(rs.getInt(2));
			cvis.setRead(rs.getBoolean(3));
			cvis.setWrite(rs.getBoolean(4));
			visList.add(cvis);
		} 
		rs.close();
		ps.close();
		return visList.toArray(new ConceptVisibility[0]);
	}
	
	/**
	 * Does what the connection overload does, on a pooled connection that is closed afterwards.
	 */
	public static ConceptVisibility[] getConceptVisibility(String uri) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		ArrayList<ConceptVisibility> visList = new ArrayList<ConceptVisibility>();
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_visibility WHERE concept =?");
			ps.setString(1, uri);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				ConceptVisibility cvis = new ConceptVisibility();
				cvis.setConcept(rs.getString(1));
				cvis.setGroupId(rs.getInt(2));
				cvis.setRead(rs.getBoolean(3));
				cvis.setWrite(rs.getBoolean(4));
				visList.add(cvis);
			} 
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return visList.toArray(new ConceptVisibility[0]);
	}

	/**
	 * Returns the concept's own visibility rows when it has any. Otherwise returns one entry per
	 * group of the project, with no read or write.
	 */
	public static ConceptVisibility[] getConceptVisibility(String uri, Long projectId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		ArrayList<ConceptVisibility> visList = new ArrayList<ConceptVisibility>();
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_visibility WHERE concept =?");
			ps.setString(1, uri);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				do
				{
					ConceptVisibility cvis = new ConceptVisibility();
					cvis.setConcept(rs.getString(1));
					cvis.setGroupId(rs.getInt(2));
					cvis.setRead(rs.getBoolean(3));
					cvis.setWrite(rs.getBoolean(4));
					visList.add(cvis);
				} while (rs.next());
			}
			else
			{
				// Example: a concept with no rows in a project shared with groups 2 and 4 gets two
				// entries, for groups 2 and 4, each with read and write false.
				ps = connection.prepareStatement("SELECT * FROM project_visibility WHERE project_id = ?");
				ps.setLong(1, projectId);
				rs = ps.executeQuery();
				while (rs.next())
				{
					ConceptVisibility cvis = new ConceptVisibility();
					cvis.setConcept(uri);
					cvis.setGroupId(rs.getInt(2));
					cvis.setRead(false);
					cvis.setWrite(false);
					visList.add(cvis);
				}
			}
			rs.close();
			ps.close();
		}
		finally
		{
			closeConnection(connection);
		}
		return visList.toArray(new ConceptVisibility[0]);
	}	
	
	/**
	 * Records userId as active owner of the concept from today on the caller's connection, which
	 * stays open. Errors are logged and give false.
	 */
	private static boolean addConceptOwnership(String uri, long userId, Connection connection) throws Exception
	{
		int result = 0;
		try
		{
			String[] nameArray = { "concept", "owner", "start_date", "end_date", "active" };
			PreparedStatement ps = connection.prepareStatement("INSERT INTO concept_ownership " + CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?,?)");
			ps.setString(1, uri);
			ps.setLong(2, userId);
			ps.setDate(3, new java.sql.Date(new Date().getTime()));
			ps.setDate(4, null);
			ps.setInt(5, 1);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		return result > 0 ? true : false;
	}
	
	/**
	 * Ends ownerId's ownership of the concept with today's date and active 0, then adds newUserId
	 * as active owner on the same connection. The result reflects only the update count.
	 */
	public static boolean alterConceptOwnership(String uri, long ownerId, long newUserId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		int result = 0;
		try
		{
			PreparedStatement ps = 
				connection.prepareStatement("UPDATE concept_ownership SET end_date=?, active=? WHERE concept=? and owner=?");
			ps.setDate(1, new java.sql.Date(new Date().getTime()));
			ps.setInt(2, 0);
			ps.setString(3, uri);
			ps.setLong(4, ownerId);
			result = ps.executeUpdate();
			ps.close();
			addConceptOwnership(uri, newUserId, connection);
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0? true : false;
	}

	/**
	 * Inserts the same ownership row as the private overload, on a pooled connection that is
	 * closed afterwards.
	 */
	public static boolean addConceptOwnership(String uri, long userId) throws Exception
	{
		int result = 0;
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		try
		{
			String[] nameArray = { "concept", "owner", "start_date", "end_date", "active" };
			PreparedStatement ps = connection.prepareStatement("INSERT INTO concept_ownership " + CommandSet.getList(nameArray, "") + " VALUES (?,?,?,?,?)");
			ps.setString(1, uri);
			ps.setLong(2, userId);
			ps.setDate(3, new java.sql.Date(new Date().getTime()));
			ps.setDate(4, null);
			ps.setInt(5, 1);
			result = ps.executeUpdate();
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return result > 0 ? true : false;
	}
	
	/**
	 * Returns the active ownership of the concept by this user, or null. Errors are logged and
	 * also give null.
	 */
	public static ConceptOwnership getConceptOwnership(String uri, Long userId) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		ConceptOwnership cowner = null;
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_ownership WHERE concept = ? and owner = ? and active = 1");
			ps.setString(1, uri);
			ps.setLong(2, userId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				cowner = new ConceptOwnership();
				cowner.setConcept(rs.getString(1));
				cowner.setOwner(DataCenter.getLecoontUser(rs.getInt(2)));
				cowner.setStartDate(rs.getDate(3));
				cowner.setEndDate(rs.getDate(4));
				cowner.setActive(rs.getBoolean(5));
			}
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return cowner;
	}
	
	/**
	 * Parses column 2 of the last active ownership row read as an int, so "17" gives 17. With no
	 * active row, or after a logged error, ownerId keeps its initial value and -1 is returned.
	 */
	public static int getConceptOwnerId(String uri, Connection connection) throws Exception
	{
		String ownerId = "";
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_ownership WHERE concept = ? and active = 1");
			ps.setString(1, uri);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				ownerId = rs.getString(2);
			}
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		return ownerId != ""? Integer.parseInt(ownerId) : -1;
	}


	/**
	 * Does what the connection overload does, on a pooled connection that is closed afterwards.
	 */
	public static int getConceptOwnerId(String uri) throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		String ownerId = "";
		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM concept_ownership WHERE concept = ? and active = 1");
			ps.setString(1, uri);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				ownerId = rs.getString(2);
			}
			ps.close();
		}
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			closeConnection(connection);
		}
		return ownerId != ""? Integer.parseInt(ownerId) : -1;
	}
 
	/**
	 * Stores the concept's native uri and source id; loadVertexData later uses source_id to attach
	 * the external source. Errors are logged, not thrown.
	 */
	public static void updateNativUri(String lecoontUri, String nativUri, int sourceID)
		throws Exception
	{
		Connection connection = DBConnectionProxy.getInstance().getConnection();
		PreparedStatement ps = null;
		try
		{
			// Save the uri into the database 
			// concept table
			ps = connection
				.prepareStatement("UPDATE learning_concept  SET native_uri = ?, "+
						"source_ID = ?  " +
						"WHERE uri = ?");
	
			
			ps.setString(1,nativUri);
			ps.setInt(2,sourceID);
			ps.setString(3, lecoontUri);
			
			ps.executeUpdate();
		} 
		catch (Exception e)
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally 
		{
			if(ps!=null)
				ps.close();
			closeConnection(connection);
		}
		
	}
}
