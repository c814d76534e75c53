/*
 * Serializable bean for one ownership period of a concept: the concept's identifier, the owning
 * LiCartaUser, start and end dates and an active flag. Each setter stores its value as given, with
 * no checks.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Ownership period of a concept (table concept_ownership).
 */
public class ConceptOwnership implements Serializable {

  private static final long serialVersionUID = 1L;
  private String m_concept = null;
  private LiCartaUser m_owner = null;
  private Date m_startDate = null;
  /**
   * Stays null until set. Nothing here requires it to follow the start date or to be set at all.
   */
  private Date m_endDate = null;
  private boolean m_active = false;

  public String getConcept() {
    return m_concept;
  }
  public void setConcept(String concept) {
    this.m_concept = concept;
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
  public boolean isActive() {
    return m_active;
  }
  public void setActive(boolean active) {
    this.m_active = active;
  }
}
