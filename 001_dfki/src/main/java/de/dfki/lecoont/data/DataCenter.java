/*
 * Holds process-wide caches of concepts, info items, concept maps, users, user groups and map
 * folders in static maps, and the concept and relation indexes in a lazily created singleton. Most
 * lookups create an empty placeholder or fetch from the database on a miss, then keep the result
 * for later calls. Concept editing uses a copy-on-lock scheme: a user takes a private clone with
 * getVertexDataWithLock, edits it, then either publishes it back into the shared copy or reverts
 * it. Each cache is guarded by synchronizing on its own map, and the concept methods always lock
 * the locked-copy map before the shared-copy map.
 */
package de.dfki.lecoont.data;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.db.CMFolderDBManager;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.index.ConceptIndex;
import de.dfki.lecoont.index.RelationIndex;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.InfoItem;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.UserGroup;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.model.CMFolder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps LeCoOnt data cached in memory.
 */
public class DataCenter {

	public static final String CONCEPT_INDEX_PATH_PROPERTY =  "de.dfki.lecoont.data.vindex";
	public static final String RELATION_INDEX_PATH_PROPERTY = "de.dfki.lecoont.data.rindex"; 
	public static final String USER_INDEX_PATH_PROPERTY = "de.dfki.lecoont.data.uindex";
	
	/**
	 * Instance fields stay null if the constructor fails to open an index, so callers of the
	 * getters can receive null.
	 */
	private ConceptIndex m_conceptIndex = null;
	private RelationIndex m_relationIndex = null;
	/**
	 * Cache keyed by InfoItem database id; getInfoItem and registerVertexInfoItem fill it.
	 */
	private static HashMap<Long,InfoItem> m_infoItems = new HashMap<Long,InfoItem>();
	private static HashMap<Long,ConceptInfoItem> m_vertexInfoItems = new HashMap<Long,ConceptInfoItem>();
	/**
	 * Shared, published concept data keyed by URI; entries are created on first read and never
	 * removed here.
	 */
	private static HashMap<String,ConceptData> m_verticeData = new HashMap<String,ConceptData>();
	/**
	 * Private working copies keyed by URI, at most one per URI; an entry exists exactly while some
	 * user holds the write lock.
	 */
	private static HashMap<String,ConceptData> m_lockedVerticeData = new HashMap<String,ConceptData>();
	private static HashMap<Long,ConceptMap> m_cmData = new HashMap<Long,ConceptMap>();
	private static HashMap<Long,LiCartaUser> m_userData = new HashMap<Long,LiCartaUser>();
	private static HashMap<Integer,UserGroup> m_userGroupData = new HashMap<Integer,UserGroup>();
	private static HashMap<Integer,CMFolder> m_cmFolders = new HashMap<Integer,CMFolder>();
	/**
	 * Set once getProjectDataList has bulk-loaded all concept maps; resetting it through
	 * setCmsLoaded makes the next call load again.
	 */
	private static boolean cmsLoaded = false;
	
	/**
	 * Singleton
	 */
	private static DataCenter _instance = null;
	
	/**
	 * Synchronized so concurrent first calls build only one instance and open the indexes only
	 * once.
	 */
	public static synchronized DataCenter getInstance() {
		if (_instance == null) {
			_instance = new DataCenter();
		}
		return _instance;
	}
	
	/**
	 * Index paths come from system properties, so they must be set before the first getInstance
	 * call; any failure is logged quietly and leaves the affected index null.
	 */
	private DataCenter() {
		try {
			m_conceptIndex = new ConceptIndex(System.getProperty(CONCEPT_INDEX_PATH_PROPERTY),false);
			m_relationIndex = new RelationIndex(System.getProperty(RELATION_INDEX_PATH_PROPERTY),false);
		} catch(Exception e) {
			ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
		}
	}

	public ConceptIndex getConceptIndex() {
		return m_conceptIndex;
	}
	
	public RelationIndex getRelationIndex() {
		return m_relationIndex;
	}
	
	/**
	 * returns the shared, unlocked concept data, creating it if needed
	 */
	public static ConceptData getUnmodifiedVertexData(String uri) {
		// Locks only m_verticeData; callers that already hold m_lockedVerticeData take the locks
		// in that order.
		synchronized (m_verticeData) {
		ConceptData result = m_verticeData.get(uri);
		if (result == null) {
			result = new ConceptData();
			result.setUri(uri);
			m_verticeData.put(uri,result);
		}
		return result;
		}
	}
	
