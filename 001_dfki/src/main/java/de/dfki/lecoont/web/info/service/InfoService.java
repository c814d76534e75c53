/*
 * Serves a user's bookmarks, the temporary files attached to them, favourite concepts, and the
 * lookup lists of groups and relation types, with every operation tied to a session id. Each
 * public method first resolves the session through UserSessionManager, and an unknown session
 * returns null, false or -1 without opening a connection. Database methods take a connection from
 * DBConnectionProxy and hand it back through ConceptDBManager.closeConnection in a finally block,
 * so it is released on both success and exception. Rows in user_bookmark and temp_files share the
 * bookmark id, and the bookmark removal paths call the temp file cleanup methods, which open their
 * own connections.
 */
package de.dfki.lecoont.web.info.service;

import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.D2CRelationType;
import de.dfki.lecoont.model.D2CRelationTypeFactory;
import de.dfki.lecoont.web.info.service.impl.InfoServiceImpl;
import de.dfki.lecoont.web.model.Bookmark;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainD2CRelationType;
import de.dfki.lecoont.web.model.PlainGroup;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class InfoService {
	
	/**
	 * Group data comes entirely from InfoServiceImpl and is only wrapped here.
	 */
	public MultipleReturnData<PlainGroup> getAloeGroups( String sessionID ) throws Exception{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			MultipleReturnData<PlainGroup> ret = 
					new MultipleReturnData<PlainGroup>(InfoServiceImpl.getAloeGroupsImpl());
			return ret;
		}
		return null;
	}
	
	public MultipleReturnData<PlainD2CRelationType> getRelationTypes( String sessionID ) throws Exception{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			ArrayList<D2CRelationType> relTypes = D2CRelationTypeFactory.getInstance().getAlld2cTypes();
			// Each relation type is reduced to an id and name pair, so an empty type list yields
			// an empty array rather than null.
			ArrayList<PlainD2CRelationType> ret = new ArrayList<PlainD2CRelationType>();
			for(D2CRelationType type: relTypes) {
				ret.add(new PlainD2CRelationType(type.getId(), type.getName()));
			}
			return new MultipleReturnData<PlainD2CRelationType>(ret.toArray(new PlainD2CRelationType[0]));
		}
		return null;
	}

	public MultipleReturnData<Bookmark> getUserBookmarks( String sessionID ) throws Exception{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			Connection conn = DBConnectionProxy.getInstance().getConnection();
			try {
				ArrayList<Bookmark> result = new ArrayList<Bookmark>();
				// Only the session user's rows are read, and the loop below reads columns by
				// position 1 to 6, so the order of this select list must stay in step with those
				// getters.
				PreparedStatement ps = conn.prepareStatement("select id, name, repository_id, url, tags, saved from user_bookmark where user_id = ?");
				ps.setLong(1, us.getUser().getId());
				ResultSet rs = ps.executeQuery();
				while(rs.next()) {
					PlainInfoItem pii = new PlainInfoItem();
					pii.setResName(rs.getString(2));
					pii.setRepositoryId(rs.getString(3));
					pii.setUrl(rs.getString(4));
					pii.setTags(rs.getString(5));
					// The saved flag is stored as an integer, and only the value 1 reads as true.
					result.add(new Bookmark(rs.getLong(1), pii, rs.getInt(6)==1));
				}
				rs.close();
				ps.close();
				return new MultipleReturnData<Bookmark>(result.toArray(new Bookmark[0]));
			}finally {
				ConceptDBManager.closeConnection(conn);
			}
		}
		return null;
	}

	public int addUserBookmark( String sessionID, String name, String repository, String url, String tags, Boolean saved ) throws Exception{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			Connection conn = DBConnectionProxy.getInstance().getConnection();
			try {
				// The new id is the current maximum id plus one, so a maximum of 41 gives 42. The
				// id is returned so the caller can attach a temp file with addTempFile2Bookmark.
				int id = ConceptDBManager.maxNumber("user_bookmark", "id", conn)+1;
				PreparedStatement ps = conn.prepareStatement("INSERT INTO user_bookmark (id, user_id, name, repository_id, url, tags, saved) VALUES (?,?,?,?,?,?,?)");
				ps.setLong(1, id);
				ps.setLong(2, us.getUser().getId());
				ps.setString(3, name);
				ps.setString(4, repository);
				ps.setString(5, url);
				ps.setString(6, tags);
				// saved must not be null, because comparing it with true unboxes it.
				ps.setInt(7, (saved==true)?1:0);
				ps.executeUpdate();
				ps.close();
				return id;
			}finally {
				ConceptDBManager.closeConnection(conn);
			}
		}
		// A return of -1 means the session was unknown and nothing was inserted.
		return -1;
	}

	public boolean editBookmark( String sessionID, int id, String name, String repository, String url, String tags, boolean saved ) throws Exception{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			Connection conn = DBConnectionProxy.getInstance().getConnection();
			try {
				// Matching user_id in the WHERE clause leaves another user's bookmark with the
				// same id untouched, and the method then returns false.
				PreparedStatement ps = conn.prepareStatement("UPDATE user_bookmark SET user_id=?, name=?, repository_id=?, url=?, tags=?, saved=? WHERE id=? AND user_id=?");
				ps.setLong(1, us.getUser().getId());
				ps.setString(2, name);
				ps.setString(3, repository);
				ps.setString(4, url);
				ps.setString(5, tags);
				ps.setInt(6, (saved==true)?1:0);
				ps.setLong(7, id);
				ps.setLong(8, us.getUser().getId());
				int updated = ps.executeUpdate();
				ps.close();
				return updated > 0;
			}finally {
				ConceptDBManager.closeConnection(conn);
			}
		}
		return false;
	}

	public boolean clearUserBookmarks( String sessionID ) throws Exception{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			// temp files are looked up via the bookmarks, so they must go first
			boolean ret = clearUsertempFiles(sessionID);
			Connection conn = DBConnectionProxy.getInstance().getConnection();
			try {
				PreparedStatement ps = conn.prepareStatement("delete from user_bookmark where user_id = ?");
				ps.setLong(1, us.getUser().getId());
				ps.executeUpdate();
				ps.close();
				return ret;
			}finally {
				ConceptDBManager.closeConnection(conn);
			}
		}
		return false;
	}
	
	public boolean removeUserBookmark( String sessionID, long id ) throws Exception {
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			Connection conn = DBConnectionProxy.getInstance().getConnection();
			try {
				PreparedStatement ps = conn.prepareStatement("delete from user_bookmark where id = ? and user_id = ?");
				ps.setLong(1, id);
				ps.setLong(2, us.getUser().getId());
				int deleted = ps.executeUpdate();
				ps.close();
				// The && short-circuits, so temp files are only handled once a row of this user
				// was deleted, and an id the user does not own returns false.
				return deleted > 0 && removeTempFileFromBookmark(sessionID, id);
			}finally {
				ConceptDBManager.closeConnection(conn);
			}
		}
		return false;
	}

	public String bookmarkHasTempFile( String sessionID,
            long id ) throws Exception{
	  // If several rows share the id, the path from the last row is kept.
	  String ret = null;
	  UserSession us = UserSessionManager.getInstance().getSession(sessionID);
	  if(us!=null) {
	      Connection conn = DBConnectionProxy.getInstance().getConnection();
	      try {
	          PreparedStatement ps = conn.prepareStatement("select file_path from temp_files where id=?");
	          ps.setLong(1, id);
	          ps.executeQuery();
	          ResultSet rs = ps.executeQuery();
	          while(rs.next()) {
	              ret = rs.getString(1);
	          }
	          rs.close();
	          ps.close();
	          if(ret != null) {
	            // This scans back to the last separator and keeps only the file name, so
	            // "/tmp/x/a.pdf" with '/' gives "a.pdf". A path without a separator is returned
	            // whole, and null comes back when no row matches.
	            for(int i = ret.length()-1; i>=0; i--) {
	              if(ret.charAt(i) == File.separatorChar) {
	                ret = ret.substring(i+1);
	                break;
	              }
	            }
	          }
	      }finally {
	          ConceptDBManager.closeConnection(conn);
	      }
	  }
	  return ret;
	}
	
	public boolean addTempFile2Bookmark( String sessionID,
					    long id,
					    String url ) throws Exception{
	  UserSession us = UserSessionManager.getInstance().getSession(sessionID);
	  if(us!=null) {
	    Connection conn = DBConnectionProxy.getInstance().getConnection();
	    try {
	    // The row is keyed by the bookmark id. The method returns true once the insert runs, and
	    // SQL errors propagate as exceptions.
	    PreparedStatement ps = conn.prepareStatement("INSERT INTO temp_files (id, file_path) VALUES (?,?)");
	    ps.setLong(1, id);
	    ps.setString(2, url);
	    ps.executeUpdate();
	    ps.close();
	    return true;
	    }finally {
	    	ConceptDBManager.closeConnection(conn);
	      }
	    }
	  return false;
	}

	public boolean removeTempFileFromBookmark( String sessionID,
						   long id ) throws Exception{
	  UserSession us = UserSessionManager.getInstance().getSession(sessionID);
	  if(us!=null) {
	      Connection conn = DBConnectionProxy.getInstance().getConnection();
	      try{
	    	  // the temp files of another user's bookmark stay
	    	  PreparedStatement ps = conn.prepareStatement("select file_path from temp_files where id=? and id not in (select id from user_bookmark where user_id <> ?)");
	    	  ps.setLong(1, id);
	    	  ps.setLong(2, us.getUser().getId());
	    	  ps.executeQuery();
	    	  ArrayList<String> files = new ArrayList<String>();
	    	  ResultSet rs = ps.executeQuery();
	    	  while(rs.next()) {
	    	    String path = rs.getString(1);
	    	    files.add(path);
	    	  }
	    	  rs.close();
	    	  ps.close();
	    	  // only files inside the temporary folder are deleted
	    	  String tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalPath() + File.separator;
	    	  for(String path:files){
	    	    File temp = new File(path);
	    	    if(temp.getCanonicalPath().startsWith(tempDir))
	    	      temp.delete();
	    	  }
	    	  
	    	  // This uses the same filter as the select, so exactly the rows whose files were just
	    	  // considered are removed.
	    	  ps = conn.prepareStatement("delete from temp_files where id = ? and id not in (select id from user_bookmark where user_id <> ?)");
	          ps.setLong(1, id);
	          ps.setLong(2, us.getUser().getId());
	          ps.executeUpdate();
	          ps.close();
	          // true is returned even when no temp row existed for the id.
	          return true;
	      }finally {
	          ConceptDBManager.closeConnection(conn);
	      }
	  }
	return false;
	}
	
	public boolean clearUsertempFiles( String sessionID ) throws Exception{
	  UserSession us = UserSessionManager.getInstance().getSession(sessionID);
	  if(us!=null) {
	    Connection conn = DBConnectionProxy.getInstance().getConnection();
	    try {
	      // Ids are collected and the result set is closed before the loop, and each
	      // removeTempFileFromBookmark call opens a separate connection.
	      PreparedStatement ps = conn.prepareStatement("select id from user_bookmark where user_id=?");
	      ps.setLong(1, us.getUser().getId());
	      ps.executeQuery();
	      ArrayList<Long> ids = new ArrayList<Long>();
	      ResultSet rs = ps.executeQuery();
	      while(rs.next()) {
	        Long id = rs.getLong(1);
	        ids.add(id);
	      }
	      rs.close();
	      ps.close();
	      boolean ret = true;
	      for(long id: ids){
	        // The non-short-circuit & keeps processing the remaining ids after a false result.
	        ret = ret & removeTempFileFromBookmark(sessionID, id);
	      }
	      return ret;
	    }
	    finally {
	      ConceptDBManager.closeConnection(conn);
	    }
	  }
	  return false;
	}

	public boolean editTempFile4Bookmark( String sessionID, long id, String url ) throws Exception{
	  UserSession us = UserSessionManager.getInstance().getSession(sessionID);
	  if(us!=null) {
	    Connection conn = DBConnectionProxy.getInstance().getConnection();
	    try {
	      // Every row carrying this id gets the new path, and the method returns true even if no
	      // row matched.
	      PreparedStatement ps = conn.prepareStatement("UPDATE temp_files SET file_path=? WHERE id=?");
	      ps.setString(1, url);
	      ps.setLong(2, id);
	      ps.executeUpdate();
	      ps.close();
	      return true;
	    }finally {
	        ConceptDBManager.closeConnection(conn);
	    }
	  }
	  return false;
	}
	
	public WeightedConceptInfo[] getUserFavourites( String sessionID ) throws Exception {
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			Connection conn = DBConnectionProxy.getInstance().getConnection();
			try {
				// The URIs are gathered and the result set is closed before any concept is loaded
				// through ConceptDBManager.loadVertexData.
				ArrayList<String> temp = new ArrayList<String>();
				ArrayList<PlainConceptInfo> result = new ArrayList<PlainConceptInfo>();
				PreparedStatement ps = conn.prepareStatement("select uri from user_favourites where user_id = ?");
				ps.setLong(1, us.getUser().getId());
				ResultSet rs = ps.executeQuery();
				while(rs.next()) {
					temp.add(rs.getString(1));
				}
				rs.close();
				ps.close();
				for(String uri: temp){
					ConceptData data = ConceptDBManager.loadVertexData(uri);
					// A URI whose concept data cannot be loaded is skipped, so the result can be
					// shorter than the number of favourite rows.
					if (data!=null)result.add(LeCoOnt2POJOConvertor.convertVertex2POJO(data));
				}
				return result.toArray(new WeightedConceptInfo[0]);
			}finally {
				ConceptDBManager.closeConnection(conn);
			}
		}
		return null;
	}
	
	public boolean addUserFavourites( String sessionID, String concepts ) throws Exception {
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			// The concepts string is passed on unchanged, and its format is interpreted by
			// InfoServiceImpl.
			return InfoServiceImpl.addUserFavouriteImp(us.getUser().getId(), concepts);
		}
	    return false;
	}

	public boolean removeUserFavourites( String sessionID, String concepts ) throws Exception {
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if(us!=null) {
			// This mirrors addUserFavourites, with the removal done by InfoServiceImpl for the
			// session user's id.
			return InfoServiceImpl.removeUserFavouriteImp(us.getUser().getId(), concepts);
		}
	    return false;
	}
}
