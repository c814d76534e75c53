/*
 * Static helpers that map concept sources, concepts and types between program identifiers and rows
 * of a SQL database reached through DBConnectionProxy. Each database lookup opens its own
 * connection, runs one parameterized statement, and closes the statement and connection in
 * finally. Concept lookups use learning_concept, which pairs a program uri with a native uri, and
 * type lookups use concept_type_mapping, which pairs a type id and source id with an original type
 * uri. Most SQL failures are logged and swallowed, so callers get a neutral value (false, null,
 * the id as text, a partial list) instead of an exception.
 */
package de.dfki.lecoont.web.integration.db;

import de.dfki.km.pimo.api.PimoResource;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptStereotype;
import de.dfki.lecoont.model.ConceptStereotypeFactory;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.integration.IConceptSource;

import java.util.ArrayList;

public class IntegrationDBManager
{
	/**
	 * Registers the source by its ID used as uri and stores the row id on the source: an existing
	 * row's id is reused, otherwise a new row gets max(id)+1, so with max 4 the source is inserted
	 * as 5.
	 */
	public static void checkSourceInDB(IConceptSource conceptSource) throws  Exception
	{		
		java.sql.Connection connection = DBConnectionProxy.getInstance().getConnection();
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try 
		{	 
    		ps = connection.prepareStatement("select id from concept_source where uri = ?");    			
    		ps.setString(1, conceptSource.getID());    		
    		rs = ps.executeQuery(); 
    		
    		if (rs.first())
    		{
    			// concept source already in DB
    			conceptSource.setDbID(rs.getInt(1));    			
    		}
    		else
    		{   
    			// concept source is not in DB yet
    			ps.close();
        		// The first statement is closed before reuse so the variable can hold the insert
        		// statement.
        		int lastID = ConceptDBManager.maxNumber("concept_source", "id", connection);
    			ps = connection.prepareStatement("insert into concept_source (id, title, uri) values(?,?,?)");
    			ps.setInt(1, lastID+1);
    			ps.setString(2, conceptSource.getTitle());
    			ps.setString(3, conceptSource.getID());
    			ps.executeUpdate();
    			conceptSource.setDbID(lastID + 1);    			    			
    		}    		    			    			    		    				     
		} 
		catch (Exception e) 
		{
			// On failure the source's DbID is left unchanged and the caller is not told.
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			ps.close();
			connection.close();
			connection = null;
		}
	}
	
