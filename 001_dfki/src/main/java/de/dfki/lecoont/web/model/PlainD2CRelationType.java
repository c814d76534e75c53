/*
 * Serializable value that pairs an integer id with a name; equals matches on the id only, while
 * compareTo sorts by name and toString returns the name.
 */
package de.dfki.lecoont.web.model;

import java.io.Serializable;

public class PlainD2CRelationType implements Comparable<PlainD2CRelationType>, Serializable
{
	private static final long	serialVersionUID	= -3741728841715736023L;
	private String				m_name				= "";
	/**
	 * Stays -1 when the no-argument constructor is used, until setId is called.
	 */
	private int					m_id				= -1;

	public PlainD2CRelationType()
	{
	}

	public PlainD2CRelationType(int id, String name)
	{
		this.m_id = id;
		this.m_name = name;
	}

	@Override
	public String toString()
	{
		return m_name;
	}

	public int getId()
	{
		return m_id;
	}

	public void setId(int id)
	{
		this.m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		this.m_name = name;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof PlainD2CRelationType && m_id == ((PlainD2CRelationType) o).getId())
			return true;
		else
			return false;
	}

	@Override
	public int compareTo(PlainD2CRelationType o)
	{
		// Throws NullPointerException if this object's name was set to null.
		return this.m_name.compareTo(o.getName());
	}

}
