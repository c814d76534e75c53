/*
 * Stores the user holding a write lock and the time it was taken; both start null, and each setter
 * changes only its own field.
 */
package de.dfki.lecoont.model;

import java.util.Date;

public class SimpleLockableObject implements LockableObject {
  private LiCartaUser writeLockedBy = null;
  private Date writeLockedAt = null;
  
  @Override
  public Date getWriteLockedAt() {
    return writeLockedAt;
  }

  @Override
  public void setWriteLockedAt(Date writeLockedAt) {
    this.writeLockedAt = writeLockedAt;
  }

  @Override
  public LiCartaUser getWriteLockedBy() {
    return writeLockedBy;
  }

  @Override
  public void setWriteLockedBy(LiCartaUser writeLockedBy) {
    this.writeLockedBy = writeLockedBy;
  }

}
