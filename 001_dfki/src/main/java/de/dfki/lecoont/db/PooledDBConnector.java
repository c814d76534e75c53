package de.dfki.lecoont.db;

import javax.sql.DataSource;

/**
 * Database connector that provides its connections through a data source.
 *
 */
public interface PooledDBConnector extends DBConnector {

public DataSource getDataSource() throws Exception;

}