	/**
	 * True only when a row exists for the uri and its native_uri is null or equal to that uri; no
	 * row, a different native uri, or an error gives false.
	 */
	public static boolean isOriginalConcept(String lecoontUri) throws Exception
	{
		java.sql.Connection connection = DBConnectionProxy.getInstance().getConnection();
		java.sql.PreparedStatement ps = null;
		
		try 
		{	 
			ps = connection.prepareStatement("SELECT native_uri FROM learning_concept  WHERE uri = ?");
			ps.setString(1, lecoontUri);
			
			java.sql.ResultSet rs = ps.executeQuery();	
			if (rs.first())
			{
				String nativeUri = rs.getString(1);
				
				// wasNull must be checked right after getString, as it reports on the last column
				// read.
				if (rs.wasNull() || lecoontUri.equals(nativeUri))
						return true;
				else
					return false;
			}
				
			return false;
		}
		catch (Exception e) 
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return false;
		}
		finally
		{
			if (ps != null) ps.close();
			connection.close();
			connection = null;
		}
	}
	
	/**
	 * Prefers the in-memory DataCenter copy, taking the native uri from its unmodified data so
	 * later edits to the concept do not change the answer; only unknown concepts fall back to the
	 * database, giving null when no row matches or on error.
	 */
	public static String nativeUriByLeCoOntUri(String lecoontOrNativeUri) throws Exception
	{
		// check in data center
		if (DataCenter.conceptExists(lecoontOrNativeUri))
		{
			// concept has been changed?
			return DataCenter.getUnmodifiedVertexData(lecoontOrNativeUri).getNativeUri(); 
		}
		else
		{
			java.sql.Connection connection = DBConnectionProxy.getInstance().getConnection();
			java.sql.PreparedStatement ps = null;
			
			try 
			{	 
			
				ps = connection.prepareStatement("SELECT native_uri FROM learning_concept  WHERE uri = ?");
				ps.setString(1, lecoontOrNativeUri);
				
				java.sql.ResultSet rs = ps.executeQuery();
				
				if (rs.first()) 
				{
					return rs.getString(1);
				}
				
				return null;
			}
			catch (Exception e) 
			{
				ErrorHandlerFactory.getErrorHandler().error_log(e);
				return null;
			}
			finally
			{
				if (ps != null) ps.close();
				connection.close();
				connection = null;
			}
		}
	}
	
	/**
	 * Reverse of the native lookup: the first learning_concept row with this native_uri gives the
	 * program uri, otherwise null.
	 */
	public static String lecoontUriByNativeUri(String nativeUri) throws Exception
	{
		java.sql.Connection connection = DBConnectionProxy.getInstance().getConnection();
		java.sql.PreparedStatement ps = null;
		
		try 
		{	 
			ps = connection.prepareStatement("SELECT uri FROM learning_concept  WHERE native_uri = ?");
			ps.setString(1, nativeUri);
			java.sql.ResultSet rs = ps.executeQuery();
			
			if (rs.first()) 
			{
				return rs.getString(1);
			}
			
			return null;
		}
		catch (Exception e) 
		{
			ErrorHandlerFactory.getErrorHandler().error_log(e);
			return null;
		}
		finally
		{
			if (ps != null) ps.close();
			connection.close();
			connection = null;
		}
	}
	
	/**
	 * Returns the original type uri for the type within the given source; with no matching row or
	 * on error the id itself is returned as text, so type 7 yields "7".
	 */
	public static String resolveType(int typeID, int srcID) throws Exception
	{
		java.sql.Connection connection = DBConnectionProxy.getInstance().getConnection();
		java.sql.PreparedStatement ps = null;
		
		try 
		{	 		
    		ps = connection.prepareStatement("SELECT orig_type_uri FROM concept_type_mapping  WHERE type_id = ? AND source_id = ?");
    		ps.setInt(1, typeID);
    		ps.setInt(2, srcID);
    		
    		java.sql.ResultSet rs = ps.executeQuery();
    		if (rs.next()) 
    		{ 
    			return rs.getString(1);
    		}				 
		} 
		catch (Exception e) 
		{
			// todo decent logging & error handling
			ErrorHandlerFactory.getErrorHandler().error_log(e);
		}
		finally
		{
			if (ps != null) ps.close();
			connection.close();
			connection = null;
		}
		// Reached on no match and after a logged error, since neither path returns earlier.
		return ""+typeID;
	}
	
	/**
	 * Maps type resources to stereotypes by their distinct mapped type ids; ids the factory does
	 * not know become stereotype 0, and a query with no rows yields a list holding only stereotype
	 * 0.
	 */
	public static ArrayList<ConceptStereotype> resolveStereotypes(PimoResource[] types) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		ArrayList<ConceptStereotype> result = new ArrayList<ConceptStereotype>();
		
		// Empty input returns an empty list without touching the database and without the
		// stereotype 0 fallback.
		if (types.length == 0)
			return result;
			
		// one placeholder per type uri
		boolean first = true;
		// Builds one placeholder per type, so three types give "?,?,?" for the IN clause.
		for (PimoResource pimoResource : types)
		{
			if (!first) 
			{
				sb.append(",");
			}
			else
			{
				first = false;
			}
			sb.append("?");
		}
					
		java.sql.Connection connection = DBConnectionProxy.getInstance().getConnection();
		java.sql.PreparedStatement ps = null;
		
		try 
		{	 		
    		ps = connection.prepareStatement("SELECT DISTINCT type_id FROM concept_type_mapping  WHERE orig_type_uri in ("+sb.toString()+")");   
    		int index = 1;
    		for (PimoResource pimoResource : types)
    		{
    			// Binding follows the array order used to build the placeholders, starting at
    			// index 1.
    			ps.setString(index++, pimoResource.getUri());
    		}
    		
    		java.sql.ResultSet rs = ps.executeQuery();  

    		ConceptStereotype cs = null;
    		while (rs.next()) 
    		{ 
    			cs = ConceptStereotypeFactory.getStereotype(rs.getInt(1));
    			if (cs != null)
    			{
    				result.add(cs);
    			}
    			else
    			{
    				result.add(ConceptStereotypeFactory.getStereotype(Integer.valueOf(0)));
    			}
    		}		
    		if (result.size() == 0)
    			result.add(ConceptStereotypeFactory.getStereotype(Integer.valueOf(0)));
		} 
		catch (Exception e) 
		{
			// On error the list holds whatever was collected before the failure, possibly nothing.
			ErrorHandlerFactory.getErrorHandler().error_log(e);			
		}
		finally
		{
			if (ps != null) ps.close();
			connection.close();
			connection = null;
		}
		return result;		
	}
}