	/**
	 * get modified, if exists, otherwise unmodified
	 */
	public static ConceptData getVertexData(String uri, LiCartaUser user) {
		return getVertexData(uri,user.getId());
	}
	
	/**
	 * get modified, if exists, otherwise unmodified
	 */
	public static ConceptData getVertexData(String uri, long userID) {
		// A locked copy is returned only to the user who holds its lock, compared by id; every
		// other user, including when no lock exists, gets the shared copy.
		synchronized (m_lockedVerticeData) {
			ConceptData result = m_lockedVerticeData.get(uri);
			if (result != null && result.getWriteLockedBy() != null &&
					result.getWriteLockedBy().getId() == userID) {
				return result;
			} else { 
				return getUnmodifiedVertexData(uri);
			}
		}
	}
	
	/**
	 * returnes concept data which can be tampered with - user has to take care to call
	 * either publishVertexChanges or revertVertexChanges
	 * @throws LeCoOntException 
	 */
	public static ConceptData getVertexDataWithLock(String uri, LiCartaUser user) throws Exception {
		// Re-entrant per user: a second call by the lock holder returns the same working copy,
		// while a call by anyone else fails with ERR_CONCEPT_LOCK_FAILED.
		synchronized (m_lockedVerticeData) {
			ConceptData result = m_lockedVerticeData.get(uri);
			if (result != null) {
				// is locked
				if (user.equals(result.getWriteLockedBy())) {
					// ... by this user
					return result;
				} else {
					// ... by another user
					throw new LeCoOntException(LeCoOntException.ERR_CONCEPT_LOCK_FAILED, "URI: " + uri);
				}
			} else {
				// clone the public data
				result = getUnmodifiedVertexData(uri).clone();
				// The clone is stamped with the lock time and owner before it is stored, so the
				// lock becomes visible to other callers together with the copy.
				result.setWriteLockedAt(new Date());
				result.setWriteLockedBy(user);
				m_lockedVerticeData.put(uri,result);
				return result;
			}
		}
	}
	
	/**
	 * copies the slots from modified to unmodified
	 * @throws LeCoOntException 
	 */
	public static void publishVertexChanges(String uri, LiCartaUser user) throws LeCoOntException {
		unlockVertex(uri,user,true);
	}
	
	/**
	 * Both publish and revert end by removing the working copy, which releases the lock; publish
	 * first copies its slots into the shared object, so readers keep the same object reference.
	 */
	private static void unlockVertex(String uri, LiCartaUser user, boolean publish) throws LeCoOntException {
		synchronized (m_lockedVerticeData) {
			ConceptData source = m_lockedVerticeData.get(uri);
			// Unlocking a URI that is not locked, or one that another user holds, fails with
			// ERR_CONCEPT_UNLOCK_FAILED and leaves the lock untouched.
			if (source == null) {
				throw new LeCoOntException(LeCoOntException.ERR_CONCEPT_UNLOCK_FAILED, "URI: " + uri);
			}
			if (!user.equals(source.getWriteLockedBy())) {
				throw new LeCoOntException(LeCoOntException.ERR_CONCEPT_UNLOCK_FAILED, "URI: " + uri);
			}
			if (publish) {
				ConceptData readOnly = getUnmodifiedVertexData(uri);
				copyVertexData(source,readOnly);
			}
			m_lockedVerticeData.remove(uri);
		}
	}
	
	
	/**
	 * removes the modifies from modified data
	 * @throws LeCoOntException 
	 */
	public static void revertVertexChanges(String uri, LiCartaUser user) throws LeCoOntException {
		unlockVertex(uri,user,false);
	}
	
	public static void copyVertexData(ConceptData source, ConceptData dest) throws LeCoOntException  {
		// Source and destination must describe the same URI, otherwise ERR_UNKNOWN is thrown
		// before anything is copied.
		if (!source.getUri().equals(dest.getUri())) {
			throw new LeCoOntException(LeCoOntException.ERR_UNKNOWN);
		}
		// Synchronizing on dest keeps other holders of the same lock from seeing a half-copied set
		// of label, alternative label, description, stereotype and translations.
		synchronized (dest) {
			dest.setLabel(source.getLabel());
			dest.setAltLabel(source.getAltLabel());
			dest.setDescription(source.getDescription());
			dest.setStereotype(source.getStereotype());
			dest.setTranslations(source.getTranslations());			
		}
	}
		
	/**
	 * creates if needed
	 */
	public static synchronized InfoItem getInfoItem(long id) {
		// A miss creates an InfoItem that carries only its database id.
		Long dbId = new Long(id);
		InfoItem result = m_infoItems.get(dbId);
		if (result == null) {
			result = new InfoItem();
			result.setDb_id(id);
			m_infoItems.put(dbId,result);
		}
		return result;
	}
	
