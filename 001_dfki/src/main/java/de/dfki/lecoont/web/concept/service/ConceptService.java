/*
 * Serves concept lookups, autocompletion and edge-type queries for web clients. Most public
 * methods first resolve the session ID through UserSessionManager and return null (false in
 * conceptExists) when no session is found. URIs are translated between native and LeCoOnt forms
 * via IntegrationServiceImpl, and concept data is read from DataCenter, the database and the
 * sources of ConceptSourceManager. Results are converted to client objects by
 * LeCoOnt2POJOConvertor and wrapped in MultipleReturnData. The class keeps no instance state and
 * works only through these singletons and static managers.
 */
package de.dfki.lecoont.web.concept.service;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.model.EdgeTypeFactory;
import de.dfki.lecoont.model.VertexType;
import de.dfki.lecoont.web.concept.service.impl.ConceptServiceImpl;
import de.dfki.lecoont.web.concept.service.impl.DBRequests;
import de.dfki.lecoont.web.integration.ConceptSourceManager;
import de.dfki.lecoont.web.integration.IConceptSource;
import de.dfki.lecoont.web.integration.db.IntegrationDBManager;
import de.dfki.lecoont.web.integration.orig.EnCaSaConceptManager;
import de.dfki.lecoont.web.integration.service.IntegrationServiceImpl;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConceptService
{
	public static final String MAIN_REPOSITORY_ID = "main";

	public MultipleReturnData<ConceptMap> getRelatedMaps (String sessionID, String uriPrefix, String uriSuffix) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			// The full concept URI is prefix, "#", suffix: prefix "ns" and suffix "Car" give
			// "ns#Car".
			MultipleReturnData<ConceptMap> temp = new MultipleReturnData<ConceptMap>(ConceptDBManager.loadConceptProjectsFromDB(uriPrefix +"#"+ uriSuffix).toArray(new ConceptMap[0]));

			return temp;
		}

		return null;
	}

	public MultipleReturnData<PlainInfoItem> getRelatedInfo (String sessionID, String uriPrefix, String uriSuffix) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			// The connection is closed in the finally block, so it is released even when loading
			// or conversion throws.
			Connection conn = DBConnectionProxy.getInstance().getConnection();

			try
			{
				ArrayList<ConceptInfoItem> temp = ConceptDBManager.loadInfoItemsForConcept(uriPrefix +"#"+ uriSuffix, conn);
				ArrayList<PlainInfoItem> ret = new ArrayList<PlainInfoItem>();
	
				for(ConceptInfoItem v : temp)
				{
					ret.add(LeCoOnt2POJOConvertor.convertVertexInfoItem2POJO(v));
				}
	
				return new MultipleReturnData<PlainInfoItem>(ret.toArray(new PlainInfoItem[0]));
			}
			finally
			{
				ConceptDBManager.closeConnection(conn);
			}
		}

		return null;
	}

	public PlainConceptInfo getConceptData (String sessionID, String namespace, String uri) throws Exception
	{
		// A null or blank namespace leaves uri unchanged; otherwise "#" is added only if missing,
		// so both "ns" and "ns#" with uri "Car" give "ns#Car".
		if(namespace != null && ! "".equals(namespace.trim()))
		{
			if(! namespace.endsWith("#"))
				namespace += "#";
			uri = namespace + uri;
		}

		// Delegates with no concept, relation or source filter, direction 2, and subconcepts
		// included.
		return getFilteredConceptData(sessionID, uri, null, null, null, 2);
	}

	/**
	 * Tries the cheap paths first and only falls back to the full source-querying lookup when
	 * neither finds the concept.
	 */
	public WeightedConceptInfo getConceptDataLightweight (String sessionID, String lcoOrNativUri) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			ConceptData cd = null;
			
			// The given URI is tried as a LeCoOnt URI first; if that yields nothing, it is treated
			// as a native URI and mapped to its LeCoOnt URI.
			if(DataCenter.conceptExists(lcoOrNativUri))
				cd = DataCenter.getVertexData(lcoOrNativUri, us.getUser());
			
			if(cd == null)
			{
				String lcoUri = IntegrationServiceImpl.lecoontUriByNativeUri(lcoOrNativUri);

				if(lcoUri != null)
					cd = DataCenter.getVertexData(lcoUri, us.getUser());
			}
			
			if(cd != null)
			{
				WeightedConceptInfo wci = LeCoOnt2POJOConvertor.convertVertex2POJO(cd);
				// The concept is read-only only when it is write-locked by a user whose ID differs
				// from the session user's; unlocked concepts or ones locked by the same user stay
				// editable.
				if (cd.getWriteLockedBy() != null)
					wci.setReadOnly(us.getUser().getId() != cd.getWriteLockedBy().getId());
				else
					wci.setReadOnly(false);

				return wci;
			}
			else
				return getFilteredConceptData(sessionID, lcoOrNativUri, null, null, null, 2);
		}

		return null;
	}

	public WeightedConceptInfo getFilteredConceptData (String sessionID, String nativUri, String conceptTypeFilter,
			String relationTypeFilter, String sourcesFilter, int direction) throws Exception
	{
		try
		{
			return getFilteredConceptDataInt(sessionID, nativUri, conceptTypeFilter, relationTypeFilter, sourcesFilter, direction, true);
		}
		finally
		{
			// Runs after the inner lookup whether it returns or throws, so the index batch step is
			// never skipped.
			DataCenter.getInstance().getConceptIndex().addRelaxedInBatch();
		}  	
	}

	/**
	 * Resolves the URI, rebuilds the concept from a source when needed, collects nearest concepts
	 * from every source, then reloads the concept from the database and converts it. Returns null
	 * for an unknown session or when no concept data can be found or reloaded.
	 */
	public WeightedConceptInfo getFilteredConceptDataInt (String sessionID, String lcoOrNativUri, String conceptTypeFilter,
			String relationTypeFilter, String sourcesFilter, int direction, boolean getSubconcepts) 
		throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);
		
		if(us != null)
		{
			Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "lcoOrNativUri: " + lcoOrNativUri);

			String nativeUri = IntegrationServiceImpl.nativeUriByLeCoOntUri(lcoOrNativUri);

			Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "nativeUri: " + nativeUri);

			// No mapping means the input is taken as the native URI itself.
			if(nativeUri == null)
				nativeUri = lcoOrNativUri;
			
			List<IConceptSource> sources = ConceptSourceManager.getInstance().getSourcesByUri(sessionID, nativeUri);
		
			Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "sources: " + sources.size() + "nativeUri: " + nativeUri);

			ConceptData vdata = null;

			// Local data is looked up by native URI first, then by the URI as given.
			if(DataCenter.conceptExists(nativeUri))
				vdata = DataCenter.getVertexData(nativeUri, us.getUser().getId());
			else
			{
				if(DataCenter.conceptExists(lcoOrNativUri))
					vdata = DataCenter.getVertexData(lcoOrNativUri, us.getUser().getId());
			}

			List<RelatedConceptContainer> relConcepts = new ArrayList<RelatedConceptContainer>();
	
			for (IConceptSource iConceptSource : sources)
			{
				try
				{
					Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "source: " + iConceptSource.getID());

					// With no local data, or only a proxy, each non-EnCaSa source in turn gets a
					// chance to rebuild the concept. Once a rebuild succeeds the type is set to
					// CONCEPT, so later sources skip this step; if a rebuild returns null, the
					// next source tries again.
					if((vdata == null || vdata.getType() == VertexType.CONCEPT_PROXY) 
							&& ! (iConceptSource instanceof EnCaSaConceptManager))
					{
						Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "Concept rebirth " + nativeUri + "source: " + iConceptSource.getID());

						vdata = IntegrationServiceImpl.rebearExternalConcept(sessionID, nativeUri, iConceptSource.getID());

						if(vdata != null)
						{
							vdata.setType(VertexType.CONCEPT);
						}

						Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "Concept reborn " + vdata + "source: " + iConceptSource.getID());
					}

					// Nearest concepts are taken from every source, the EnCaSa one included, as
					// soon as concept data exists, and merged into relConcepts.
					if(vdata != null && getSubconcepts)
					{
						Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "Embedding nearest concepts " + vdata + " source: " + iConceptSource.getID());
						embedNearestConcepts(relConcepts, iConceptSource.getNearsestConcepts(sessionID, vdata, conceptTypeFilter, relationTypeFilter, direction));
					}
				}
				catch(Exception e)
				{
					// A failure in one source is logged and the loop goes on to the next, so one
					// bad source does not abort the lookup.
					Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.SEVERE, "" + lcoOrNativUri + " " + nativeUri, e);
				}
			}
	
			if(vdata != null)
			{
				// Reloads by URI so the returned data reflects the stored state; if the concept is
				// not in the database the result is null.
				vdata = ConceptDBManager.loadVertexData(vdata.getUri());
				
				if(vdata == null)
					Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.SEVERE, "" + lcoOrNativUri + " " + nativeUri + " not in DB!");
			}
			
			if(vdata != null)
			{
				Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "converting to WCI " + vdata);
				WeightedConceptInfo data = LeCoOnt2POJOConvertor.convertVertex2POJO(vdata);
				if (vdata.getWriteLockedBy() != null)
					data.setReadOnly(us.getUser().getId() != vdata.getWriteLockedBy().getId());
				else
					data.setReadOnly(false);

				data.setNearestConcepts(relConcepts.toArray(new RelatedConceptContainer[0]));
				
				Logger.getLogger("de.dfki.lecoont.web.concept.service").log(Level.FINE, "converting finished " + data);

				return data;
			}
		}

		return null;
	}

	/**
	 * Merges incoming containers into relConcepts, keyed by direction plus relation name. Matching
	 * containers get the new concepts appended unless a concept's URL, or its native URI, equals
	 * the URL of one already present. For example, existing (1, "isA") holding [A] merged with
	 * incoming (1, "isA") holding [A, B] becomes [A, B]. An incoming concept is compared only with
	 * the container's concepts as they were before this merge. An unmatched incoming container is
	 * added as the same object, so later merges update it in place.
	 */
	private void embedNearestConcepts (List<RelatedConceptContainer> relConcepts, Collection<? extends RelatedConceptContainer> nearsestConcepts)
	{
		// merge the next nearest concepts into existing containers
		
		for (RelatedConceptContainer nc : nearsestConcepts)
		{
			boolean containerThere = false;

			for (RelatedConceptContainer rcc : relConcepts)
			{
				if(nc.getDirection() == rcc.getDirection() && nc.getRelationName().equals(rcc.getRelationName()))
				{
					containerThere = true;
					
					ArrayList<PlainConceptInfo> newList = new ArrayList<PlainConceptInfo>();

					for (PlainConceptInfo rpci : rcc.getConcepts())
						newList.add(rpci);

					for (PlainConceptInfo npci : nc.getConcepts())
					{
						boolean alreadyThere = false;

						for (PlainConceptInfo rpci : rcc.getConcepts())
						{
							if(npci.getUrl().equals(rpci.getUrl())|| 
									npci.getNativeUri() != null && npci.getNativeUri().equals(rpci.getUrl()))
							{
								alreadyThere = true;
								break;
							}
						}

						if(! alreadyThere)
							newList.add(npci);
					}
					
					rcc.setConcepts(newList.toArray(new PlainConceptInfo[0]));
					break;
				}
			}
			
			// insert the whole container, if there is no matching one yet
			
			if(! containerThere)
				relConcepts.add(nc);
		}
	}

	/**
	 * Builds the URI as namespace + "#" + uri directly, without the "#" check that getConceptData
	 * applies.
	 */
	public boolean conceptExists (String sessionID, String namespace, String uri) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			Connection conn = DBConnectionProxy.getInstance().getConnection();

			try
			{
				return ConceptDBManager.conceptExists(namespace + "#" + uri, conn);
			}
			finally
			{
				ConceptDBManager.closeConnection(conn);
			}
		}

		return false;
	}

	/**
	 * Queries the chosen sources for matches of substr, removes duplicates and converts what
	 * remains.
	 */
	public MultipleReturnData<WeightedConceptInfo> autoCompleteConceptWithinSources (String sessionID, String substr, int typeID, String srcIDs) 
		throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			ArrayList<IConceptSource> sources = ConceptSourceManager.getInstance().getSources();
			ArrayList<ConceptData> result = new ArrayList<ConceptData>();

			for (IConceptSource iConceptSource : sources)
			{
				// A null or empty srcIDs selects all sources; otherwise a source is queried when
				// its ID occurs anywhere in srcIDs as a substring.
				if(srcIDs == null || srcIDs.isEmpty() || srcIDs.indexOf(iConceptSource.getID()) != -1)
				{
					ArrayList<ConceptData> partResults = iConceptSource.autoCompleteConcept(sessionID, substr, 
							typeID == -1 ? "-1" : IntegrationDBManager.resolveType(typeID, iConceptSource.getDbID()));
					
					result.addAll(partResults);
				}
			}

			// Duplicates are removed in source order, so the first source to return a concept
			// decides which copy is kept.
			result = filterAutoCompletionResultUnique(result);

			WeightedConceptInfo[] resultArr = new WeightedConceptInfo[result.size()];

			for (int i = 0; i < result.size(); i++)
			{
				WeightedConceptInfo wci = LeCoOnt2POJOConvertor.convertVertex2POJO(result.get(i));
				resultArr[i] = wci;
			}

			return new MultipleReturnData<WeightedConceptInfo>(resultArr);
		}

		return null;
	}

	/**
	 * Keeps the first ConceptData per identity, registering both its URI and its native URI as
	 * keys. A later entry is dropped if its URI or its native URI is already a key: after A with
	 * URI u1 and native URI n1, an entry with URI n1, or one with native URI u1, is skipped.
	 */
	protected ArrayList<ConceptData> filterAutoCompletionResultUnique(ArrayList<ConceptData> result)
	{
		ArrayList<ConceptData> cdList = new ArrayList<ConceptData>();
		HashMap<String, ConceptData> cds = new HashMap<String, ConceptData>();

		for (Iterator<ConceptData> iterator = result.iterator(); iterator.hasNext();)
		{
			ConceptData cd = iterator.next();
			
			if(! cds.containsKey(cd.getUri()) && (cd.getNativeUri() == null || ! cds.containsKey(cd.getNativeUri())))
			{
				cdList.add(cd);
				cds.put(cd.getUri(), cd);

				if(cd.getNativeUri() != null)
					cds.put(cd.getNativeUri(), cd);
			}
		}

		return cdList;
	}

	/**
	 * Searches all sources with no type filter.
	 */
	public MultipleReturnData<WeightedConceptInfo> autoCompleteConcept (String sessionID, String substr) throws Exception
	{
		return autoCompleteConceptWithinSources(sessionID, substr, -1, null);
	}

	public MultipleReturnData<WeightedConceptInfo> autoCompleteConceptFiltered (String sessionID, String concept, int filter) 
		throws Exception
	{
		// Searches all sources, with filter used as the type ID.
		return autoCompleteConceptWithinSources(sessionID, concept, filter, null);
	}

	public MultipleReturnData<EdgeType> autoCompleteEdge (String sessionID, String edge) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			EdgeType[] result;

			// "*" returns every known edge type; any other string is passed to the edge
			// autocompletion.
			if(edge.equals("*"))
				result = EdgeTypeFactory.getInstance().getAllEdgeTypes().toArray(new EdgeType[0]);
			else
				result = ConceptServiceImpl.getAutoCompletionEdge(edge);

			// Sorts the array in place by label with String.compareTo, which is case-sensitive.
			Arrays.sort(result, new Comparator<EdgeType>() {

				@Override
				public int compare(EdgeType o1, EdgeType o2)
				{
					return o1.getLabel().compareTo(o2.getLabel());
				}
			});

			return new MultipleReturnData<EdgeType>(result);
		}
		else
			return null;
	}

	public MultipleReturnData<PlainConceptInfo> getMostUsedConcepts (String sessionID) throws Exception
	{
		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if(us != null)
		{
			// Passes 10 as the limit to DBRequests.getMostUsedConcepts.
			return new MultipleReturnData<PlainConceptInfo>(DBRequests.getMostUsedConcepts(10).toArray(new PlainConceptInfo[0]));
		}

		return null;
	}
}
