package de.dfki.lecoont.model;

import java.io.Serializable;

/**
 * Stereotype (type) of a concept: its numeric id, its technical title and its
 * localized display title, as registered by ConceptStereotypeFactory.
 */
public class ConceptStereotype implements Serializable {

  private static final long serialVersionUID = 1L;
  private int m_id = 0;
  private String m_title = null;
  private String m_localTitle = null;

  public int getId() {
    return m_id;
  }
  public void setId(int id) {
    this.m_id = id;
  }
  public String getTitle() {
    return m_title;
  }
  public void setTitle(String title) {
    this.m_title = title;
  }
  public String getLocalTitle() {
    return m_localTitle;
  }
  public void setLocalTitle(String localTitle) {
    this.m_localTitle = localTitle;
  }
}
