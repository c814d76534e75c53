package de.dfki.lecoont.web.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Header of a saved layout of a concept map, as the web services hand it on.
 */
public class PlainLayoutData implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private int					id					= 0;
	private String				title				= null;
	private Date				date				= null;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}
}
