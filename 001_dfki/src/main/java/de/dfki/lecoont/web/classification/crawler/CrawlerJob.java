package de.dfki.lecoont.web.classification.crawler;

import java.util.ArrayList;
import java.util.Date;

/**
 * One run of the concept crawler (table crawler_job_log): the concepts it
 * found inserted or updated and the audit records it exports.
 */
public class CrawlerJob {
    public int jobId;
    public Date startDate;
    public ArrayList<String> insertedConcepts = new ArrayList<String>();
    public ArrayList<String> updatedConcepts = new ArrayList<String>();
    public ArrayList<Integer> exportedRecords = new ArrayList<Integer>();
}
