/*
 * Serializable bean for a saved layout's id, title, owning user and date. Fields start at 0 or
 * null, and the setters store values unchecked.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Header of a layout of a concept map that a user saved (table user_layout).
 */
public class SavedLayoutData implements Serializable {

  private static final long serialVersionUID = 1L;
  private int m_id = 0;
  private String m_title = null;
  private LiCartaUser m_user = null;
  /**
   * getDate returns this same Date object, so a caller that changes it also changes the bean.
   */
  private Date m_date = null;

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
  public LiCartaUser getUser() {
    return m_user;
  }
  public void setUser(LiCartaUser user) {
    this.m_user = user;
  }
  public Date getDate() {
    return m_date;
  }
  public void setDate(Date date) {
    this.m_date = date;
  }
}
