package de.dfki.lecoont.db;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Provides the database connections used by DBConnectionProxy.
 * 
 * 
 */
public interface DBConnector {

	/**
	 * To free up all the resources being taken by the connection.
	 * 
	 * @throws Exception
	 */
	public void close() throws Exception;
	
	/*
	 * helper function to solve problems when the Database connection is lost
	 * closes the current connection and opens it again
	 */
	public void refreshConnection() throws Exception;

	public Connection getConnection() throws Exception;

	public Statement getStatement() throws Exception;
	
	/**
	 * This method should be called in case of the exceptions during the DB connectivity.
	 * 
	 * @throws Exception
	 */
	public void connectionFallback() throws Exception;

}
