/*
 * Serializable bean that pairs a project id and a group id with a read flag and a write flag. A
 * new instance has group 0 and grants neither right until the setters run.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;

/**
 * Read and write right of one group on a concept map (table project_visibility).
 */
public class CMVisibility implements Serializable {

  private static final long serialVersionUID = 1L;
  private String m_projectId = null;
  private int m_groupId = 0;
  /**
   * The read and write flags are stored separately, so a write right can be set while read stays
   * false.
   */
  private boolean m_read = false;
  private boolean m_write = false;

  public String getProjectId() {
    return m_projectId;
  }
  public void setProjectId(String projectId) {
    this.m_projectId = projectId;
  }
  public int getGroupId() {
    return m_groupId;
  }
  public void setGroupId(int groupId) {
    this.m_groupId = groupId;
  }
  public boolean isRead() {
    return m_read;
  }
  public void setRead(boolean read) {
    this.m_read = read;
  }
  public boolean isWrite() {
    return m_write;
  }
  public void setWrite(boolean write) {
    this.m_write = write;
  }
}
