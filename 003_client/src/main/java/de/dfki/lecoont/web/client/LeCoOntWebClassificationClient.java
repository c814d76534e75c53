/*
 * Wraps the classification web service. Each public method packs its arguments into an Object
 * array in the positional order the remote operation expects. It calls the inherited invokeMethod
 * with one of the operation-name constants and turns the returned OMElement into a SearchResult, a
 * boolean or a list of concept maps through AXIOMDeserializer. The paging and filter calls take
 * only a session ID, so the page position they move is held by the service for that session, not
 * by this object. Two methods turn int arrays into comma-separated strings before sending.
 */
package de.dfki.lecoont.web.client;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.SearchResult;

import org.apache.axiom.om.OMElement;

public class LeCoOntWebClassificationClient extends AbstractLeCoOntWebClient {
	// service functions
	public static final String GET_SEARCH_SESSION = "getSearchSession4Query";
	
	/**
	 * Each constant is the operation name handed to invokeMethod, so changing a string changes
	 * which remote operation is called, not only a Java identifier.
	 */
	public static final String GET_SESSION_FIRST_PAGE = "getSessionFirstPage";
	public static final String GET_SESSION_LAST_PAGE = "getSessionLastPage";
	public static final String GOTO_SESSION_PAGE = "goToSessionPage";
	public static final String GOTO_NEXT_PAGE = "goToNextSessionPage";
	public static final String GOTO_PREV_PAGE = "goToPrevSessionPage";	
	public static final String HAS_NEXT_PAGE = "hasNextSessionPage";	
	public static final String HAS_PREV_PAGE = "hasPrevSessionPage";
	public static final String SET_SESSION_FILTER = "setSessionMultiFilter";
	public static final String ADD_TASK_CONCEPT = "addContextConcept";
	public static final String SET_SESSION_FEEDBACK_FILTER = "setSessionFeedbackFilter";
	public static final String GET_CONTEXT_CONCEPTS = "getContextConcepts";
	public static final String GET_CONTEXT_LIST_CONCEPTS = "getConcepts4ContextGUIDList";	
	public static final String GET_URL_CONCEPTS = "getSearchSession4Url";
	public static final String GET_CONTEXT_CONCEPT_MAPS = "getContextConceptMaps";
	public static final String ADD_CONCEPT_MAP_TO_TASK = "addConceptMap2Context";
	public static final String ADD_CONCEPT_MAPS_TO_TASK = "addConceptMaps2Context";
	public static final String REMOVE_CM_FROM_TASK = "removeCMFromConcept";
	public static final String REMOVE_CMs_FROM_TASK = "removeCMsFromContext";
	
	/**
	 * All three constructors forward their arguments unchanged to the matching superclass
	 * constructor.
	 */
	public LeCoOntWebClassificationClient(String endpointURL) {
		super(endpointURL);
	}

	public LeCoOntWebClassificationClient(String endpointURL,
			String proxyHost, int proxyPort) {
		super(endpointURL, proxyHost, proxyPort);
	}

	public LeCoOntWebClassificationClient(String endpointUrl,
			String proxyHost,
			int proxyPort,
			String proxyUser,
			String proxyPasswd,
			String proxyDomain) {
		super(endpointUrl, proxyHost, proxyPort, proxyUser, proxyPasswd,
				proxyDomain);
	}
	
