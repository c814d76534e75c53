package de.dfki.lecoont.web.client;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.util.URIUtils;

import java.util.ArrayList;

/**
 * Interface for access to the webservice
 */
public class LeCoOntWebARISClient {		
	/** Prefix of EU-ADiWA ontology URIs */
	public static final String LECOONT_URI_PREFIX = "lecoont://";
	/** URI prefix for EU-ADiWA ontology respository if handled as a virtual 
	 * source for the lecoont peer. */
	public static final String ADIWA_URI_PREFIX = LECOONT_URI_PREFIX + "www.adiwa.net/";	
	/** URI prefix for ARIS ontology repository if handled as a virtual 
	 * source for the lecoont peer. */
	public static final String ADIWA_ARIS_URI_PREFIX = LECOONT_URI_PREFIX + "www.adiwa.net/aris/";	
	 	  	
	// properties	  	
	private LeCoOntWebUserClient userClient = null;
	private LeCoOntWebConceptClient conceptClient = null;
	private LeCoOntWebConceptMapClient conceptMapClient = null;
	private LeCoOntWebConceptEditClient alterConceptClient = null;
	private LeCoOntWebConceptMapEditClient alterConceptMapClient = null;
	
	/**
	 * Null until logIn stores a session. Every call below forwards this value, so calls made
	 * before login send a null session ID.
	 */
	private String sessionID = null;
	private String endpointURL = null;
	
	/**
	 * Default contructor. Using no Proxy.
	 * @param endpointURL Service endpoint.
	 */
	public LeCoOntWebARISClient(String endpointURL){
		// Passes no proxy host and port -1. The anonymous marker fills the user, password and
		// domain slots.
		this(endpointURL, null, -1, AbstractLeCoOntWebClient.ANONYMOUS, AbstractLeCoOntWebClient.ANONYMOUS, AbstractLeCoOntWebClient.ANONYMOUS);		
	}
	
	/**
	 * Initializes the service client.
	 * Proxy is used with anonymous user login.
	 * @param endpointURL Service endpoint.
	 * @param proxyHost Host of proxy.
	 * @param proxyPort Port of proxy.
	 */
	public LeCoOntWebARISClient(String endpointURL, String proxyHost, int proxyPort) {
		this(endpointURL, proxyHost, proxyPort, AbstractLeCoOntWebClient.ANONYMOUS, AbstractLeCoOntWebClient.ANONYMOUS, AbstractLeCoOntWebClient.ANONYMOUS);
	}

	/**
	 * Initializes the service clients.
	 * Proxy is used.
	 * @param endpointURL Service endpoint.
	 * @param proxyHost Host of proxy.
	 * @param proxyPort Port of proxy.
	 * @param proxyUser User name for proxy login.
	 * @param proxyPasswd Password for proxy login.
	 * @param proxyDomain Domain for proxy login.
	 */
	public LeCoOntWebARISClient(	String endpointURL ,
								String proxyHost,
								int proxyPort,
								String proxyUser,
								String proxyPasswd,
								String proxyDomain) {
		
		// All five service clients get the same endpoint and proxy settings. Each one picks its
		// own service through getServicePath.
		this.endpointURL = endpointURL;
		userClient = new LeCoOntWebUserClient(
					endpointURL, proxyHost, proxyPort,proxyUser,
					proxyPasswd, proxyDomain);
		conceptClient = new LeCoOntWebConceptClient(
				endpointURL, proxyHost, proxyPort,proxyUser,
				proxyPasswd, proxyDomain);
		conceptMapClient = new LeCoOntWebConceptMapClient(
				endpointURL, proxyHost, proxyPort,proxyUser,
				proxyPasswd, proxyDomain);
		alterConceptClient = new LeCoOntWebConceptEditClient(
				endpointURL, proxyHost, proxyPort,proxyUser,
				proxyPasswd, proxyDomain);
		alterConceptMapClient = new LeCoOntWebConceptMapEditClient(
				endpointURL, proxyHost, proxyPort,proxyUser,
				proxyPasswd, proxyDomain);
	}
	
	/**
	 * Create new session and log user in.
	 * @param user User name.
	 * @param passwd User password.
	 * @return Return true if login successfull.
	 * @throws Exception
	 * Can be false positive, so in later cases use
	 * isLoggedIn or getSessionID to be sure.
	 */
	public boolean logIn(String user, String passwd)
	throws Exception {		
		// Overwrites any earlier session, even with null, so a failed login also drops the old
		// session. If createSession throws, the old session ID stays.
		sessionID = userClient.createSession(user, passwd);
		return isLoggedIn();
	}
	
	/**
	 * Returns current session ID.
	 * Returned value can be used by 
	 * methods of concept service client.
	 * @return Current session ID or null if not
	 * logged in.
	 */
	public String getSessionID() {
		return sessionID;
	}	
	
