/*
 * Plain data for one audit entry: the user, the time, the event type and a list of changed fields
 * that starts empty.
 */
package de.dfki.lecoont.audit;

import de.dfki.lecoont.model.LeCoOntEventType;

import java.util.ArrayList;
import java.util.Date;

public class AuditRecord {

	public long m_userId;
	public Date m_stamp;
	public LeCoOntEventType m_type;
	public ArrayList<RecordField> m_recordFields = new ArrayList<RecordField>();

}
