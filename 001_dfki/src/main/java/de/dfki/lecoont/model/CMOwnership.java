/*
 * Serializable bean that ties a project id to an owner and a start and end date. The setters store
 * each value as given, null included, and check nothing.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Ownership period of a concept map (table project_ownership).
 */
public class CMOwnership implements Serializable {

  private static final long serialVersionUID = 1L;
  private String m_projectId = null;
  private LiCartaUser m_owner = null;
  private Date m_startDate = null;
  /**
   * Nothing here checks the end date against the start date. The getters return the same mutable
   * Date objects, so changing one through a caller also changes this bean.
   */
  private Date m_endDate = null;

  public String getProjectId() {
    return m_projectId;
  }
  public void setProjectId(String projectId) {
    this.m_projectId = projectId;
  }
  public LiCartaUser getOwner() {
    return m_owner;
  }
  public void setOwner(LiCartaUser owner) {
    this.m_owner = owner;
  }
  public Date getStartDate() {
    return m_startDate;
  }
  public void setStartDate(Date startDate) {
    this.m_startDate = startDate;
  }
  public Date getEndDate() {
    return m_endDate;
  }
  public void setEndDate(Date endDate) {
    this.m_endDate = endDate;
  }
}