	/**
	 * Checks is user logged in
	 * @return Return true if logged in.
	 */
	public boolean isLoggedIn() {
		return sessionID != null;
	}
	/**
	 * Creates a session, requires a valid user login for a LeCoOnt repository.
	 * 
	 * @param user name (string)
	 * @param passwd (string)
	 * @return session token (string)
	 * @throws Exception
	 */	
	public String createSession(String user, String passwd)
	throws Exception {	
		// Unlike logIn, the new session is only returned, not stored. The other calls on this
		// client keep using sessionID.
		return userClient.createSession(user, passwd);
	}
	
	/**
	 * Creates a repository user account.
	 * 
	 * @param user name (string)
	 * @param passwd (string)
	 * @param email address for confirmation of the account (string)
	 * @return boolean
	 * @throws Exception
	 */	
	public boolean createUser(String user, String passwd, String email)
	throws Exception {
		// Sends the current session ID, which is null when not logged in.
		return userClient.createUser(sessionID, user, passwd, email);
	}

	/**
	 * Resets a forgotten user password, by email.
	 * 
	 * @param user name (string)
	 * @param email address for confirmation of the account (string)
	 * @param new user password (string)
	 * @return boolean
	 * @throws Exception
	 */	
	public boolean resetUserPasswd(String user, String email, String newPasswd)
	throws Exception {
		return userClient.resetUserPasswd(sessionID, user, email, newPasswd);
	}
	
	/**
	 * Updates a user password
	 * 
	 * @param user name (string)
	 * @param old user password (string)
	 * @param new user password (string)
	 * @return boolean
	 * @throws Exception
	 */	
	public boolean updateUserPasswd(String user, String oldPasswd, String newPasswd)
	throws Exception {
		// The only account call here that sends no session ID.
		return userClient.updateUserPasswd(user, oldPasswd, newPasswd);
	}
	
	/**
	 * Create a new concept. 
	 * 
	  * @param arisGUID Prefix of resource uri, should be a ARIS GUID if concept is in ARIS repository. 
	 * @param label Label of new concept
	 * @param altLabel Alternative label of new concept
	 * @param type Concept typeof new concept
	 * @param description Full description of new concept
	 * @param translation Translation of new concept
	 * @return Return new resource URI as String, or null if creation failed
	 * @throws Exception
	 */
	public String createConcept(String arisGUID,
								String label,
								String altLabel,
								ConceptStereotypes type,
								String description,
								String translation)
	throws Exception {
		// The namespace comes from the stereotype and the GUID becomes the local id. The service
		// gets type.getKey(), not the ordinal.
		String uriPrefix = URIGenerator.getTypedPrefix(type);
		// On success the returned URI is built locally from the GUID and type, not read from the
		// service response.
		if(alterConceptClient.createConcept(this.sessionID, uriPrefix, arisGUID, type.getKey(), label, altLabel, description, translation))
			return URIGenerator.generateURIFromGUID(arisGUID, type);
		return null;			
	}	
	
	/**
	 * Updates an existing concept in the reposiotory.
	 * This function allows only the change of labels and description.
	 *
	 * @param uri namespace#uri of the existing concept
	 * @param label Label of new concept
	 * @param altLabel Alternative label of new concept
	 * @param description Full description of new concept
	 * @param translation Translation of new concept
	 @return True if update was successful.
	 * @throws Exception
	 */
	public boolean updateConcept(String uri,
								String label,
								String altLabel,
								String description,
								String translation)
	throws Exception {
		// Expects a namespace#id URI. Part 0 is used as the namespace and part 1 as the id.
		String[] uriParts = URIUtils.splitUri(uri);
		// The type is read back from the repository because alterConcept needs it, and this keeps
		// the stored type unchanged. This costs an extra service call before each update.
		int typeID = conceptClient.getConceptData(this.sessionID, uriParts[0], uriParts[1]).getTypeID();
		return alterConceptClient.alterConcept(this.sessionID, uriParts[0], uriParts[1], typeID, label, altLabel, description, translation);
	}
	
	/**
	 * Returns data stored in repository for particular concept specified with namespace and id.
	 * @param uri namespace#uri of the concept
	 * @return Returns PlainConcept with available concept data.
	 * @throws Exception
	 */
	public PlainConceptInfo getConceptData(String uri)
	throws Exception {
		String[] uriParts = URIUtils.splitUri(uri);
		return conceptClient.getConceptData(this.sessionID, uriParts[0], uriParts[1]);
	}
	
	/**
	 * Auto completeion for concepts, for instance used in autosuggest functionality of concept input fields.
	 * Returns concepts containing label starting with substr.
	 * @param substr Prefix of concept label.
	 * @param typeID Concept type related with values in ConceptStereotypes.
	 * @return Returns set of concepts that cotain label starting with substr.
	 * @throws Exception
	 */
	public MultipleReturnData<WeightedConceptInfo> getConceptsOfTypeWithLabelLike(
			String substr, 
			int typeID) 
	throws Exception {
		return conceptClient.autoCompleteConceptByType(this.sessionID, substr, typeID);
	}
	
