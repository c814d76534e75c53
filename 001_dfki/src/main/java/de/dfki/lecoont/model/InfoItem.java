package de.dfki.lecoont.model;

import de.dfki.util.resource.RepositoryResource;

import java.util.Date;

/**
 * Represents an infoitem in the environment. An infoitem is the actual data
 * that is uploaded into the appropriate directory.
 * 
 *
 */
public class InfoItem extends RepositoryResource implements Comparable<InfoItem>,LockableObject{
	
	
	/**
	 * A new item starts unmodified, in file mode and not uploaded.
	 */
	private RowState m_state = RowState.unmodified;
	
	private InfoItemEditorMode m_mode = InfoItemEditorMode.fileMode;
	
	private boolean m_uploaded = false;
	
	/**
	 * Locking is delegated to a private SimpleLockableObject because the class already extends
	 * RepositoryResource.
	 */
	private SimpleLockableObject m_lockObject = new SimpleLockableObject();
	
  /* (non-Javadoc)
   * @see de.dfki.lecoont.model.LockableObject#getWriteLockedAt()
   */
  public Date getWriteLockedAt()
  {
    return m_lockObject.getWriteLockedAt();
  }

  /* (non-Javadoc)
   * @see de.dfki.lecoont.model.LockableObject#getWriteLockedBy()
   */
  public LiCartaUser getWriteLockedBy()
  {
    return m_lockObject.getWriteLockedBy();
  }

  /* (non-Javadoc)
   * @see de.dfki.lecoont.model.LockableObject#setWriteLockedAt(java.util.Date)
   */
  public void setWriteLockedAt( Date writeLockedAt )
  {
   m_lockObject.setWriteLockedAt( writeLockedAt );
  }

  /* (non-Javadoc)
   * @see de.dfki.lecoont.model.LockableObject#setWriteLockedBy(de.dfki.lecoont.model.LiCartaUser)
   */
  public void setWriteLockedBy( LiCartaUser writeLockedBy )
  {
    m_lockObject.setWriteLockedBy( writeLockedBy );
  }

  // database id
	private long m_db_id = -1;

	/**
	 * @return the state
	 */
	public RowState getState()
	{
		return m_state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(RowState state )
	{
		m_state = state;
	}
	
	/**
	 * @return the db_id
	 */
	public long getDb_id()
	{
		return m_db_id;
	}

	/**
	 * @param db_id the db_id to set
	 */
	public void setDb_id(long db_id )
	{
		m_db_id = db_id;
	}

	/**
	 * @return the m_mode
	 */
	public InfoItemEditorMode getMode()
	{
		return m_mode;
	}

	/**
	 * @param mode the m_mode to set
	 */
	public void setMode(
			InfoItemEditorMode mode )
	{
		m_mode = mode;
	}

	public boolean isUploaded() {
		return m_uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.m_uploaded = uploaded;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(InfoItem o) {
		// Items are ordered by resource name, which must be non-null. Two items with the same name
		// but different ids compare as 0 while staying unequal, so a sorted set keeps only one of
		// them.
		return getResName().compareTo( o.getResName() );
	}	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return getResName();
	}
	
	
	public boolean equals(Object o){		
			
		if(o instanceof InfoItem){
			InfoItem item = (InfoItem) o;
			// Only the database id decides equality; hashCode uses the same id to stay consistent.
			return (m_db_id == item.m_db_id);
		}
		return false;
	}

	public int hashCode(){
		return Long.hashCode(m_db_id);
	}
}
