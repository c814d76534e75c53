/*
 * Listens for concept-map change events and writes each one to the database on a new thread, so
 * the caller that raised the event does not wait for storage. A single instance is created when
 * the class loads and is returned by getInstance. Failures while saving are logged quietly and
 * never reach the caller.
 */
package de.dfki.lecoont.audit;

import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.CMChangeListener;
import de.dfki.lecoont.model.GraphModelEvent;
import de.dfki.lecoont.util.ErrorHandlerFactory;

public class AuditManager implements CMChangeListener {

	private static AuditManager m_manager;

	static {
		m_manager = new AuditManager();
	}

	private AuditManager() {
	}
	
	@Override
	public void modelChanged(GraphModelEvent event) {
		new Thread(new EventFlusher(event)).start();
	}
	
	private class EventFlusher implements Runnable {

		private GraphModelEvent m_event;
		
		public EventFlusher(GraphModelEvent event) {
			m_event = event;
		}
		
		@Override
		public void run() {
			flush();
		}
		
		private void flush() {
			try {
				ConceptDBManager.saveEventsInDB(m_event);
			}catch (Exception e) {
				ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
			}
		}
		
	}

	public static AuditManager getInstance() {
		return m_manager;
	}

}
