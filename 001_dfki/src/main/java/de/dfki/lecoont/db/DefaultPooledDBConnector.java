/*
 * Looks up a JDBC DataSource through JNDI once and caches it, using the name in the system
 * property DATASOURCE_PROPERTY or else DEFAULT_DATASOURCE. getConnection and getStatement draw
 * fresh connections from it. refreshConnection drops the cache and looks it up again, while close
 * and connectionFallback do nothing.
 */
package de.dfki.lecoont.db;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DefaultPooledDBConnector implements PooledDBConnector 
{

public static final String DEFAULT_DATASOURCE = "java:/comp/env/jdbc/LeCoOntDS";

public static final String DATASOURCE_PROPERTY = 
    "de.dfki.lecoont.db.property.datasource";

protected DataSource dataSource = null;

protected String initializationSemaphore = "init";

public DataSource getDataSource() throws Exception {
    
    // The lock makes concurrent first callers perform only one lookup; later callers get the
    // cached source.
    synchronized (initializationSemaphore) {

        if (dataSource == null) {

            String jndiName =
                    System.getProperty(DATASOURCE_PROPERTY, DEFAULT_DATASOURCE);

            InitialContext cxt = new InitialContext();
            if (cxt == null) {
                throw new Exception("Uh oh -- no context!");
            }
            DataSource ds = (DataSource) cxt.lookup(jndiName);

            if (ds == null) {
                throw new Exception("Data source not found!");
            }
            dataSource = ds;
        }

    } 
    
    return dataSource;
}
    
public void close() throws Exception 
{ 
}

public void connectionFallback() throws Exception 
{
}

        
public Connection getConnection() 
  throws Exception 
{
    Connection c = getDataSource().getConnection();
    return c;
}

public synchronized Statement getStatement() 
  throws Exception
{
    // Each call takes a new connection, which the caller reaches only through the returned
    // statement.
    Statement s = getConnection().createStatement();
    return s;
}

    
public void refreshConnection() throws Exception 
{ 
        dataSource = null;
        getDataSource();
}

}
