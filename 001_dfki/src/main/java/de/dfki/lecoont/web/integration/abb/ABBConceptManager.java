/*
 * Concept source that keeps its parent's behaviour, installs the shared ABBSchemaMapper once the
 * parent has initialized, and turns index and dump building into no-ops.
 */
package de.dfki.lecoont.web.integration.abb;

import de.dfki.lecoont.web.integration.LocalVirtuosoConceptSource;

import java.util.Properties;

public class ABBConceptManager extends LocalVirtuosoConceptSource
{

	public ABBConceptManager(String id, String title, Properties params)
	{
		super(id, title, params);
	}

	public void initialize() throws Throwable
	{
		super.initialize();
		// Called after super.initialize(), so the mapper is set on a source the parent has already
		// prepared.
		initMapper(ABBSchemaMapper.getInstance());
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
		// Callers get null, not an empty array, meaning no index was built.
		return null;
	}

	@Override
	public String[] createRDFDump() throws Throwable
	{
		return null;
	}

}
