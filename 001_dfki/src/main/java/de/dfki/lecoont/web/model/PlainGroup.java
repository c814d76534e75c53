/*
 * Serializable transfer bean holding a group's name, description and creator id. All three are
 * strings that start as null.
 */
package de.dfki.lecoont.web.model;

import java.io.Serializable;

/**
 * An ALOE group, as the web services hand it on.
 */
public class PlainGroup implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private String				name				= null;
	private String				description			= null;
	/**
	 * The creator is kept as a plain string id rather than a user object, so serializing a group
	 * carries no user data.
	 */
	private String				creatorId			= null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getCreatorId()
	{
		return creatorId;
	}

	public void setCreatorId(String creatorId)
	{
		this.creatorId = creatorId;
	}
}
