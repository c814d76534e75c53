/*
 * Holds a concept map's identity, title, namespace, prefix, type, owner, visibility entries and
 * modified/visible flags, on top of the lock data from SimpleLockableObject. Equality and hashing
 * rest on id alone, so two maps with the same id are equal whatever their titles. Sorting uses
 * title first and id only to break ties. clone gives a shallow copy that shares the owner and
 * visibility array.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;

/**
 * Represents the basic data of a concept map
 * 
 */
public class ConceptMap extends SimpleLockableObject implements Serializable, Comparable<ConceptMap>, Cloneable {

	private static final long	serialVersionUID	= 5087399872961428263L;
	/**
	 * Stays -1 until a stored id is set, so any two unsaved maps count as equal.
	 */
	private long id = -1;	
	private String projectTitle;
	private int projectType = 0;	
	private String projectNamespace;
	private String projectPrefix;
	private boolean modified = false;
	private LiCartaUser owner=null;	
	private CMVisibility[] visibility=null;
	private boolean visible;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getProjectPrefix() {
		return projectPrefix;
	}

	public void setProjectPrefix(String projectDefaultPrefix) {
		this.projectPrefix = projectDefaultPrefix;
	}

	public String getProjectNamespace() {
		return projectNamespace;
	}

	public void setProjectNamespace(String projectNamespace) {
		this.projectNamespace = projectNamespace;
	}

	public String getProjectTitle() {
		return projectTitle;
	}

	public void setProjectTitle(String projectTitle) {		
		this.projectTitle = projectTitle;
	}

	public int getProjectType() {
		return projectType;
	}

	public void setProjectType(int projectType) {
		this.projectType = projectType;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return projectTitle;
	}

	public LiCartaUser getOwner() {
		return owner;
	}

	public void setOwner(LiCartaUser user) {		 
		this.owner=user;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if(obj instanceof ConceptMap){		 
			return (((ConceptMap)obj).getId()==this.id);
		}
		return super.equals(obj);
	}

	public int hashCode() {
		// Uses only id, matching equals, so maps keep working as hash keys while titles change.
		return Long.hashCode(id);
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(ConceptMap o) {
		
		// Needs a non-null title on both sides. Equal titles fall to id order: "A"/3 against "A"/5
		// gives -1. Different titles skip the id, so "A"/9 against "B"/1 is still negative.
		if(this.projectTitle.equals(o.getProjectTitle())){
			if(id<o.id){
				return -1;
			}else if(this.id==o.id){
				return 0;
			}else if(this.id>o.id){
				return 1;				
			}
		}
		return this.projectTitle.compareTo(o.getProjectTitle());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
  /**
   * @return the visibility
   */
  public CMVisibility[] getVisibility()
  {
    return visibility;
  }

  /**
   * @param visibility the visibility to set
   */
  public void setVisibility( CMVisibility[] visibility )
  {
    // Keeps the caller's array itself, not a copy, so later edits to it show here.
    this.visibility = visibility;
  }

public static long getSerialversionuid() {
	return serialVersionUID;
}

/**
 * @return the visible
 */
public boolean isVisible() {
	return visible;
}

/**
 * @param visible the visible to set
 */
public void setVisible(boolean visible) {
	this.visible = visible;
}	
  
}
