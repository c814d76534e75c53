/*
 * Serializable, cloneable bean for one group: its id, name, description and owner. It holds the
 * members twice, as user objects and as names, in two arrays that separate setters fill. A clone
 * copies only the fields, so both groups share the owner and the arrays.
 */
package de.dfki.lecoont.model;

import java.io.Serializable;

/**
 * A LeCoOnt user group (table lecoont_user_groups), with its owner and members.
 */
public class UserGroup implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;
  private int m_groupId = 0;
  private String m_name = null;
  private String m_description = null;
  private LiCartaUser m_owner = null;
  private LiCartaUser[] m_users = null;
  /**
   * Nothing keeps this array the same length or order as m_users, so each must be set on its own.
   */
  private String[] m_userNames = null;

  public int getGroupId() {
    return m_groupId;
  }
  public void setGroupId(int groupId) {
    this.m_groupId = groupId;
  }
  public String getName() {
    return m_name;
  }
  public void setName(String name) {
    this.m_name = name;
  }
  public String getDescription() {
    return m_description;
  }
  public void setDescription(String description) {
    this.m_description = description;
  }
  public LiCartaUser getOwner() {
    return m_owner;
  }
  public void setOwner(LiCartaUser owner) {
    this.m_owner = owner;
  }
  public LiCartaUser[] getUsers() {
    return m_users;
  }
  public void setUsers(LiCartaUser[] users) {
    this.m_users = users;
  }
  public String[] getUserNames() {
    return m_userNames;
  }
  public void setUserNames(String[] userNames) {
    this.m_userNames = userNames;
  }

  /**
   * super.clone is shallow, so the copy shares both arrays with this group. Writing into an array
   * element shows in both groups, while replacing an array through a setter affects only one.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This cannot be reached because the class implements Cloneable; InternalError turns the
      // checked exception into an unchecked error.
      throw new InternalError(e);
    }
  }
}
