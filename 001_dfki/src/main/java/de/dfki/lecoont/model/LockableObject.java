package de.dfki.lecoont.model;

import java.util.Date;

public interface LockableObject {
  public Date getWriteLockedAt();
  /*
   * Whoever uses this method must make sure the date provided is
   * in the servers local time
   */
  public void setWriteLockedAt(Date writeLockedAt);
  
  public LiCartaUser getWriteLockedBy();
  
  public void setWriteLockedBy(LiCartaUser writeLockedBy);
}
