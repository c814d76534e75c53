package de.dfki.lecoont.db;

import java.sql.Connection;

/**
 * This handler should be standard DBHandler for all the DB connections.
 * Is a singleton which provides connection for the clients. In case there is a
 * problem in the connection, it refreshes the connection and tries to reconnect
 * up to MAX_CONNECT_ATTEMPTS times. Otherwise declares an exception.
 * 
 * 
 */
public final class DBConnectionProxy {

	/**
	 * A single instance of the class
	 */
	private static DBConnectionProxy _instance = null;
	
	/**
	 * System property naming the DB connector class to be used.
	 */
	public static final String DB_CONNECTOR_PROPERTY = "de.dfki.lecoont.property.db.connector";
	
	public static final String DEFAULT_DB_CONNECTOR = "de.dfki.lecoont.db.JDBCDBConnector";

	public static final int MAX_CONNECT_ATTEMPTS = 5;

	/**
	 * The DBConnector implementation used for all the DB related activities.
	 */
	private DBConnector m_connector = null;

	/**
	 * Default constructor which instantiates the DBConnector. Uses the
	 * DB_CONNECTOR_PROPERTY to find out the connector provider.
	 * 
	 * @throws Exception
	 */
	protected DBConnectionProxy() throws Exception {

		// Read only once, when the first instance is built.
		String className = System.getProperty(DB_CONNECTOR_PROPERTY, DEFAULT_DB_CONNECTOR);

		// The named class needs a no-argument constructor and must implement DBConnector. If this
		// fails, _instance stays null and the next getInstance call tries again.
		m_connector = (DBConnector) Class.forName(className).newInstance();
	}

	/**
	 * Return the single instance of the ConnectorProxy.
	 * 
	 * @return
	 * @throws Exception
	 */
	public static synchronized DBConnectionProxy getInstance() throws Exception {
		if (_instance == null)
			_instance = new DBConnectionProxy();
		return _instance;
	}

	public void close() throws Exception {
		m_connector.close();
	}

	public Connection getConnection() throws Exception {

		Connection conn = getConnection(1);

		// A null returned without an exception is not retried; it only becomes an exception here.
		if (conn == null)
			throw new Exception("Could not get the connection");

		return conn;
	}

	private Connection getConnection(int trial) throws Exception {

		// Trial counts from 1, so the connector is asked at most MAX_CONNECT_ATTEMPTS times before
		// this throws.
		if (trial > MAX_CONNECT_ATTEMPTS)
			throw new Exception("Failed to connect to DB after " + trial + " attempts");

		try {
			Connection conn = m_connector.getConnection();
			return conn;
		} catch (Exception e) {
			// refresh the connection and try again
			m_connector.refreshConnection();
		}

		trial++;
		return getConnection(trial);
	}
}
