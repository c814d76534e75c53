package de.dfki.lecoont.web.classification.crawler;

import java.util.ArrayList;
import java.util.ResourceBundle;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.classification.db.ConceptPIDDBManager;
import de.dfki.lecoont.web.classification.export.RDFExporter;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

/**
 * Daemon that periodically exports concepts to the Sesame repository of the
 * bundle "sesame": each run is a crawler job; the first run exports all
 * concepts, the later ones those that the audit trail records as added or
 * updated since the last job.
 */
public class ConceptCrawler implements Runnable {

    /** System property: the time between two runs, in milliseconds (default 10 minutes). */
    public static final String PERIOD_PROPERTY = "de.dfki.lecoont.crawler.period";

    private boolean firstRun = true;

    @Override
    public void run() {
        long period = Long.getLong(PERIOD_PROPERTY, 10 * 60 * 1000L);
        while (true) {
            try {
                crawl();
            } catch (Exception e) {
                ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void crawl() throws Exception {
        ConceptPIDDBManager db = ConceptPIDDBManager.getInstance();
        CrawlerJob job = db.startCrawlerJob();
        if (firstRun)
            db.identifyAllConcepts(job);
        else
            db.identifyChangedConcepts(job);

        ArrayList<String> uris = new ArrayList<String>(job.insertedConcepts);
        uris.addAll(job.updatedConcepts);
        ResourceBundle bundle = ResourceBundle.getBundle("sesame");
        RDFExporter exporter = new RDFExporter();
        exporter.init(bundle.getString("repository.url"), bundle.getString("repository.id"));
        try {
            for (String uri : uris) {
                // the published state of the concept, which a map's edits reach before the map is saved
                ConceptData data = DataCenter.getUnmodifiedVertexData(uri);
                if (data.getLabel() == null)
                    data = ConceptDBManager.loadVertexData(uri);
                if (data != null) {
                    // an updated concept replaces its earlier statements
                    if (job.updatedConcepts.contains(uri))
                        exporter.getConn().remove(exporter.getConn().getValueFactory().createURI(uri), null, null);
                    exporter.exportConcept(LeCoOnt2POJOConvertor.convertVertex2POJO(data));
                }
            }
        } finally {
            exporter.shutdown();
        }
        db.finishCrawlerJob(job);
        firstRun = false;
    }
}
