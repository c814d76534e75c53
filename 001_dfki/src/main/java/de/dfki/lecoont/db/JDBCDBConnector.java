/*
 * Opens one JDBC connection and statement in the constructor, using system properties and loading
 * the driver class first. getConnection reopens through refreshConnection when the connection is
 * closed. getStatement goes through getConnection, so the shared statement is rebuilt along with
 * it. If startup fails, the error is logged and connectionFallback runs; the exception is rethrown
 * only if connection is still null.
 */
package de.dfki.lecoont.db;

import de.dfki.lecoont.properties.LeCoOntConstants;
import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class JDBCDBConnector implements DBConnector, LeCoOntConstants 
{

protected String application = System.
    getProperty("de.dfki.km.teal.constants.appname");

protected String driver = System.
    getProperty("de.dfki.km.teal.constants.JdbcDriver");

protected String url = System.
    getProperty("de.dfki.km.teal.constants.dburl");

protected String user = System.
    getProperty("de.dfki.km.teal.constants.user");

protected String password = System.
    getProperty("de.dfki.km.teal.constants.password");

protected Statement statement;

protected Connection connection;

//------------------------------------

public JDBCDBConnector() throws Exception
{
    application = System.getProperty("de.dfki.km.teal.constants.appname");

    driver = System.getProperty("de.dfki.km.teal.constants.JdbcDriver");
    url = System.getProperty("de.dfki.km.teal.constants.dburl");
    user = System.getProperty("de.dfki.km.teal.constants.user");
    password = System.getProperty("de.dfki.km.teal.constants.password");

    // Initialize driver
    try {

        // Loading the driver class lets DriverManager find it for the url.
        Class.forName(driver).newInstance();

        connection = DriverManager.getConnection( url, user, password );

        statement = connection.createStatement();

    } 

    catch (Exception e) {
        ErrorHandlerFactory.getErrorHandler().error_log( e );
        // connectionFallback does nothing here, but a subclass can override it to set connection
        // and so prevent the rethrow.
        connectionFallback();
        if (connection == null)
            throw e;
    }

}//end of Constructor w/ exception reporting

public void connectionFallback() throws Exception {}

public void close() throws Exception  
{ 
    connection.close(); 
}

public Connection getConnection() 
  throws Exception 
{ 
    if (connection.isClosed())
        refreshConnection();
    return connection; 
}

public void refreshConnection() throws Exception 
{ 
        connection = DriverManager.getConnection( url, user, password );
        // The statement is recreated because the old one belongs to the closed connection.
        statement = connection.createStatement();
}

public synchronized Statement getStatement() 
  throws Exception
{
    // This call is made only for its side effect of reopening a closed connection and statement.
    getConnection();
    return statement;
}

}//end of Class
