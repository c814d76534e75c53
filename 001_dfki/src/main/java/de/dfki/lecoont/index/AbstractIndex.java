package de.dfki.lecoont.index;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Base of the Lucene indices: opens the index in its directory, or creates
 * it, and holds the analyzer with the German stop words.
 */
public abstract class AbstractIndex {

    /** German stop words, comma separated; IndexBuilder reads them at start. */
    public static String STOP_WORDS_DE = "";

    /** Maximal number of hits of a search. */
    public static final int RESULT_COUNT = 100;

    private static volatile boolean indexing = false;

    protected Directory directory;
    protected PerFieldAnalyzerWrapper analyzer;

    public AbstractIndex(String path, boolean create) throws IOException {
        directory = FSDirectory.open(new File(path));
        analyzer = new PerFieldAnalyzerWrapper(new StandardAnalyzer(Version.LUCENE_30,
            new HashSet<String>(Arrays.asList(STOP_WORDS_DE.split(",")))));
        if (create || !IndexReader.indexExists(directory)) {
            new IndexWriter(directory, analyzer, true, IndexWriter.MaxFieldLength.UNLIMITED).close();
        }
    }

    public static void setIndexing(boolean isIndexing) {
        indexing = isIndexing;
    }
}
