/*
 * Holds one user's account data: id, login, password, email, an LDAP-login flag, and group
 * membership kept both as UserGroup objects and as id strings, through plain getters and setters.
 * Identity rests only on the numeric id, which both equals and hashCode use.
 */
package de.dfki.lecoont.model;

public class LiCartaUser {
  private long m_id = 0;
  private String m_login =  null;
  private String m_passwd = null;
  private String m_email = null;
  private boolean m_ldapLogin = false;
  /**
   * Set independently of groupIds; nothing here keeps the two arrays in step.
   */
  private UserGroup[] groups = null;
  private String[] groupIds = null;
  
  public UserGroup[] getGroups() {
  	return groups;
  }

  public void setGroups(UserGroup[] groups) {
  	this.groups = groups;
  }

  public String[] getGroupIds() {
  	return groupIds;
  }

  public void setGroupIds(String[] groupIds) {
  	this.groupIds = groupIds;
  }

  
  public String getEmail() {
    return m_email;
  }
  
  public void setEmail(String email) {
    m_email = email;
  }
  
  public boolean isLdapLogin() {
    return m_ldapLogin;
  }
  
  public void setLdapLogin(boolean ldapLogin) {
    m_ldapLogin = ldapLogin;
  }
  
  public String getLogin() {
    return m_login;
  }

  public void setLogin(String login) {
    m_login = login;
  }
  
  public String getPasswd() {
    return m_passwd;
  }
  
  public void setPasswd(String passwd) {
    m_passwd = passwd;
  }
  
  public long getId() {
    return m_id;
  }
  
  public void setId(long id) {
    m_id = id;
  }
  
  @Override
  public boolean equals(Object user){
    // instanceof is false for null, so equals(null) returns false; other fields are ignored, so
    // two new users both left at id 0 compare equal.
    if(user instanceof LiCartaUser){
      return (((LiCartaUser)user).getId()==this.getId());
    }
    return false;
  }

  @Override
  public int hashCode(){
    // Derived from the id alone, matching equals, so equal users always share a hash code.
    return Long.hashCode(getId());
  }
}