	/**
	 * creates if needed
	 */
	public static synchronized ConceptInfoItem getVertexInfoItem(long viiId, long iiId) throws Exception {
		Long dbViiId = new Long(viiId);
		// The cache key is the concept-info-item id; iiId is only used when a new entry is
		// created, and the new item shares the cached InfoItem for iiId.
		ConceptInfoItem result = m_vertexInfoItems.get(dbViiId);
		if (result == null) {
			InfoItem ii = getInfoItem(iiId);
			result = new ConceptInfoItem(ii);
			result.setDb_id_2(viiId);
			m_vertexInfoItems.put(dbViiId,result);
		}
		return result;
	}
	
	public static synchronized void registerVertexInfoItem(ConceptInfoItem item) {
		// Overwrites any earlier entries in both caches, so the registered item and its InfoItem
		// replace placeholders with the same ids.
		m_vertexInfoItems.put(new Long(item.getDb_id_2()),item);
		m_infoItems.put(new Long(item.getInfoItem().getDb_id()),item.getInfoItem());
	}
	
	/**
	 * creates if needed
	 */
	public static ConceptMap getConceptMapMetaData(Long prjId) throws Exception {
		synchronized (m_cmData) {
			// A miss stores a ConceptMap that carries only its id, so later callers get this same
			// placeholder object.
			ConceptMap prj = m_cmData.get(prjId);
			if (prj != null)
				return prj;
		
			prj = new ConceptMap();
			prj.setId(prjId);
			m_cmData.put(prjId,prj);
			return prj;
		}
	}

	
	public static boolean conceptExists(String uri) {
		synchronized (m_verticeData) {
		// True for any URI that was ever read through getUnmodifiedVertexData, because that read
		// alone creates the entry.
		if (m_verticeData.containsKey(uri)) {
			return true;
		} else {
			return false;
		}
		}
	}
	
	public static void setProjectData(ConceptMap op) {
		synchronized (m_cmData) {
			// Only inserts when the id is absent; an existing entry, including a placeholder from
			// getConceptMapMetaData, is kept and op is ignored.
			ConceptMap prj = m_cmData.get(op.getId());
			if (prj == null)
				m_cmData.put(op.getId(), op);
		}
	}
	
	public static TreeSet<ConceptMap> getProjectDataList(Connection conn, long userID) throws Exception {
		synchronized (m_cmData) {
			// The full database load happens once; maps loaded here replace cached entries that
			// have the same id.
			if (!cmsLoaded) {
				List<ConceptMap> cms = ConceptDBManager.loadCMsFromDB(conn);
				for(ConceptMap cm : cms)
					m_cmData.put(cm.getId(), cm);
				cmsLoaded = true;
			}
			return filterUserConceptMaps(m_cmData, userID, conn);
		}
	}
	
	/**
	 * Keeps maps the user owns or that are visible to everyone; for any other map the collaborator
	 * ids are fetched from the database once, on the first such map, and reused for the rest.
	 */
	private static TreeSet<ConceptMap> filterUserConceptMaps(HashMap<Long,ConceptMap> cmData,
								    long userID, Connection conn) throws Exception {
		TreeSet<ConceptMap> cms = new TreeSet<ConceptMap>();
		HashMap<Integer,Integer> cmIDs = new HashMap<Integer,Integer>(); // temp storage for checking the Collaborator
		for(ConceptMap conceptMap : cmData.values()) {
			if((conceptMap.getOwner() != null && conceptMap.getOwner().getId() == userID) || conceptMap.isVisible())
				// the current user is the owner
				// OR is shared to all, then add
				cms.add(conceptMap);
			else {
				if(cmIDs.size() == 0)
					cmIDs = ConceptDBManager.getUserCMIDs(conn, userID);
				// the collaborator ids are Integer keys, the map id is a Long
				Long cmId = conceptMap.getId();
				// The map id is narrowed to int to match the collaborator keys, for example map id
				// 7L is looked up as 7.
				if(cmId != null && cmIDs.containsKey(cmId.intValue()))
					cms.add(conceptMap);
			}
		}
		return cms;
	}
	
	public static void createLecoontUserData(ArrayList<LiCartaUser> userlist) {
		synchronized (m_userData) {
			for(LiCartaUser user : userlist) {
				m_userData.put(user.getId(), user);
			}
		}
	}
	