	/**
	 * The argument array is sent as conceptType, sessionID, query, taskID in that order, and the
	 * reply is parsed as a SearchResult.
	 */
	public SearchResult getSearchSession(
			final int searchType, 
			final int conceptType,
			final String sessionID, 
			final String query,
			final int taskID)
	 throws Exception {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(
				GET_SEARCH_SESSION,
				new Object[] { conceptType, sessionID, query, taskID }));
	}
	
	/**
	 * This method and getSessionLastPage send only the session ID and rely on the service's
	 * per-session state to know which result set to page.
	 */
	public SearchResult getSessionFirstPage(final String sessionID)
	throws Exception  {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(GET_SESSION_FIRST_PAGE, new Object [] {
				sessionID 
			}));
	}
	
	public SearchResult getSessionLastPage(final String sessionID)
	throws Exception {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(GET_SESSION_LAST_PAGE, new Object [] {
			sessionID 
		}));
	}
	
	/**
	 * pageNumber is boxed and sent with no range check in this method.
	 */
	public SearchResult goToSessionPage(final String sessionID, final int pageNumber)
	throws Exception {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(GOTO_SESSION_PAGE, new Object [] {
				sessionID, pageNumber  
			}));
	}
	
	/**
	 * A single typeID is sent to the operation named setSessionMultiFilter, and the reply is
	 * parsed as a SearchResult.
	 */
	public SearchResult setSessionFilter(final String sessionID, final int typeID)
	throws Exception {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(SET_SESSION_FILTER, new Object [] {
				sessionID, typeID  
			}));
	}
	
	public SearchResult goToNextSessionPage(final String sessionID)
	throws Exception {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(GOTO_NEXT_PAGE, new Object [] {
				sessionID 
			}));
	}
	
	public SearchResult goToPrevSessionPage(final String sessionID)
	throws Exception {
		return AXIOMDeserializer.deserializeSearchResult(invokeMethod(GOTO_PREV_PAGE, new Object [] {
				sessionID 
			}));
	}
	
	/**
	 * This method and hasNextSessionPage parse a boolean reply. A caller can use them to test
	 * before calling goToPrevSessionPage or goToNextSessionPage.
	 */
	public boolean hasPrevSessionPage(final String sessionID)
	throws Exception {		
		OMElement methodReturn = invokeMethod(HAS_PREV_PAGE, new Object [] {
				sessionID 
			});
		return AXIOMDeserializer.deserializeBooleanResult(methodReturn);
	}
	
	public boolean hasNextSessionPage(final String sessionID)
	throws Exception {
		OMElement methodReturn = invokeMethod(HAS_NEXT_PAGE, new Object [] {
				sessionID 
			});
		return AXIOMDeserializer.deserializeBooleanResult(methodReturn);
	}
	
	/**
	 * The flag is sent as a boxed Boolean after the session ID.
	 */
	public SearchResult setSessionFeedbackFilter(final String sessionID, final boolean useFeedbackFilter)
	throws Exception {
		OMElement methodReturn = invokeMethod(SET_SESSION_FEEDBACK_FILTER, new Object [] {
				sessionID, useFeedbackFilter
			});		
		return AXIOMDeserializer.deserializeSearchResult(methodReturn);
	}
	
	/**
	 * Arguments go as sessionID, taskID, conceptURI, addType. The reply is parsed as a
	 * SearchResult, not as a success flag.
	 */
	public SearchResult addTaskConcept(final String sessionID, final int taskID,final String conceptURI,final int addType)
	throws Exception {		
		OMElement methodReturn = invokeMethod(ADD_TASK_CONCEPT, new Object [] {
				sessionID, taskID, conceptURI, addType  
			});		
		return AXIOMDeserializer.deserializeSearchResult(methodReturn);
	}
	
	public SearchResult getTaskConcepts(final String sessionID, final int taskID)
	throws Exception {
		OMElement methodReturn = invokeMethod(GET_CONTEXT_CONCEPTS, new Object [] {
				sessionID, taskID  
			});		
		return AXIOMDeserializer.deserializeSearchResult(methodReturn);		
	}
	
	/**
	 * parentTaskIds goes over as one string exactly as given, with no joining or validation here,
	 * unlike the int-array methods below.
	 */
	public SearchResult getParentTasksConcepts(
			final String sessionID, 
			final int subTaskID,
			final String parentTaskIds
		)
	throws Exception {
		OMElement methodReturn = invokeMethod(GET_CONTEXT_LIST_CONCEPTS, new Object [] {
				sessionID, parentTaskIds
			});		
		return AXIOMDeserializer.deserializeSearchResult(methodReturn);
	}
	
	/**
	 * A literal 0 is placed before the session ID, so this call's positional layout is 0,
	 * sessionID, url, taskID.
	 */
	public SearchResult getUrlConcepts(final String sessionID, final String url, final int taskID)
	throws Exception {
		OMElement methodReturn = invokeMethod(GET_URL_CONCEPTS, new Object [] {
				0, sessionID, url, taskID  
			});		
		return AXIOMDeserializer.deserializeSearchResult(methodReturn);
	}	
	
	/**
	 * Concept map replies here and in the add and remove methods below are all parsed by
	 * deserializeOntologyProjects into MultipleReturnData<ConceptMap>.
	 */
	public MultipleReturnData<ConceptMap> getTaskConceptMaps(final String sessionID, final int taskID)
	throws Exception {
		OMElement methodReturn = invokeMethod(GET_CONTEXT_CONCEPT_MAPS, new Object [] {
				sessionID, taskID
			});					
		return AXIOMDeserializer.deserializeOntologyProjects(methodReturn);
	}
	
	public MultipleReturnData<ConceptMap> addConceptMap2Task(final String sessionID, final int taskID, final int ontoProjID)
	throws Exception {				
		OMElement methodReturn = invokeMethod(ADD_CONCEPT_MAP_TO_TASK, new Object [] {
				sessionID, taskID, ontoProjID
			});				
		return AXIOMDeserializer.deserializeOntologyProjects(methodReturn);		
	}
	
	public MultipleReturnData<ConceptMap> addConceptMaps2Task(
			final String sessionID, 
			final int taskID, 
			final int ontoProjIDs[])
	throws Exception {				
		// Each ID is followed by a comma, so {3, 7} becomes "3,7," with a trailing comma. An empty
		// array sends the empty string.
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < ontoProjIDs.length; i++) {
			sb.append(ontoProjIDs[i]);
			sb.append(",");
		}
		OMElement methodReturn = invokeMethod(ADD_CONCEPT_MAPS_TO_TASK, new Object [] {
				sessionID, taskID, sb.toString() 
			});				
		return AXIOMDeserializer.deserializeOntologyProjects(methodReturn);
	}
	
	public MultipleReturnData<ConceptMap> removeCMFromTask(
			final String sessionID, 
			final int taskID, 
			final int tcmID)
	throws Exception {
		
		OMElement methodReturn = invokeMethod(REMOVE_CM_FROM_TASK, new Object [] {
				sessionID, taskID, tcmID 
			});				
		return AXIOMDeserializer.deserializeOntologyProjects(methodReturn);
	}
	
	/**
	 * The Java parameter order is tcmIDs then taskID, but the wire order is sessionID, taskID,
	 * joined IDs, matching removeCMFromTask.
	 */
	public MultipleReturnData<ConceptMap> removeCMsFromTask(
			final String sessionID, 
			final int tcmIDs[], 
			final int taskID)
	throws Exception {
		// The IDs are joined as in addConceptMaps2Task, so {5} is sent as "5,".
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < tcmIDs.length; i++) {
			sb.append(tcmIDs[i]);
			sb.append(",");
		}	
		OMElement methodReturn = invokeMethod(REMOVE_CMs_FROM_TASK, new Object [] {
				sessionID, taskID, sb.toString() 
			});								
		return AXIOMDeserializer.deserializeOntologyProjects(methodReturn);
	}
	
	/**
	 * Namespace this client supplies to the base class. It differs from the concept clients, which
	 * share one namespace among themselves.
	 */
	@Override
	protected String getQName() {
		return "http://service.classification.web.lecoont.dfki.de";
	}
	
	/**
	 * Service path supplied to the base class; the trailing slash is part of the value.
	 */
	@Override
	protected String getServicePath() {
		return "ClassificationService/";
	}
}
