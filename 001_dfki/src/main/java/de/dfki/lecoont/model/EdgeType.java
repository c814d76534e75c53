package de.dfki.lecoont.model;

/**
 * This class represents a type of an
 * edge in the graph. Its counterpart 
 * in the database is Edge_Type 
 *
 */
public class EdgeType implements Comparable<EdgeType>, java.io.Serializable{
	
	/**
	 * -1 means no database id. equals then falls back to comparing labels.
	 */
	private int m_id = -1;
	
	private int m_sameAsId = -1;

	private String m_label ="";
	
	private String m_translations="";

    /**
     * creates a new instance
     */
    public EdgeType(){
    }
    
	/**
     * creates a new instance
     * @param id id of the edge type
     * @param sameAsId type it is interpreted as
     * @param label name of the edge type
     * @param translations available translations of edge type
     */
    public EdgeType(int id, int sameAsId, String label, String translations){
    	m_id = id;
    	m_sameAsId = sameAsId;
    	m_label = label;
    	m_translations = translations;
    }
	
	/**
	 * @return the m_id
	 */
	public int getId()
	{
		return m_id;
	}

	/**
	 * @param id the m_id to set
	 */
	public void setId(
			int id )
	{
		m_id = id;
	}

	/**
	 * @return the m_label
	 */
	public String getLabel()
	{
		return m_label;
	}

	/**
	 * @param label the m_label to set
	 */
	public void setLabel(
			String label )
	{
		m_label = label;
	}

	/**
	 * @return the m_translations
	 */
	public String getTranslations()
	{
		return m_translations;
	}

	/**
	 * @param translations the m_translations to set
	 */
	public void setTranslations(
			String translations )
	{
		m_translations = translations;
	}

	/**
	 * @return the m_sameAsId
	 */
	public int getSameAsId() {
		return m_sameAsId;
	}

	/**
	 * @param sameAsId the m_sameAsId to set
	 */
	public void setSameAsId( int sameAsId ) {
		m_sameAsId = sameAsId;
	}	
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(EdgeType o) {
		// Types are ordered by label. When this label is null, the type sorts before any other
		// type. When it is set, the other type and its label must be non-null.
		if(m_label != null)
			return m_label.compareTo(o.getLabel());
		else
			return -1;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		if(obj instanceof EdgeType){
			EdgeType type = (EdgeType)obj;
			// When this type has an id, only the ids are compared and labels are ignored. Without
			// an id, the labels are compared, and the other label must be non-null.
			if( m_id != -1)
				return ( type.getId() == m_id);
			else
				return type.getLabel().equals(m_label);	
		}
		else
			return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return m_label;
	}

}