	/**
	 * A hit returns the cached user; a miss queries the database, and only a found user is cached,
	 * so a missing id is queried again on every call.
	 */
	public static LiCartaUser getLecoontUser(long userId) throws Exception {
		synchronized (m_userData) {
			LiCartaUser user = m_userData.get(userId);
			if (user != null)
				return user;
			
			LiCartaUser newUser = null;
			newUser = ConceptDBManager.getUserData(userId);
			if(newUser!=null){
				m_userData.put(newUser.getId(), newUser);
			}
			return newUser;
		}
	}
	
	public static LiCartaUser getLecoontUser(String login) throws Exception {
		synchronized (m_userData) {
			LiCartaUser foundUser = null;
			// Scans every cached user; if several share a login, the last one reached in iteration
			// order is returned, and null if none matches.
			for(LiCartaUser user : m_userData.values()) {
				if(user.getLogin().equals(login))
					foundUser = user;
			}
			return foundUser;
		}
	}
	
	public static void updateLecoontUser(String loginName, String email, String pwd) throws Exception {
		synchronized (m_userData) {
			LiCartaUser dcuser = null;
			// The database row for the login gives the id; if that user is already cached, the
			// cached object is updated in place, with the email changed only when it is non-empty;
			// otherwise the database copy is cached.
			LiCartaUser lcuser = ConceptDBManager.getUserData(loginName);
			if(lcuser != null)
				dcuser = m_userData.get(lcuser.getId());
			if(dcuser != null) {
				dcuser.setLogin(loginName);
				if(!email.isEmpty())
					dcuser.setEmail(email);
				dcuser.setPasswd(pwd);
			}
			else if(lcuser != null)
				m_userData.put(lcuser.getId(), lcuser);		
		}
	}
	
	/**
	 * Gets the users for a given Group
	 * @param groupId
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<LiCartaUser> getLecoontUsersForGroup(int groupId) throws Exception {
		synchronized (m_userData) {
			ArrayList<LiCartaUser> userList = new ArrayList<LiCartaUser>();
			for(LiCartaUser user : m_userData.values()) {
				// Group membership is stored as string ids on the user, so groupId 3 matches the
				// entry "3".
				if(user.getGroupIds() != null && Arrays.asList(user.getGroupIds()).contains(String.valueOf(groupId)))
					userList.add(user);
			}
			return userList;
		}
	}
	
	/**
	 * Gets the groups for a given user
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<UserGroup> getGroupsForUsers(int userId) throws Exception {
		synchronized (m_userData) {
			ArrayList<UserGroup> groupList = new ArrayList<UserGroup>();
			ArrayList<String> users = new ArrayList<String>();
			for(LiCartaUser user : m_userData.values()) {
				// Get the group information from only required user
				if(user.getId() != userId || user.getGroupIds() == null)
					continue;
				List<String> ids = Arrays.asList(user.getGroupIds());
				for(String gid : ids ) {
					if(m_userGroupData.containsKey(Integer.parseInt(gid))) {
						UserGroup temp = m_userGroupData.get(Integer.parseInt(gid));
						// Clones are returned so that setting user names below does not change the
						// cached groups.
						UserGroup ug = (UserGroup)temp.clone();
						groupList.add(ug);
					}
				}
				break;
			}
			// Get the users for the related groups
			for(int i=0;i<groupList.size();i++) {
				UserGroup ug = groupList.get(i);
				users.clear();
				for(LiCartaUser user : m_userData.values()) {
					if(user.getGroupIds()!= null) {
						List<String> ids = Arrays.asList(user.getGroupIds());
						if(ids.contains(String.valueOf(ug.getGroupId())))
							users.add(user.getLogin());
					}
				}
				ug.setUserNames(users.toArray(new String[0]));
			}
			return groupList;
		}
	}
	
	/**
	 * Removing an id that is not cached does nothing.
	 */
	public static void removeUserGroup(int groupId) throws Exception {
		synchronized (m_userGroupData) {
			UserGroup ug = m_userGroupData.get(groupId);
			if(ug != null)
				m_userGroupData.remove(groupId);			
		}
	}
	
	public static void createUserGroupData(ArrayList<UserGroup> userGroupList) {
		synchronized (m_userGroupData) {
			for(UserGroup ug : userGroupList) {
				m_userGroupData.put(ug.getGroupId(), ug);
			}			
		}
	}
	
