/*
 * Describes one document as it moves through a repository: its id, name, URL, tags, repository
 * path, local file name and directory, plus free-form properties. Fields are only stored and read
 * back, with no checks or conversions.
 */
package de.dfki.util.resource;

import java.util.Properties;

public class RepositoryResource {
 
    private String      m_repositoryId          = null;
    private String      m_resName               = null;
    private String      m_url                   = null;
    private String      m_tags                  = null;
    private String      m_path                  = null;
    /**
     * Local file name and path start as empty strings rather than null. Code that joins them, like
     * the local upload that concatenates path and name, gets text instead of a
     * NullPointerException when they were never set.
     */
    private String      m_localFileName         = "";
    private String      m_localFilePath         = "";
    /**
     * There is no setter for this field. Callers add entries through getProperties, which returns
     * this same object.
     */
    private Properties  m_properties            = new Properties();

    public RepositoryResource() {
    }

    public String getResName() {
        return m_resName;
    }
    
    public void setResName(String fileName) {
        m_resName = fileName;
    }

    public String getRepositoryId() {
        return m_repositoryId;
    }
    
    public void setRepositoryId(String repositoryId) {
        m_repositoryId = repositoryId;
    }

    public String getUrl() {
        return m_url;
    }
    
    public void setUrl(String url) {
        m_url = url;
    }
    
    public String getTags() {
        return m_tags;
    }

    public void setTags(String tags) {
        m_tags = tags;
    }

    public String getPath() {
        return m_path;
    }
    
    public void setPath(String path) {
        m_path = path;
    }

    public String getLocalFileName() {
        return m_localFileName;
    }
    
    public void setLocalFileName(String localFileName) {
        m_localFileName = localFileName;
    }

    public String getLocalFilePath() {
        return m_localFilePath;
    }
    
    public void setLocalFilePath(String localFilePath) {
        m_localFilePath = localFilePath;
    }

    public Properties getProperties() {
        return m_properties;
    }

}
