/*
 * Serializable transfer bean that bundles a map header with arrays of concepts, edges and layout
 * headers. The arrays start empty rather than null and readOnly starts true, so a bean that is
 * only partly filled reads as a locked map with no content.
 */
package de.dfki.lecoont.web.model;

import java.io.Serializable;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.EdgeData;

/**
 * A whole concept map as the web services hand it on: its header, its
 * concepts, edges and the headers of its saved layouts.
 */
public class PlainConceptMap implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private ConceptMap			project				= null;
	/**
	 * Stays read only unless setReadOnly(false) is called.
	 */
	private boolean				readOnly			= true;
	/**
	 * The setters store whatever array they receive, null included, so the empty defaults hold
	 * only until a setter runs. The getters return the live arrays rather than copies.
	 */
	private PlainConceptInfo[]	concepts			= new PlainConceptInfo[0];
	private EdgeData[]			edges				= new EdgeData[0];
	private PlainLayoutData[]	layouts				= new PlainLayoutData[0];

	public ConceptMap getProject()
	{
		return project;
	}

	public void setProject(ConceptMap project)
	{
		this.project = project;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public PlainConceptInfo[] getConcepts()
	{
		return concepts;
	}

	public void setConcepts(PlainConceptInfo[] concepts)
	{
		this.concepts = concepts;
	}

	public EdgeData[] getEdges()
	{
		return edges;
	}

	public void setEdges(EdgeData[] edges)
	{
		this.edges = edges;
	}

	public PlainLayoutData[] getLayouts()
	{
		return layouts;
	}

	public void setLayouts(PlainLayoutData[] layouts)
	{
		this.layouts = layouts;
	}
}
