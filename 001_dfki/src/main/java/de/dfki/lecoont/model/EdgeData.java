package de.dfki.lecoont.model;

import java.io.Serializable;

/**
 * An edge is identified by its start vertex, end vertex and type. Direction matters: A to B does
 * not equal B to A.
 */
public class EdgeData implements Serializable{
	
	private static final long	serialVersionUID	= 8551929309792138435L;

	/** does the edge belong to a part visible in the graph view or not */
	public boolean m_visible=true;
		
	/**
	 * The vertex ids are public and are read directly when audit records are built.
	 */
	public String m_firstVertexId = null;
	
	public String m_secondVertexId = null;
	
	/** type of the relation */
	private EdgeType m_type = null;
	
	/**
	 * creates a new instance
	 * @param startUri URI of the first vertex
	 * @param endUri URI of the second vertex
	 * @param edgeType type of the edge
	 */
	public EdgeData(String startUri, String endUri, EdgeType edgeType){
		m_firstVertexId = startUri;
		m_secondVertexId = endUri;
		m_type = edgeType;
	}

	/**
	 * @return the m_visible
	 */
	public boolean isVisible()
	{
		return m_visible;
	}

	/**
	 * @param visible the m_visible to set
	 */
	public void setVisible(
			boolean visible )
	{
		m_visible = visible;
	}

	/**
	 * @return the m_firstVertexId
	 */
	public String getFirstVertexId()
	{
		return m_firstVertexId;
	}

	/**
	 * @param vertex the m_firstVertexId to set
	 */
	public void setFirstVertexId(String vertex )
	{
		m_firstVertexId = vertex;
	}

	/**
	 * @return the m_secondVertexId
	 */
	public String getSecondVertexId()
	{
		return m_secondVertexId;
	}

	/**
	 * @param vertex the m_secondVertexId to set
	 */
	public void setSecondVertexId(String vertex )
	{
		m_secondVertexId = vertex;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof EdgeData))
			return false;
		else{
			EdgeData data = (EdgeData)obj;			
			// Both vertex ids and the type of this edge must be non-null, since equals is called
			// on them.
			return this.m_firstVertexId.equals(data.getFirstVertexId())&&
						this.m_secondVertexId.equals(data.getSecondVertexId()) && 
						m_type.equals(data.getType());
		}
		
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode(){
		// The type is left out of the hash, so edges between the same two vertices share a hash
		// but stay unequal if their types differ. This still agrees with equals.
		return java.util.Objects.hash(m_firstVertexId, m_secondVertexId);
	}

	/**
	 * @return the type
	 */
	public EdgeType getType()
	{
		return m_type;
	} 

	/**
	 * @param type the type to set
	 */
	public void setType(
			EdgeType type )
	{
		m_type = type;
	} 
}
