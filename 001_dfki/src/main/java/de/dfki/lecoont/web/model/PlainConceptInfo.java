/*
 * Holds the data for one concept as a serializable bean: its identifiers, labels, description,
 * related concepts, attached infos, projects, owner and visibility settings. Callers fill it
 * through the setters and read it back through the getters, and no method checks or changes the
 * values in between. equals compares instances by url alone, and toString builds a text dump from
 * the labels and the three arrays.
 */
package de.dfki.lecoont.web.model;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptVisibility;
import de.dfki.lecoont.model.LiCartaUser;

import java.io.Serializable;

public class PlainConceptInfo implements Serializable
{
	/**
	 * Fixed so that a serialized instance keeps matching this class after a recompile, as long as
	 * the fields stay compatible.
	 */
	private static final long	serialVersionUID	= -4236828946758220037L;

	private String				url					= null;
	private String 				label 				= null;
	private String 				description 		= null;
	private String 				altLabel 			= null;
	private String				translations		= null;
	private RelatedConceptContainer[] 	nearestConcepts  	= null;
	private RelatedInfoContainer[]		attachedInfos 		= null;
	private ConceptMap[] projects = null;
	private int typeID;
	/**
	 * Starts as an empty string rather than null, so getCargo returns "" until setCargo is called,
	 * though setCargo still accepts null.
	 */
	private String cargo = "";
	private boolean visible;
	private ConceptVisibility[] visibility;
	private LiCartaUser owner = null;
	/**
	 * A new instance is read-only until setReadOnly(false) is called; visible starts false and
	 * typeID starts at 0.
	 */
	private boolean readOnly = true;
	private String	nativeUri	= null;
	private String	sourceID	= null;

	public String getCargo()
	{
		return cargo;
	}

	public void setCargo(String cargo)
	{
		this.cargo = cargo;
	}

	public PlainConceptInfo() 
	{
		super();
	}

	public String getUrl() 
	{
		return this.url;
	}

	public void setUrl(String uri) 
	{
		this.url = uri;
	}

	public String getLabel() 
	{
		return this.label;
	}

	public void setLabel(String label) 
	{
		this.label = label;
	}

	public String getDescription() 
	{
		return this.description;
	}

	public void setDescription(String desc) 
	{
		this.description = desc;
	}

	public String getAltLabel() {
		return this.altLabel;
	}

	public void setAltLabel(String aLabel) 
	{
		this.altLabel = aLabel;
	}

	/**
	 * Only url counts, so instances that differ in label or anything else are equal when their
	 * urls match, and two instances with a null url are also equal.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if(obj instanceof PlainConceptInfo)
			return url == null ? ((PlainConceptInfo)obj).getUrl() == null : url.equals(((PlainConceptInfo)obj).getUrl());
		else return false;
	}

	@Override
	public String toString() 
	{
		// A null url, label or altLabel prints as empty text, so url "u", label null and altLabel
		// "a" give "u  a" with two spaces.
		StringBuffer sb = new StringBuffer((url == null ? "" : url) + " " + (label == null ? "" : label) + " " + (altLabel == null ? "" : altLabel));
		// Each section appears only when its array is non-null, and an empty array still prints
		// its header line.
		if(nearestConcepts != null)
		{
			sb.append("\nNearestConcepts:\n");
			for(RelatedConceptContainer nearestConcept : nearestConcepts)
			{
				sb.append(nearestConcept.toString());
				sb.append("\n");	
			}	
		}
		
		if(projects != null)
		{
			sb.append("\nRelatedProjects:\n");
			for(ConceptMap project : projects)
			{
				sb.append(project.toString());
				sb.append("\n");	
			}	
		}
		
		if(attachedInfos != null)
		{
			sb.append("\nRelatedInfos:\n");
			for(RelatedInfoContainer infos : attachedInfos)
			{
				sb.append(infos.toString());
				sb.append("\n");	
			}
		}
		
		return sb.toString();
	}



	public String getTranslations() {
		return translations;
	}

	public void setTranslations(String translations) {
		this.translations = translations;
	}

	public RelatedConceptContainer[] getNearestConcepts() {
		return nearestConcepts;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show up here,
	 * and the getter hands out the same reference.
	 */
	public void setNearestConcepts(RelatedConceptContainer[] nearestConcepts) {
		this.nearestConcepts = nearestConcepts;
	}

	public ConceptMap[] getProjects() {
		return projects;
	}

	public void setProjects(ConceptMap[] projects) {
		this.projects = projects;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
		
	}

	public int getTypeID() {
		return typeID;
	}

	public RelatedInfoContainer[] getAttachedInfos() 
	{
		return attachedInfos;
	}

	public void setAttachedInfos(RelatedInfoContainer[] attachedInfos) 
	{
		this.attachedInfos = attachedInfos;
	}

	public boolean isReadOnly() 
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) 
	{
		this.readOnly = readOnly;
	}

	public LiCartaUser getOwner() 
	{
		return owner;
	}

	public void setOwner(LiCartaUser owner) 
	{
		this.owner = owner;
	}

	public boolean isVisible() 
	{
		return visible;
	}

	public void setVisible(boolean visible) 
	{
		this.visible = visible;
	}

	public ConceptVisibility[] getVisibility() 
	{
		return visibility;
	}

	public void setVisibility(ConceptVisibility[] visibility) 
	{
		this.visibility = visibility;
	}
	
	
	public void setNativeUri(String nativeUri)
	{
		this.nativeUri = nativeUri;
	}

	public String getNativeUri()
	{
		return nativeUri;
	}

	public void setSourceID(String sourceID)
	{
		this.sourceID = sourceID;
	}

	public String getSourceID()
	{
		return sourceID;
	}


	

}
