/*
 * Serializable bean that pairs a concept identifier with one group id and that group's read and
 * write flags on the concept. Every setter stores its value unchecked.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;

/**
 * Read and write right of one group on a concept (table concept_visibility).
 */
public class ConceptVisibility implements Serializable {

  private static final long serialVersionUID = 1L;
  private String m_concept = null;
  /**
   * Zero until set, so an unset bean cannot be told apart from one set to group 0.
   */
  private int m_groupId = 0;
  private boolean m_read = false;
  private boolean m_write = false;

  public String getConcept() {
    return m_concept;
  }
  public void setConcept(String concept) {
    this.m_concept = concept;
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
