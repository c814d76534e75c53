/*
 * Concept source whose lookups go to the in-memory DataCenter, its full-text concept index and the
 * concept database, with results filtered by the session user's access list. Index and dump
 * creation are no-ops, it supplies no schema mapper or naming, and it reports every concept as not
 * visible. Each session-based method resolves the user through UserSessionManager; text searches
 * keep at most 50 labelled hits and store them in the inherited result cache.
 */
package de.dfki.lecoont.web.integration.orig;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.web.classification.db.ConceptPIDDBManager;
import de.dfki.lecoont.web.integration.ConceptSource;
import de.dfki.lecoont.web.integration.ISchemaMapper;
import de.dfki.lecoont.web.integration.service.IntegrationService;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnCaSaConceptManager extends ConceptSource
{

	public EnCaSaConceptManager(String id, String title, Properties params)
	{
		super(id, title, params);
	}

	/**
	 * Returns false for every concept and user.
	 */
	@Override
	public boolean conceptVisible(String conceptURI, String userID)
	{
		return false;
	}

	@Override
	public void initialize() throws Throwable
	{
		super.initialize();
	}

	@Override
	public void createFulltextConceptIndex() throws Throwable
	{
	}

	@Override
	public void createFulltextRelationIndex() throws Throwable
	{
	}

	@Override
	public String[] createSemanticIndex() throws Throwable
	{
		return null;
	}

	@Override
	public String[] createRDFDump() throws Throwable
	{
		return null;
	}

	/**
	 * No mapper is supplied, so callers must handle null.
	 */
	@Override
	public ISchemaMapper getSchemaMapper()
	{
		return null;
	}

	@Override
	public ArrayList<ConceptData> autoCompleteConcept(String sessionID, String searchString, String type)
	{
		// A missing or non-numeric type stays -1, meaning no type filter.
		int typeID = -1;
		try
		{
			typeID = Integer.parseInt(type);
		}
		catch (Exception e)
		{
		}
		// A blank, "*" or null search with no type returns an empty list without touching the
		// session.
		if ("".equals(searchString) || "*".equals(searchString) || searchString == null)	
		{			
			if (typeID == -1)
				return new ArrayList<ConceptData>();
		}
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);						
		// A blank search with a type lists every concept of that type from the database; any
		// failure gives an empty list.
		if ("".equals(searchString) || "*".equals(searchString) || searchString == null)
		{
			try
			{
				return ConceptDBManager.getConceptsOfType(typeID);
			}
			catch (Exception e)
			{
				return new ArrayList<ConceptData>();
			}
		}				
		
		// Restricts hits to concepts open to all or to this user, e.g. user u1 gives "+(acl:all
		// acl:u1)".
		StringBuffer sb = new StringBuffer();
		sb.append("+(acl:");
		sb.append("all");
		sb.append(" acl:");
		sb.append(us.getUser().getId());				
		sb.append(")");
		return DataCenter.getInstance().getConceptIndex().search(searchString, sb.toString(), typeID);				
	}

	@Override
	public ConceptData getRemoteConceptProxy(String sessionID, String uri)
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);						
		// Data comes from DataCenter as seen by the session user.
		return DataCenter.getVertexData(uri, us.getUser().getId());
	}

	/**
	 * Starts from the user's DataCenter copy and loads the concept from the database only when
	 * that copy has no label; projects and info items are always replaced from the database.
	 * Exceptions are not caught and reach the caller after the connection is closed.
	 */
	@Override
	public ConceptData getRemoteConceptData(String sessionID, String uri) throws Exception
	{
		java.sql.Connection connection = null;
		
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);						
		ConceptData vdata = DataCenter.getVertexData(uri, us.getUser().getId());
		try
		{
			connection = DBConnectionProxy.getInstance().getConnection();
			
			if (vdata.getLabel() == null)
			{			
				vdata =  ConceptDBManager.loadVertexData(uri, connection);
			}
			vdata.getProjects().clear();
			vdata.getProjects().addAll(ConceptDBManager.loadConceptProjectsFromDB(uri, connection));
			vdata.getInfoItems().clear();
			vdata.getInfoItems().addAll(ConceptDBManager.loadInfoItemsForConcept(uri, connection));
		}
		finally
		{
			ConceptDBManager.closeConnection(connection);
		}
		return vdata;
	}

	@Override
	public String getNewLocalName(String nativeUri)
	{
		return null;
	}

	@Override
	public String getNamespace(String nativeUri)
	{
		return null;
	}

	@Override
	public boolean isConceptOfMine(String sessionID, String nativUri) throws Exception
	{
		IntegrationService is = new IntegrationService();
		if (is.isOriginalConcept(nativUri))
			return true;
		else
			return is.lecoontUriByNativeUri(nativUri) != null;
	}

	@Override
	public Collection<? extends RelatedConceptContainer> getNearsestConcepts(String sessionID, ConceptData vdata, String conceptTypeFilter, String relationTypeFilter, int direction)
			throws Exception
	{
		return ConceptPIDDBManager.getInstance().loadNearestConcepts(sessionID, vdata, conceptTypeFilter, relationTypeFilter, direction);
	}

	@Override
	public Collection<? extends WeightedConceptInfo> simpleSearch4Text(String sessionID, String text, String contextID) throws Exception
	{		
		// Without a session the method returns null rather than an empty list, and nothing is
		// cached.
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		if (us != null) 
		{									
			StringBuffer sb = new StringBuffer();
			sb.append("+(acl:");
			sb.append("all");
			sb.append(" acl:");
			sb.append(us.getUser().getId());				
			sb.append(")");
			ArrayList<ConceptData> foundConcepts = DataCenter.getInstance().getConceptIndex().search(text, sb.toString());						
			
			ArrayList<WeightedConceptInfo> plainConcepts = new ArrayList<WeightedConceptInfo>();						
			if (foundConcepts != null)
			{
				WeightedConceptInfo wci;			
				for (ConceptData vertexData : foundConcepts) 
				{
					try
					{
						Logger.getLogger("de.dfki.lecoont.web.integration.orig").log(Level.FINE,"getting concept data "+vertexData.getUri());
						wci = LeCoOnt2POJOConvertor.convertVertex2POJO(vertexData);
						
						if (wci != null)
						{
							Logger.getLogger("de.dfki.lecoont.web.integration.orig").log(Level.FINE,"concept data retrieved:"+wci.getUrl()+" "+wci.getLabel()+" "+wci.getNativeUri());					
						}
						else
						{
							Logger.getLogger("de.dfki.lecoont.web.integration.orig").log(Level.FINE,"concept is null:"+vertexData.getUri());					
						}
						
						// Only converted concepts with a non-empty label are kept.
						if (wci != null && !"".equals(wci.getLabel()) && wci.getLabel() != null)
							plainConcepts.add(wci);				

						// Checked after every hit, so the list stops at exactly 50 entries.
						if ( plainConcepts.size() == 50 )
							break;
					}
					catch (Exception e)
					{
						// A failing conversion is logged and skipped, leaving the rest of the
						// search intact.
						Logger.getLogger("de.dfki.lecoont.web.integration.orig").log(Level.SEVERE, vertexData.getUri(), e);					
					}
				}		
			}
			// Results are cached under the search text even when the list is empty.
			resultCache.addQueryResult(text, plainConcepts);
			return plainConcepts;							
		}
		else
		{
			return null;
		}		
	}
}
