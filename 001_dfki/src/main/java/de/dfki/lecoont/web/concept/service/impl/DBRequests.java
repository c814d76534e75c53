/*
 * Runs JDBC reads and writes for concept-map projects, saved user layouts and concept usage
 * counts. Each static method opens its own connection from DBConnectionProxy and returns it
 * through ConceptDBManager.closeConnection in a finally block, so the connection is released even
 * when a statement throws. Saving a layout writes one user_layout row, then one layout_vertex row
 * per location, each linked by the new layout id.
 */
package de.dfki.lecoont.web.concept.service.impl;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.model.VertexLocation;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.service.UserSession;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DBRequests {
				
	/**
	 * Returns null when no project has this title; otherwise only the first matching row is used,
	 * and its stored title, namespace, prefix and type overwrite the metadata DataCenter returns
	 * for that id.
	 */
	public static ConceptMap getProjectByTitle(String projectTitle) throws Exception{
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try{
			ConceptMap result = null;
			PreparedStatement ps = conn.prepareStatement("select id, title, default_namespace, default_prefix, type_id from project where title = ?");
			ps.setString(1, projectTitle);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				result = DataCenter.getConceptMapMetaData(rs.getLong(1));
				result.setProjectTitle(rs.getString(2));
				result.setProjectNamespace(rs.getString(3));
				result.setProjectPrefix(rs.getString(4));
				result.setProjectType(rs.getInt(5));
			}
			rs.close();
			ps.close();
			return result;
		}
		finally{
			ConceptDBManager.closeConnection(conn);
		}
	}
	
	public static SavedLayoutData saveProjectLayout(UserSession us, ConceptMapModel model, long time, String title, ArrayList<VertexLocation> locations) throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
		PreparedStatement st = null;
		// The new id is the current maximum id plus one, so a table whose highest id is 41 gets
		// 42.
		int newId = ConceptDBManager.maxNumber("user_layout", "id", conn) + 1;
		st = conn
				.prepareStatement("insert into user_layout (id,title,project_id,user_id,savedate) values (?,?,?,?,?)");
		
		st.setLong(1, newId);
		// The epoch-millisecond time becomes a java.sql.Date, and that same object goes both into
		// the row and into the returned data.
		Date date = new Date(time);
		// The same "Save on " prefix is rebuilt below, so the returned title matches the stored
		// one.
		st.setString(2, "Save on " + title);
		st.setLong(3, model.getProject().getId());
		st.setLong(4, us.getUser().getId());
		st.setDate(5, date);
		st.executeUpdate();
		st.close();
		
		for(VertexLocation location : locations) {

			// The maximum is read again on every pass, so each vertex sees the row inserted before
			// it and gets the next id.
			long newId2 = ConceptDBManager.maxNumber("layout_vertex", "id", conn) + 1;
			st = conn
			.prepareStatement("insert into layout_vertex (id,layout_id,concept_uri,coord_x,coord_y,angle,scale) values (?,?,?,?,?,?,?)");
			st.setLong(1, newId2);
			st.setLong(2, newId);
			st.setString(3, location.getUri());
			st.setDouble(4, location.getX());
			st.setDouble(5, location.getY());
			st.setFloat(6, location.getAngle());
			st.setFloat(7, location.getScale());
			st.executeUpdate();
			st.close();
		}
		
		SavedLayoutData data = new SavedLayoutData();
		
		data.setId(newId);
		data.setDate(date);
		data.setUser(us.getUser());
		data.setTitle("Save on " + title);
		return data;

		}
		finally{
			ConceptDBManager.closeConnection(conn);
		}
	}
	
	public static ArrayList<PlainConceptInfo> getMostUsedConcepts(int maxNumber) throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		ArrayList<PlainConceptInfo> ret = new ArrayList<PlainConceptInfo>();
		try {
			// Counts the project_concept rows that reference each learning concept, highest count
			// first, with at most maxNumber rows returned.
			PreparedStatement ps = conn.prepareStatement("SELECT count(l.uri) as frequency, l.uri, l.label, p.concept FROM learning_concept l, project_concept p where l.uri=p.concept group by l.uri order by frequency desc LIMIT ?");
			ps.setInt(1, maxNumber);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				PlainConceptInfo result = new PlainConceptInfo();
				// Only the uri and label are copied, so the list keeps the frequency order but not
				// the counts themselves.
				result.setUrl(rs.getString(2));
				result.setLabel(rs.getString(3));
				ret.add(result);
			}
			rs.close();
			ps.close();
		}
		finally{
			ConceptDBManager.closeConnection(conn);
		}
		return ret;
	}
}
