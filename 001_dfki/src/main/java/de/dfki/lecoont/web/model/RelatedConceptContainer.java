/*
 * Serializable group of concepts reached through one named relation, with a direction code and a
 * text form for display.
 */
package de.dfki.lecoont.web.model;

import java.io.Serializable;

public class RelatedConceptContainer implements Serializable
{
	private static final long	serialVersionUID	= -5168358213022757711L;
	/**
	 * Direction codes; toString only tells FROM apart from the rest.
	 */
	public static final int		FROM				= 0;
	public static final int		TO					= 1;
	public static final int		BOTH				= 2;
	private String				relationName		= null;
	private int					direction			= FROM;
	private PlainConceptInfo[]	concepts				= null;

	public RelatedConceptContainer()
	{
		super();
	}

	public String getRelationName()
	{
		return relationName;
	}

	public void setRelationName(String relationName)
	{
		this.relationName = relationName;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public PlainConceptInfo[] getConcepts()
	{
		return concepts;
	}

	public void setConcepts(PlainConceptInfo[] concept)
	{
		this.concepts = concept;
	}
	
	@Override
	public String toString()
	{
		// FROM prints "-->" while TO and BOTH print "<--"; for example FROM, relation "x" and two
		// concepts give "-->x" followed by each concept on its own line.
		StringBuffer sb = new StringBuffer(direction == FROM ? "-->" : "<--");
		sb.append(relationName);
		// A null array throws NullPointerException; null entries still add an empty line.
		for(PlainConceptInfo concept : concepts)
		{
			sb.append("\n");
			if(concept != null)
				sb.append(concept.toString());
		}
		return sb.toString();
	}


}