	/**
	 * Create new concept map with given type.
	 * @param cmName Name of concept map.
	 * @param type Concept map type as defined in ConceptMapTypes.
	 * @return Returns concept map ID > 0, or -1 if not successfull.
	 * @throws Exception
	 */
	public long createConceptMap(String cmName, ConceptMapTypes type)
	throws Exception {
		// Maps are always created under the ARIS prefix with "aris_". The map type is sent as its
		// ordinal, so reordering ConceptMapTypes changes what the service receives.
		ConceptMap cm = this.alterConceptMapClient.newConceptMap(
				this.sessionID, 
				cmName, 
				ADIWA_ARIS_URI_PREFIX, 
				"aris_", 
				type.ordinal());
		// A null map is reported as -1 rather than as an exception.
		if(cm == null)
			return -1;
		return cm.getId();		
	}
	
	/**
	 * Adds given concept nodes and related concept2map to concept map.
	 * @param cmID Concept map ID.
	 * @param c2ms Concepts with related concept2map, ordered in the way they appear on the map
	 * @throws Exception
	 */
	public void addConcepts2Map(long cmID, ArrayList<Concept2Map> c2ms)
	throws Exception {
		// encode in xml
		StringBuffer sb = new StringBuffer();
		// For one entry "ns#id" whose c2p has ordinal 2, this builds
		// <concepts><concept><namespace>ns</namespace><uri>id</uri><c2m>2</c2m></concept></concepts>.
		sb.append("<concepts>");	
		for(Concept2Map c2m: c2ms) {
			sb.append("<concept>");
			// A URI that does not split into exactly two parts still adds an empty
			// <concept></concept>. This keeps one element per list entry.
			String uri[] = c2m.uri.split("#");
			if(uri.length == 2) {
				sb.append("<namespace>");
				sb.append(uri[0]);
				sb.append("</namespace>");
				
				sb.append("<uri>");				
				sb.append(uri[1]);
				sb.append("</uri>");
				
				sb.append("<c2m>");
				// c2p is sent as its enum ordinal, so the order of its constants is part of what
				// the service reads.
				sb.append(c2m.c2p.ordinal());				
				sb.append("</c2m>");
			}
			sb.append("</concept>");				
		}
		sb.append("</concepts>");		
		alterConceptMapClient.newConceptMapFromList(sessionID, cmID, sb.toString());
	}
	
	/**
	 * Opens concept map and returns ist concept nodes with edges.
	 * @param cmID Concept map ID.
	 * @return Returns PlainConceptMap with nodes and edges.
	 * @throws Exception
	 */
	public PlainConceptMap openConceptMap(long cmID) throws Exception {
		return conceptMapClient.openConceptMap(sessionID, cmID);
	}
	
	/**
	 * Adds a relation/edge between two concepts on an existing map.
	 * @param cmID Concept map ID.
	 * @param conceptURIFrom First concept URI. Concept should exist in map.
	 * @param conceptURITo Second concept URI. Concept should exist in map.
	 * @param relaName Relation type.
	 * @return Returns true if edge was added successfuly.
	 * @throws Exception
	 */
	public boolean addConceptRelation (  	long cmID, 
											String conceptURIFrom,
											String conceptURITo,
											String relaName)
	throws Exception{
			// Defaults to an edge on the map only, not stored in the repository.
			return addConceptRelation(cmID, conceptURIFrom, conceptURITo, relaName, false);
	}
	
	/**
	 * Adds a relation/edge between two concepts on an existing map and optional saves relation if not available in repository.
	 * @param cmID Concept map ID.
	 * @param conceptURIFrom First concept URI. Concept should exist in map.
	 * @param conceptURITo Second concept URI. Concept should exist in map.
	 * @param relaName Relation type.
	 * @param saveInDB Adds relation in lecoont repository if not already exists there.
	 * @return Returns true if edge was added successfuly.
	 * @throws Exception
	 */	
	public boolean addConceptRelation (  	long cmID, 
			 								String conceptURIFrom,
											String conceptURITo,
											String relaName,
											boolean saveInDB)
	throws Exception{
		String[] uri1 = conceptURIFrom.split("#");
		String[] uri2 = conceptURITo.split("#");
		// Both URIs need a '#' with text after it. "a#" splits to one part and throws. "a#b#c" is
		// accepted and only a and b are used.
		if(uri1.length <= 1 || uri2.length <= 1)
			throw new Exception("ERR-5000");
		if(saveInDB)
			return alterConceptMapClient.addEdgeToMapPersistant(sessionID, cmID, uri1[0], uri1[1], uri2[0], uri2[1], relaName);
		else
			return alterConceptMapClient.addEdgeToMap(sessionID, cmID, uri1[0], uri1[1], uri2[0], uri2[1], relaName);
	}
}
