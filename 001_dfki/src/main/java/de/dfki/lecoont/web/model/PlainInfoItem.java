/*
 * Mutable holder for one information item: string fields for repository id, resource name, URL,
 * tags and path, two long ids and a D2CRelationType link, each set and read on its own with no
 * checks between them.
 */
package de.dfki.lecoont.web.model;

import de.dfki.lecoont.model.D2CRelationType;

public class PlainInfoItem 
{

	private String m_repositoryId;
	private String m_resName;
	private String m_url;
	private String m_tags;
	private String m_path;
	/**
	 * Both long ids start at -1 and keep that value until their setters run.
	 */
	private long m_db_id = -1;
	
	/**
	 * Uses the D2CRelationType from de.dfki.lecoont.model, not PlainD2CRelationType, and stays
	 * null until set.
	 */
	private D2CRelationType m_relation2Concept = null;
	private long m_db_id_2 = -1;

	public String getRepositoryId() 
	{
		return m_repositoryId;
	}

	public void setRepositoryId(String m_repositoryId)
	{
		this.m_repositoryId = m_repositoryId;
	}

	public String getResName()
	{
		return m_resName;
	}

	public void setResName(String m_resName)
	{
		this.m_resName = m_resName;
	}

	public String getUrl()
	{
		return m_url;
	}

	public void setUrl(String m_url)
	{
		this.m_url = m_url;
	}

	public String getTags()
	{
		return m_tags;
	}

	public void setTags(String m_tags) 
	{
		this.m_tags = m_tags;
	}

	public String getPath() 
	{
		return m_path;
	}

	public void setPath(String m_path)
	{
		this.m_path = m_path;
	}

	public long getDb_id() 
	{
		return m_db_id;
	}

	public void setDb_id(long m_db_id) {
		this.m_db_id = m_db_id;
	}

	public D2CRelationType getRelation2Concept() 
	{
		return m_relation2Concept;
	}

	public void setRelation2Concept(D2CRelationType m_relation2Concept) 
	{
		this.m_relation2Concept = m_relation2Concept;
	}

	public long getDb_id_2() {
		return m_db_id_2;
	}

	public void setDb_id_2(long m_db_id_2) {
		this.m_db_id_2 = m_db_id_2;
	}
}