	/**
	 * A miss loads the group from the database and caches it only when found.
	 */
	public static UserGroup getUserGroup(int groupId) throws Exception {
		synchronized (m_userGroupData) {
			UserGroup ug = m_userGroupData.get(groupId);
			if (ug != null)
				return ug;
			
			UserGroup newUG = null;
			newUG = ConceptDBManager.getUserGroup(groupId);
			if(newUG!=null){
				m_userGroupData.put(newUG.getGroupId(), newUG);
			}
			return newUG;			
		}
	}

	
	public static UserGroup[] getUserGroups(String[] groupIds) throws Exception {
		synchronized (m_userGroupData) {
			ArrayList<UserGroup> uglst = new ArrayList<UserGroup>();
			// Each id is looked up in the cache, then in the database; an id that cannot be parsed
			// or loaded is skipped instead of failing the whole call.
			for(String groupId : groupIds) {
				try {
					UserGroup ug = m_userGroupData.get(Integer.parseInt(groupId));
					if (ug != null)
						uglst.add(ug);
					else {
						UserGroup newUG = null;
						newUG = ConceptDBManager.getUserGroup(Integer.parseInt(groupId));
						if(newUG!=null){
							uglst.add(newUG);
							m_userGroupData.put(newUG.getGroupId(), newUG);
						}
					}
				} catch(Exception e) {
				}
			}
			return uglst.toArray(new UserGroup[0]);			
		}
	}
	
	/**
	 * Unlike getGroupsForUsers, the cached group objects themselves receive the member login list,
	 * so the names stay on them for other callers.
	 */
	public static UserGroup[] getUserGroupsWithUsers(String[] groupIds) throws Exception {
		synchronized (m_userGroupData) {
			ArrayList<UserGroup> uglst = new ArrayList<UserGroup>();
			ArrayList<String> users = new ArrayList<String>();
			for(String groupId : groupIds) {
				users.clear();
				// Loads the group from the database on a cache miss; an unknown id is skipped.
				UserGroup ug = getUserGroup(Integer.parseInt(groupId));
				if (ug == null)
					continue;
				// get the users for the group
				for(LiCartaUser user : m_userData.values()) {
					if(user.getGroupIds()!= null) {
						List<String> ids = Arrays.asList(user.getGroupIds());
						if(ids.contains(String.valueOf(groupId))) {
							users.add(user.getLogin());
						}
					}
				}
				ug.setUserNames(users.toArray(new String[0]));
				uglst.add(ug);
			}
			return uglst.toArray(new UserGroup[0]);			
		}
	}

	
	public static void updateUserGroup(int groupId, String groupName, String description) throws Exception {
		synchronized (m_userGroupData) {
			UserGroup ug = m_userGroupData.get(groupId);
			// Only a cached group gets the new name and description; on a miss the group is loaded
			// from the database as stored, and the arguments are not applied.
			if (ug != null) {
				ug.setName(groupName);
				ug.setDescription(description);
			} else {
				UserGroup newUG = null;
				newUG = ConceptDBManager.getUserGroup(groupId);
				if(newUG!=null){
					m_userGroupData.put(newUG.getGroupId(), newUG);
				}
			}
		}
	}
	
	
	public static void refreshUserGroup(int groupId) throws Exception {
		// All users are reloaded first, outside the group lock, so the cached user-to-group
		// memberships match the refreshed group.
		createLecoontUserData(ConceptDBManager.getAllUsersForIndexing());
		synchronized (m_userGroupData) {
			UserGroup newUG = ConceptDBManager.getUserGroup(groupId);
			if(newUG!=null){
				m_userGroupData.put(newUG.getGroupId(), newUG);
			}
		}
	}
	
	public static ArrayList<UserGroup> getAllUserGroups() {
		// Returns a new list holding the cached group objects, so callers can iterate it without
		// holding the lock.
		ArrayList<UserGroup> lst = new ArrayList<UserGroup>();
		synchronized(m_userGroupData) {
			lst.addAll(m_userGroupData.values());
		}
		return lst;
	}
	
	/**
	 * Gets the requested cmFolder based on the Id
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public static CMFolder getCMFolder(Integer id, long userID) throws Exception {
		// Folders are cached by id alone, so the userID passed to the first request decides what
		// is loaded; later requests for that id get the same object whatever userID they pass.
		synchronized (m_cmFolders) {
			CMFolder cmf = m_cmFolders.get(id);
			if (cmf != null)
				return cmf;
			
			cmf = new CMFolder();
			cmf.setId(id);
			CMFolderDBManager.loadCMFolderFromDB(cmf, true, userID);
			m_cmFolders.put(id,cmf);
			return cmf;			
		}
	}

	public static boolean isCmsLoaded() {
		return cmsLoaded;
	}

	public static void setCmsLoaded(boolean cmsLoaded) {
		DataCenter.cmsLoaded = cmsLoaded;
	}
	
}
