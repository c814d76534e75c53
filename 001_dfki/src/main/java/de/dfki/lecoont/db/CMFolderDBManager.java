package de.dfki.lecoont.db;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.model.CMFolder;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CMFolderDBManager {

	/**
	 * Change the 'parent_folder' attribute of a cm. If -1 then set it to null
	 * 
	 * @param cmFolderID
	 * @param oldParentFolder
	 * @param newParentFolder
	 * @return
	 * @throws Exception
	 */
	public static boolean moveCMFolder(int cmFolderID, int oldParentFolder,
			int newParentFolder) throws Exception {

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();
		PreparedStatement ps = null;

		try {

			if (newParentFolder != -1) {
				ps = connection
						.prepareStatement("update concept_map_folder set parent_folder = ? where id = ?");
				ps.setInt(1, newParentFolder);
				ps.setInt(2, cmFolderID);
			} else {
				// set the parent to null (root)
				ps = connection
						.prepareStatement("update concept_map_folder set parent_folder = null where id = ?");
				ps.setInt(1, cmFolderID);
			}

			ps.executeUpdate();

		} catch (Exception e) {
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return false;
		} finally {
			ps.close();
			connection.close();
		}

		return true;

	}

	public static CMFolder createCMFolder(int parentFolder, String conceptUri)
			throws Exception {
		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();
		PreparedStatement ps = null;
		CMFolder cmf = null;

		try {

			int nextID = ConceptDBManager.maxNumber("concept_map_folder", "id",
					connection) + 1;

			if (parentFolder != -1) {
				ps = connection
						.prepareStatement("insert into concept_map_folder (id, concept_uri, parent_folder) values (?,?,?)");
				ps.setInt(1, nextID);
				ps.setString(2, conceptUri);
				ps.setInt(3, parentFolder);
			} else {
				ps = connection
						.prepareStatement("insert into concept_map_folder (id, concept_uri) values (?,?)");
				ps.setInt(1, nextID);
				ps.setString(2, conceptUri);
			}

			// fill the new cmFolder with the inserted values
			cmf = new CMFolder();
			cmf.setId(nextID);
			cmf.setConceptUri(conceptUri);
			cmf.setParentFolderID(parentFolder);

			// get the concept info and fill it...

			ConceptData cd = DataCenter.getUnmodifiedVertexData(conceptUri);

			if (cd.getLabel() == null || "".equals(cd.getLabel()))
				cd = ConceptDBManager.loadVertexData(conceptUri, connection);

			PlainConceptInfo pci = new PlainConceptInfo();
			LeCoOnt2POJOConvertor.convertConceptData2POJO(pci, cd);

			cmf.setConcept(pci);
			ps.executeUpdate();

		} catch (Exception e) {
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return null;
		} finally {
			ps.close();
			connection.close();
		}

		return cmf;
	}

	/**
	 * Return the sub folders of the root CMFolders.
	 * 
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<CMFolder> getRootFoldersOfCM4User(long userID)
			throws Exception {
		return getSubFoldersOfCMFolder(-1, userID);
	}

	/**
	 * Return the sub folders of the given parent folder, ordered by the label
	 * of their concept. A parent folder of -1 stands for the root.
	 * 
	 * @param parentFolder
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<CMFolder> getSubFoldersOfCMFolder(int parentFolder,
			long userID) throws Exception {

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<CMFolder> results = new ArrayList<CMFolder>();

		try {
			if (parentFolder != -1) {
				ps = connection
						.prepareStatement("select id from concept_map_folder cmf, learning_concept lc where cmf.parent_folder = ? and cmf.concept_uri = lc.uri order by lc.label");
				ps.setInt(1, parentFolder);
			} else {
				ps = connection
						.prepareStatement("select id from concept_map_folder cmf, learning_concept lc where cmf.parent_folder is null and cmf.concept_uri = lc.uri order by lc.label");
			}

			rs = ps.executeQuery();

			CMFolder folder = null;

			while (rs.next()) {
				folder = DataCenter.getCMFolder(rs.getInt(1), userID);
				loadCMFolderFromDB(folder, true, userID, connection);
				results.add(folder);
			}

		} catch (Exception e) {
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		} finally {
			rs.close();
			ps.close();
			connection.close();
		}

		return results;
	}

	/**
	 * Load the CMFolder from the DB !
	 * 
	 * @param folder
	 * @throws Exception
	 */
	public static CMFolder loadCMFolderFromDB(CMFolder folder,
			boolean loadConcept, long userID) throws Exception {
		Connection connection = null;

		try {
			connection = DBConnectionProxy.getInstance().getConnection();
			return loadCMFolderFromDB(folder, loadConcept, userID, connection);
		} finally {
			ConceptDBManager.closeConnection(connection);
		}
	}

	/**
	 * Load the CMFolder from the DB !
	 * 
	 * @param folder
	 *            only id is used
	 * @param loadConcept
	 *            if true load associated concept
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public static CMFolder loadCMFolderFromDB(CMFolder folder,
			boolean loadConcept, long userID, Connection connection)
			throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<CMFolder> results = new ArrayList<CMFolder>();

		try {
			ps = connection
					.prepareStatement("select concept_uri, parent_folder from concept_map_folder where id = ?");
			ps.setInt(1, folder.getId());

			rs = ps.executeQuery();

			while (rs.next()) {
				String conceptUri = rs.getString(1);
				folder.setConceptUri(conceptUri);
				folder.setParentFolderID(rs.getInt(2));

				if (rs.wasNull()) {
					// the parent folder was set to the root folder
					folder.setParentFolderID(-1);
					folder.setParentFolder(null);
				}

				// set the concept if loadConcept is true
				if (loadConcept) {
					ConceptData cd = ConceptDBManager.loadVertexData(
							conceptUri, connection);
					PlainConceptInfo pci = new PlainConceptInfo();
					LeCoOnt2POJOConvertor.convertConceptData2POJO(pci, cd);
					folder.setConcept(pci);
				}

				results.add(folder);
			}

		} finally {
			// close the result set, if any
			if (rs != null)
				rs.close();

			// statement close also
			if (ps != null)
				ps.close();

		}

		return folder;
	}

	/**
	 * Do not add a concept map to a folder twice. a simple filter is used.
	 * 
	 * @param folderID
	 * @param cmIDs
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public static boolean addCMs2Folder(int folderID, String cmIDs, long userID)
			throws Exception {

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();
		PreparedStatement ps = null;

		try {

			ps = connection
					.prepareStatement("insert into concept_map_to_folder (id, concept_map_id, folder_id, user_id) values (?,?,?,?)");

			StringTokenizer st = new StringTokenizer(cmIDs, ",");

			while (st.hasMoreTokens()) {

				try {

					// each time we are adding a concept map, we recompute the
					// max, in order to exclude the already added cm
					// but not filtered one...

					int nextID = ConceptDBManager.maxNumber(
							"concept_map_to_folder", "id", connection) + 1;

					ps.setInt(1, nextID);
					ps.setInt(2, Integer.parseInt(st.nextToken()));
					ps.setInt(3, folderID);
					ps.setLong(4, userID);

					ps.executeUpdate();

				} catch (Exception e) {

					// only filter case is tollerable...

					String message = e.getMessage();

					if (message != null && message.toLowerCase().indexOf("unq_") > 0) {

					} else {
						throw e;
					}
				}

			}

		} finally {
			ps.close();
			connection.close();
		}

		return true;
	}

	public static boolean addCM2Folder(int folderID, int cmID, long userID)
			throws Exception {

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();
		PreparedStatement ps = null;

		try {
			int nextID = ConceptDBManager.maxNumber("concept_map_to_folder",
					"id", connection) + 1;

			if (userID == -1) {
				ps = connection
						.prepareStatement("insert into concept_map_to_folder (id, concept_map_id, folder_id) values (?,?,?)");

				ps.setInt(1, nextID);
				ps.setInt(2, cmID);
				ps.setInt(3, folderID);

			} else {
				ps = connection
						.prepareStatement("insert into concept_map_to_folder (id, concept_map_id, folder_id, user_id) values (?,?,?,?)");

				ps.setInt(1, nextID);
				ps.setInt(2, cmID);
				ps.setInt(3, folderID);
				ps.setLong(4, userID);
			}

			ps.executeUpdate();

		} finally {
			ps.close();
			connection.close();
		}

		return true;
	}

	public static boolean removeCMFromFolder(int folderID, int cmID,
			long userID) throws Exception {

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();

		try {
			return removeCMFromFolder(folderID, cmID, userID, connection);

		} finally {
			connection.close();
		}

	}

	public static boolean removeCMFromFolder(int folderID, int cmID,
			long userID, Connection connection) throws Exception {

		PreparedStatement ps = null;

		try {

			if (userID != -1) {
				ps = connection
						.prepareStatement("delete from concept_map_to_folder where folder_id = ? and concept_map_id = ? and user_id = ?");

				ps.setInt(1, folderID);
				ps.setInt(2, cmID);
				ps.setLong(3, userID);
			} else {
				ps = connection
						.prepareStatement("delete from concept_map_to_folder where folder_id = ? and concept_map_id = ? and user_id is null");

				ps.setInt(1, folderID);
				ps.setInt(2, cmID);
			}

			ps.executeUpdate();

		} finally {
			ps.close();
		}

		return true;
	}

	/**
	 * Return the concept maps of a given cm-folder, both the user specific
	 * entries and those without a user, ordered by title.
	 * 
	 * @param folderID
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ConceptMap> getCMsInFolder(int folderID, long userID)
			throws Exception {

		ArrayList<ConceptMap> cms = new ArrayList<ConceptMap>();

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		// the user specific and the generic list are merged by the union

		try {

			ps = connection
					.prepareStatement("select a.concept_map_id from (select concept_map_id from concept_map_to_folder "
							+ " where folder_id = ? and user_id = ?"
							+ " union"
							+ " select concept_map_id from concept_map_to_folder "
							+ " where folder_id = ? and user_id is null"
							+ ")a, project p where a.concept_map_id = p.id order by p.title");

			ps.setInt(1, folderID);
			ps.setLong(2, userID);

			ps.setInt(3, folderID);

			rs = ps.executeQuery();

			ConceptMap cm = null;

			while (rs.next()) {
				cm = DataCenter.getConceptMapMetaData(rs.getLong(1));

				// a concept map that is no longer known is skipped
				if (cm != null) {
					cms.add(cm);
				}
			}

		} finally {
			// closing the resultSet
			if (rs != null)
				rs.close();

			ps.close();
			connection.close();
		}

		return cms;
	}

	/**
	 * Add the cm to the listed folders it is not in yet and remove it from
	 * the folders that are not listed.
	 * 
	 * @param cmID
	 * @param newFolderList
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public static boolean updateCMFolders(int cmID, String newFolderList,
			long userID) throws Exception {

		if (newFolderList == null)
			return true;

		Connection connection = DBConnectionProxy.getInstance()
				.getConnection();

		try {

			StringTokenizer st = new StringTokenizer(newFolderList, ",");

			ArrayList<Integer> toAdd = new ArrayList<Integer>();

			// remove the common cmFolders, remaining are removed or added in the
			// cmap
			HashMap<Integer, CMFolder> cmMap = new HashMap<Integer, CMFolder>();

			ArrayList<CMFolder> folders = getCMFolders(cmID, userID, connection);

			for (CMFolder cmFolder : folders) {
				cmMap.put(cmFolder.getId(), cmFolder);
			}

			while (st.hasMoreTokens()) {
				int i = Integer.parseInt(st.nextToken());

				if (!cmMap.containsKey(i)) {
					toAdd.add(i);
				} else {
					// common ones are removed from the old list, the remaining
					// one is removed....
					cmMap.remove(i);
				}

			}

			// remove the remaining one
			Iterator<Integer> iterator = cmMap.keySet().iterator();

			while (iterator.hasNext()) {
				Integer folderID = iterator.next();
				removeCMFromFolder(folderID, cmID, userID, connection);
			}

			for (Integer id : toAdd) {
				addCM2Folder(id, cmID, userID);
			}

		} finally {
			connection.close();
		}

		return true;
	}

	/**
	 * Return the cmFolders that contain the given cm.
	 * 
	 * @param cmID
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<CMFolder> getCMFolders(int cmID, long userID)
			throws Exception {

		Connection connection = null;

		try {
			connection = DBConnectionProxy.getInstance().getConnection();
			return getCMFolders(cmID, userID, connection);
		} finally {
			connection.close();
		}

	}

	public static ArrayList<CMFolder> getCMFolders(int cmID, long userID,
			Connection connection) throws Exception {

		ArrayList<CMFolder> cms = new ArrayList<CMFolder>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = connection
					.prepareStatement("select folder_id from (select folder_id from concept_map_to_folder "
							+ " where concept_map_id = ? and user_id = ?"
							+ " union"
							+ " select folder_id from concept_map_to_folder "
							+ " where concept_map_id = ? and user_id is null"
							+ ")a,  concept_map_folder cmf, learning_concept lc "
							+ " where a.folder_id = cmf.id and lc.uri = cmf.concept_uri"
							+ " order by lc.label");

			ps.setInt(1, cmID);
			ps.setLong(2, userID);

			ps.setInt(3, cmID);

			rs = ps.executeQuery();

			CMFolder folder = null;

			while (rs.next()) {
				folder = DataCenter.getCMFolder(rs.getInt(1), userID);

				if (folder != null) {
					loadCMFolderFromDB(folder, true, userID, connection);
					cms.add(folder);
				}
			}

		} finally {
			// closing the resultSet
			if (rs != null)
				rs.close();

			// the connection is left open for the caller
			ps.close();
		}

		return cms;
	}
}
