/*
 * Single shared mapper, created lazily on first request, that inherits all mapping behaviour,
 * needs no setup of its own, and exposes the core, data and mwg named-graph uris.
 */
package de.dfki.lecoont.web.integration.globus;

import de.dfki.lecoont.web.integration.DefaultSchemaMapper;

public class GlobusSchemaMapper extends DefaultSchemaMapper
{
	private static GlobusSchemaMapper _instance;
	
	public static GlobusSchemaMapper getInstance()
	{
		if (_instance ==  null)
			_instance = new GlobusSchemaMapper();
		return _instance;
	}
	
	protected GlobusSchemaMapper()
	{
	}
	
	/**
	 * Does nothing, so initializing this mapper adds nothing to what construction already sets up.
	 */
	public void initialize()
	{
	}
	
	// namespaces
	public static String NG_CORE = "http://www.adiwa.net/Globus#core";
	public static String NG_DATA = "http://www.adiwa.net/Globus#data";
	public static String NG_MWG = "http://www.adiwa.net/Globus#mwg";
}
