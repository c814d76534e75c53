/*
 * Supplies JDBC connections to a local database through a lazily built Commons DBCP
 * BasicDataSource, overriding the data source setup of DefaultPooledDBConnector. getConnection
 * creates one Connection per instance on its first call and reuses it after that. It also forces
 * READ_COMMITTED isolation each time the connection is returned. refreshConnection rebuilds the
 * data source.
 */
package de.dfki.lecoont.web.db;

import de.dfki.lecoont.db.DefaultPooledDBConnector;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class TRMeisterPooledDBConnector extends DefaultPooledDBConnector {
	/**
	 * Single connection shared by every getConnection call on this instance; nothing here sets it
	 * back to null.
	 */
	private  Connection connection = null;
    /**
     * set the database information property
     * @throws Exception 
     */
    public DataSource getDataSource() throws Exception {
    	// The inherited dataSource is built only on the first call, or again after
    	// refreshConnection clears it.
    	if (dataSource == null) {
    		BasicDataSource ds = new BasicDataSource();
            try {	        
		        ds.setDriverClassName("jp.co.ricoh.sydney.jdbc.Driver");
		        ds.setUrl("jdbc:ricoh:sydney://localhost:54321/wp_d");
		        ds.setPoolPreparedStatements(true);
		        // The initial pool size matches the active cap of 20.
		        ds.setInitialSize(20);
		        ds.setMaxActive(20);
		    }
		    catch (Exception e) {
		        Logger.getLogger("de.dfki.lecoont.web.db").log(Level.SEVERE, "I/O error when load the engine config file!", e);
		    }
            // Assigned even when a setter threw, so whatever configuration succeeded is cached.
            dataSource = ds;
    	}
    	return dataSource; 
    }
    
    public Connection getConnection() throws Exception {
    	if (connection == null) {
    		connection =  getDataSource().getConnection();
    	}
    	// The isolation level is checked on every call because callers share this connection and
    	// may have changed it.
    	if (connection.getTransactionIsolation()!=Connection.TRANSACTION_READ_COMMITTED) {
    		connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    	}
    	return connection;
    }

	public void refreshConnection() throws Exception {
		// Only the data source is rebuilt; the cached connection field is kept, so getConnection
		// keeps returning the earlier connection.
		dataSource = null;
		getDataSource();
	}
}
