package de.dfki.lecoont.model;

import de.dfki.lecoont.audit.AuditRecord;

import java.util.ArrayList;
import java.util.Date;

abstract public class AbstractAnalyzableEvent {

    /** The user initiating the respective change.
     * @uml.property  name="m_userId" */
    private long m_userId;

    /** The time when the change took place.
     * @uml.property  name="m_stamp"
     */
    private Date m_stamp = new java.util.Date();

    /**
     * The user initiating the respective change.
     */
    public long getUserId() {
        return m_userId;
    }

    /**
     * The user initiating the respective change.
     */
    public void setUserId(long userId) {
        m_userId = userId;
    }

    /**
     * The time when the change took place.
     */
    public Date getStamp() {
        return m_stamp;
    }

    /**
     * Retrieve all audit records associated with this change.
     * @return a collection of audit records associated with this change.
     */
    public abstract ArrayList<AuditRecord> getAuditRecords();
}
