/*
 * A shared client calls SOAP operations on a remote service through Apache Axis. Each call builds
 * a fresh Axis Call aimed at the stored endpoint. login stores the endpoint and the session ID
 * that getGroups and logout then send as their only argument, so login should come first.
 */
package de.dfki.km.aloe;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class AloeWSClient {

	private static AloeWSClient instance = null;

	public final static String METHOD_CONTRIBUTE_FILE = "contributeFile";
	public final static String METHOD_CONTRIBUTE_BOOKMARK = "contributeBookmark";
	public final static String GET_GROUPS = "getGroups";

	private String endpoint = "http://localhost:8080/axis/services/FlorWebService";
	private String sessionID = null;

	protected AloeWSClient() {
	}

	/**
	 * Returns the same instance on every call, creating it on the first.
	 */
	public static AloeWSClient getInstance() {
		if (instance == null) {
			instance = new AloeWSClient();
		}
		return instance;
	}

	public Object invokeAloeMethod(String methodName, Object[] parameters)
			throws Exception {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new URL(endpoint));
		// Arguments are sent positionally under a fixed namespace URI.
		call.setOperationName(new QName("http://soapinterop.org/",
				methodName));
		return call.invoke(parameters);
	}

	public String login( String endpoint, String userID, String password) throws Exception {
		// When a session exists, the given endpoint and credentials are ignored and the current
		// session ID is returned.
		if (!isLoggedIn()) {
			this.endpoint = endpoint;
			String[] result = (String[]) invokeAloeMethod("login", new Object[] { userID, password });
			if (result != null) {
				sessionID = result[0];
			}
			
		} 
		return sessionID;
	}

	
	public void logout()throws Exception{
		invokeAloeMethod("destroySession", new Object[] { sessionID });
		// Cleared only after the remote call returns; if it throws, isLoggedIn still reports true.
		sessionID=null;
	}
	
	public boolean isLoggedIn(){
		return sessionID!=null;
	}
	
	public ArrayList<Group> getGroups()throws Exception{
		ArrayList<Group> groupList = new ArrayList<Group>();
		String[][] groups= (String[][])invokeAloeMethod(GET_GROUPS, new Object[] { sessionID });
		// Each row becomes one Group; a two-value row leaves creatorId null, and values past the
		// third are dropped.
		for(int i=0;i<groups.length;i++){
			Group group = new Group();
			String[] groupData = groups[i];
			// each row holds name, description and creator id in that order
			for(int j=0;j<groupData.length;j++){
				if(j==0){
					group.name=groupData[j];
				}else if(j==1){
					group.description=groupData[j];
				}else if(j==2){
					group.creatorId=groupData[j];
				}
			}
			groupList.add(group);
		}
		return groupList; 
		
	}
		
	public class Group {
		public String name;
		public String description;
		public String creatorId;		
	}


}
