/*
 * Declares a connector that adds no members, so every behaviour is inherited from
 * DefaultPooledDBConnector unchanged.
 */
package de.dfki.lecoont.web.db;

import de.dfki.lecoont.db.DefaultPooledDBConnector;

public class MySQLPooledDBConnector extends DefaultPooledDBConnector {

}
