/*
 * Pairs a relation name with the info items reached through it and renders them as text.
 */
package de.dfki.lecoont.web.model;

public class RelatedInfoContainer
{
	private String 			relationName 		= null;
	private PlainInfoItem[]	items				= null;

	public RelatedInfoContainer()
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

	public PlainInfoItem[] getItems()
	{
		return items;
	}

	public void setItems(PlainInfoItem[] items)
	{
		this.items = items;
	}

	@Override
	public String toString()
	{
		// Always starts with "<--"; items print through Object.toString because PlainInfoItem has
		// no override, and a null array or entry throws NullPointerException.
		StringBuffer sb = new StringBuffer("<--");
		sb.append(relationName);
		for(PlainInfoItem item : items)
		{
			sb.append("\n");
			sb.append(item.toString());
		}
		return sb.toString();
	}

	
}
