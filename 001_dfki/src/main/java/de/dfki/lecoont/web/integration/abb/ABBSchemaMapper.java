/*
 * Single shared mapper, created lazily on first request, that keeps all inherited mapping
 * behaviour and adds the named-graph uri for ABB data.
 */
package de.dfki.lecoont.web.integration.abb;

import de.dfki.lecoont.web.integration.DefaultSchemaMapper;

public class ABBSchemaMapper extends DefaultSchemaMapper
{
	private static ABBSchemaMapper _instance;
	
	public static ABBSchemaMapper getInstance()
	{
		if (_instance ==  null)
			_instance = new ABBSchemaMapper();
		return _instance;
	}
	
	/**
	 * Protected, so code outside the package and subclasses obtains the mapper through
	 * getInstance.
	 */
	protected ABBSchemaMapper()
	{
	}
	
	// namespaces
	public static String NG_ABB_DATA = "http://www.adiwa.net/ABBServIS/data";
}
