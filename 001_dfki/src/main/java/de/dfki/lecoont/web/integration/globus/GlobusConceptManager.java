/*
 * Adapts a local concept source to a remote source reached through a SOAP client. Initialization
 * sets up the inherited local source first, then the client for the configured endpoint, then the
 * schema mapper. RDF dumps are fetched from the remote source under one transaction. Visibility
 * checks, relation indexing and semantic indexing do nothing here.
 */
package de.dfki.lecoont.web.integration.globus;

import client.GlobusOntoServiceClient;

import de.dfki.lecoont.web.integration.LocalVirtuosoConceptSource;
import de.dfki.pimo.virt.impl.VirtuosoOntoService;

import java.util.Properties;

public class GlobusConceptManager extends LocalVirtuosoConceptSource
{
	/**
	 * Set only in initialize, so createRDFDump needs initialize to have run first.
	 */
	protected GlobusOntoServiceClient clientExt;
	
	public GlobusConceptManager(String id, String title, Properties params)
	{
		super(id, title, params);
	}
	
	public void initialize() throws Throwable
	{
		super.initialize();
		
		// client for the remote Globus source
		clientExt = new GlobusOntoServiceClient(params.getProperty("soap.server.endpoint"));
		clientExt.initialize();
		initMapper(GlobusSchemaMapper.getInstance());
	}

	@Override
	public boolean conceptVisible(String sessionID, String conceptURI)
	{
		return false;
	}
	
	@Override
	public void createFulltextRelationIndex()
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
		// Filled in fixed order core, mwg, data, all fetched with the same transaction ID.
		String[] rdfModels = new String[3];
		
		status = "Getting trans ID";
		String transID = clientExt.startTransaction();
		status += "\nTrans ID " + transID;
		
		status += "\nGetting dumps";
		rdfModels[0] = clientExt.getRDFDump(transID, GlobusSchemaMapper.NG_CORE);
		status += "\nDumps received<br>Getting dumps";
		rdfModels[1] = clientExt.getRDFDump(transID,GlobusSchemaMapper.NG_MWG);
		status += "\nDumps received<br>Getting dumps";
		rdfModels[2] = clientExt.getRDFDump(transID, GlobusSchemaMapper.NG_DATA);
		status += "\nDumps received<br>Getting dumps";
		return rdfModels;
	}

	@Override
	public void createFulltextConceptIndex() throws Throwable
	{
	  	VirtuosoOntoService vos = new VirtuosoOntoService();
		// Login and password default to dba when absent from params.
		String sessionID = vos.createSession(params.getProperty("virtuoso.login", "dba"), params.getProperty("virtuoso.password", "dba"));
		vos.setSessionParameter(sessionID,"data.graphs","http://www.adiwa.net/Globus#mwg,http://www.adiwa.net/Globus#core,http://www.adiwa.net/Globus#data,http://www.adiwa.net/Globus#contask,http://www.adiwa.net/Globus#ti,http://www.adiwa.net/Globus#pt");
		// Rebuilds search labels over the graphs set in data.graphs just above.
		vos.updateSearchLabels(sessionID);
		vos.destroySession(sessionID);		
	}
	
}
