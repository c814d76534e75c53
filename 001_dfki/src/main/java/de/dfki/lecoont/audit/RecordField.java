/*
 * One changed field in an audit entry, holding its name and its value before and after the change.
 */
package de.dfki.lecoont.audit;

public class RecordField {

	public String m_fieldName;
	public String m_oldValue;
	public String m_newValue;

}
