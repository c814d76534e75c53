package de.dfki.lecoont.web.classification.crawler;

/**
 * Daemon that periodically exports new and changed concepts.
 */
public class ConceptCrawler implements Runnable {

    @Override
    public void run() {
    }
}
