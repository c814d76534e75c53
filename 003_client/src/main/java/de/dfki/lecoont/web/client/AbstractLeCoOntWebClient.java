package de.dfki.lecoont.web.client;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.axis2.transport.http.HttpTransportProperties;

/**
 * This class is responsible to make a WebService connection to an AXIS2 web application.
 */
public abstract class AbstractLeCoOntWebClient {
	
	/** This constant contains the anonymous string for proxy users **/
	public static final String ANONYMOUS = "anonymous";

	/** This attribute contains the WebService endpoint URL. **/
	protected String endpointUrl = null;

	/** This attribute contains the host name of the used HTTP-proxy. **/
	protected String proxyHost = null;
	
	/** This attribute contains the portnumber of the used HTTP-proxy. **/
	protected int proxyPort = 3128;
	
	/** This attribute contains the username for the used HTTP-proxy.
	 It is crucial if the proxy uses authentication **/
	protected String proxyUser = null;
	
	/** This attribute contains the password for the used HTTP-proxy.
	 It is crucial if the proxy uses authentication **/
	protected String proxyPasswd = null;
	
	/** This attribute contains the domain name for the used HTTP-proxy.
	 It is crucial if the proxy uses authentication **/
	protected String proxyDomain = null;
	
	/**
	 * With a null proxy host no proxy is configured, so the port passed here is never used.
	 */
	public AbstractLeCoOntWebClient( String endpointURL ) {
		this( endpointURL, null, 3128 );
	}
	
	public AbstractLeCoOntWebClient( String endpointURL, String proxyHost, int proxyPort ) {
		// Proxy credentials default to ANONYMOUS when none are given.
		this( endpointURL, proxyHost, proxyPort, ANONYMOUS, ANONYMOUS, ANONYMOUS );
	}

	public AbstractLeCoOntWebClient( String endpointUrl, String proxyHost,
			int proxyPort, String proxyUser, String proxyPasswd,
			String proxyDomain) {
		super();
		if (!endpointUrl.endsWith("/"))
			endpointUrl += "/";
		this.endpointUrl = endpointUrl + getServicePath();
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPasswd = proxyPasswd;
		this.proxyDomain = proxyDomain;
	}
	
	/**
	 * Invokes the webservice method.
	 * 
	 * @param methodName the name of the service interface method.
	 * @param parameters the parameters of the method.
	 * 
	 * @return the invoked webservices method returns an OMElement Object.
	 * 
	 * @throws Exceptions of the AXIS2 RPC Client.
	 */
	public OMElement invokeMethod( String methodName, Object[] parameters ) throws Exception {
		// A new RPCServiceClient is built on every call, so changes to the proxy fields take
		// effect on the next invocation.
		RPCServiceClient client = new RPCServiceClient();
		Options options = client.getOptions();
		EndpointReference targetEndpoint = new EndpointReference(	endpointUrl );
		options.setTo(targetEndpoint);

		if (this.proxyHost != null) {
			HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();

			proxyProperties.setProxyName(this.proxyHost);
			proxyProperties.setProxyPort(this.proxyPort);
			// Null credentials are replaced with ANONYMOUS, so the proxy properties always get
			// non-null values.
			proxyProperties.setDomain(proxyDomain == null ? ANONYMOUS
					: proxyDomain);
			proxyProperties
					.setUserName(proxyUser == null ? ANONYMOUS
							: proxyUser);
			proxyProperties.setPassWord(proxyPasswd == null ? ANONYMOUS
					: proxyPasswd);
			// HTTP/1.0 is forced only when going through a proxy; direct calls keep the default
			// protocol version.
			options.setProperty("__HTTP_PROTOCOL_VERSION__",
					"HTTP/1.0");
			options.setProperty("PROXY", proxyProperties);
		}

		options.setCallTransportCleanup(true);
		options.setProperty("REUSE_HTTP_CLIENT", Boolean.TRUE);
		// The operation namespace comes from the subclass and the local part is the method name.
		QName operation = new QName(getQName(), methodName);
		OMElement result = client.invokeBlocking(operation, parameters);
		client.cleanupTransport();
		return result;
	}

	/**
	 * This method returns with the WebService ServiceInterface pathname.
	 */
	protected abstract String getServicePath();

	/**
	 * This method returns the Qualified Name of the webservices Service Interface class.
	 */
	protected abstract String getQName();

}
