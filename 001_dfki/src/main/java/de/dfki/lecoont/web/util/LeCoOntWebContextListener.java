/*
 * Sets up the web application when the servlet context starts and releases shared state when it
 * stops. On start it stores the context in FileUtils, then in fixed order sets system properties,
 * rebuilds the Lucene indices, starts a concept crawler thread, initializes the concept source
 * manager, and registers the PIMO service with the global JSON-RPC bridge. On shutdown it closes
 * all concept maps and clears the stored context. The servlet context is kept in a field so that
 * the private init steps can resolve paths under WEB-INF.
 */
package de.dfki.lecoont.web.util;

import de.dfki.lecoont.index.IndexBuilder;
import de.dfki.lecoont.web.classification.crawler.ConceptCrawler;
import de.dfki.lecoont.web.integration.ConceptSourceManager;
import de.dfki.lecoont.web.service.ConceptMapManager;
import de.dfki.pimo.virt.impl.VirtuosoOntoService;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.jabsorb.JSONRPCBridge;

public class LeCoOntWebContextListener implements ServletContextListener {

    ServletContext context = null;

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Concept maps are closed while FileUtils still holds the context; the context is cleared
        // only afterwards.
        unlockAll();
        //free the servlet context so that other classes don't access it.
        FileUtils.setContext(null);
    }

    private void unlockAll() {
        ConceptMapManager.getInstance().closeAll();
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        Logger.getLogger("de.dfki.lecoont.web.util").log(Level.INFO, "Setting servlet context ... ");
        context = event.getServletContext();
        // FileUtils receives the context before any init step runs, and system properties are set
        // before the index rebuild and the other services start.
        FileUtils.setContext(context);
        setSystemProperties();
        initLuceneIndex();
        initIDocumentUtils();
        initIntegrationEngine();
        initPimoService();
        Logger.getLogger("de.dfki.lecoont.web.util").log(Level.INFO, "Context initialized ");
    }

    /**
     * Registers one PIMO service instance with the global JSONRPC bridge
     * under each of the PIMO API names.
     */
    private void initPimoService() {
        // Because the same object is registered six times, any state it keeps is shared by calls
        // made through every one of the names.
        VirtuosoOntoService service = new VirtuosoOntoService();

        JSONRPCBridge.getGlobalBridge().registerObject("PimoQueryApi", service);
        JSONRPCBridge.getGlobalBridge().registerObject("PimoManipulationApi", service);
        JSONRPCBridge.getGlobalBridge().registerObject("PimoSchemaQueryApi", service);
        JSONRPCBridge.getGlobalBridge().registerObject("PimoSchemaManipulationApi", service);
        JSONRPCBridge.getGlobalBridge().registerObject("PimoSearchApi", service);
        JSONRPCBridge.getGlobalBridge().registerObject("PimoUserApi", service);

    }

    private void initIntegrationEngine() {
        // getRealPath maps the path against the deployed application directory, and the result is
        // passed to the manager as it is.
        String extSourcesDirPath = context.getRealPath("WEB-INF/sources");

        ConceptSourceManager.getInstance().initialize(extSourcesDirPath);
    }

    private void initLuceneIndex() {
        try {
            // A failed rebuild is only logged, so startup goes on with the remaining steps.
            new IndexBuilder(context.getRealPath("WEB-INF/ir/GermanStopwords.txt")).rebuildIndices();
        } catch (Exception e) {
            Logger.getLogger("de.dfki.lecoont.web.util").log(Level.SEVERE, "Lucene error ", e);
        }
    }

    private void initIDocumentUtils() {
        Logger.getLogger("de.dfki.lecoont.web.util").log(Level.INFO, "Starting concept crawler daemon thread ... ");

        ConceptCrawler crawler = new ConceptCrawler();

        // -- start daemon thread for periodic crawling
        try {
            // The crawler runs on its own named thread, and contextInitialized returns without
            // waiting for it; a failure to start it is only logged.
            new Thread(crawler, "ConceptCrawlerDaemon").start();
        } catch (Exception ex) {
            Logger.getLogger("de.dfki.lecoont.web.crawler").log(Level.SEVERE, "", ex);
        }
    }

    private void setSystemProperties() {
        //set the database connector
        String dbConnectorKey = "de.dfki.lecoont.property.db.connector";
        String dbConnectorValue = "de.dfki.lecoont.web.db.MySQLPooledDBConnector";
        // Stores the database connector class name under a fixed key as a JVM-wide system
        // property.
        System.setProperty(dbConnectorKey, dbConnectorValue);

        // ResourceBundle.getBundle throws MissingResourceException when the lucene bundle cannot
        // be found, and getString throws the same exception for a missing key, so either case
        // aborts context initialization.
        ResourceBundle bundle = ResourceBundle.getBundle("lucene");
        // Each of the three index locations is resolved through FileUtils.getRelativeFile and
        // republished as a system property under the same key as in the bundle.
        File file = FileUtils.getRelativeFile(bundle.getString("de.dfki.lecoont.data.vindex"));
        System.setProperty("de.dfki.lecoont.data.vindex", file.getPath());
        file = FileUtils.getRelativeFile(bundle.getString("de.dfki.lecoont.data.rindex"));
        System.setProperty("de.dfki.lecoont.data.rindex", file.getPath());
        file = FileUtils.getRelativeFile(bundle.getString("de.dfki.lecoont.data.uindex"));
        System.setProperty("de.dfki.lecoont.data.uindex", file.getPath());
    }
}
