package de.dfki.lecoont.index;

import de.dfki.lecoont.Pair;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptStereotype;
import de.dfki.lecoont.model.ConceptStereotypeFactory;
import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Version;

/**
 * Text Indexing by Lucene.
 * 
 */
public final class ConceptIndex extends AbstractIndex {

    /** Indexing fields. */

    public static final String TITLE = "title";
    public static final String LABEL = "label";
    public static final String NAME = "name";
    public static final String ALT_LABEL = "alt_label";
    public static final String DESCRIPTION = "description";
    public static final String TRANSLATIONS = "translations";

    public static final String STEREOTYPE_ID = "stereotype_id";
    public static final String URI = "uri";

    public static final String ACL = "acl";

    public static final String ALL = "all";

    /**
     * Creates a <code>ConceptIndex</code> instance.
     * @param directory path to the index location
     * @param create specifies whether the index will be opened or It will
     * get created
     * @throws IOException checks input/output operation
     */
    public ConceptIndex( String directory, boolean create )
        throws IOException {
        super( directory, create );    

        // ACL values are handled as one token each, so an aclList string is indexed and queried as
        // a whole rather than split into words.
        analyzer.addAnalyzer( ACL, new KeywordAnalyzer() );
    }//end of Constructor

    /**
     * Adding an object (Document) to the index. 
     * @param data the vertex data to add 
     * @param aclList the ACL contained in the list will have the read access
     * to the object
     */
    public final void add( ConceptData data, String aclList ) {
        try {
            // create=false opens the existing index; each call uses its own writer, committed once
            // and closed in finally.
            IndexWriter im = new IndexWriter( 
                directory, analyzer, false, 
                IndexWriter.MaxFieldLength.UNLIMITED );
            try {
            
            add( data, im, aclList );
            im.commit();
            } finally {
                im.close();
            }
        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }
    }//end of add method

    /**
     * Concepts queued by addRelaxed until addRelaxedInBatch writes them in one commit; all access
     * synchronizes on this list.
     */
    private ArrayList<Pair<ConceptData, String>> relaxedConcepts = 
	    new ArrayList<Pair<ConceptData, String>>();

    public void addRelaxed( ConceptData data, String aclList ) {
        try
        {
		synchronized( relaxedConcepts )
		{
			relaxedConcepts.add( new Pair( data, aclList ) );
		}
        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }
    }//end of add method
    
    public void addRelaxedInBatch()
    {
	// The lock is held for the whole batch, so addRelaxed callers block until indexing and
	// clearing finish.
	synchronized( relaxedConcepts )
	    {    
        try {
            IndexWriter im = new IndexWriter( 
                directory, analyzer, false, 
                IndexWriter.MaxFieldLength.UNLIMITED );
            try {
            
            int progress = 0;
            for (Pair<ConceptData, String> data : relaxedConcepts)
            {
		   add( data.getMember1(), im, data.getMember2() );
		   Logger.getLogger( getClass().getCanonicalName() ).log( 
			   Level.FINEST, "Indexing " + " progress " + 
				progress * 100 / relaxedConcepts.size() + " %" );
		   progress++;  	
            }

            
            im.commit();
            } finally {
                im.close();
            }
        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }

	    // Runs even when the writer could not be opened or committed, so queued concepts are then
	    // dropped, not retried.
	    relaxedConcepts.clear();

	}
    }

    /**
     * Removing all objects from the index. 
     * @param dataArray is an array of vertices that need to be removed
     */
    public final void remove( ConceptData[] dataArray ) {
        try {
            IndexWriter im = new IndexWriter( 
                directory, analyzer, false, 
                IndexWriter.MaxFieldLength.UNLIMITED );
            try {
        
            for( int i = 0; i < dataArray.length; i++ ) {
                remove( dataArray[i], im );
            }//end of FOR
            
            im.commit();
            } finally {
                im.close();
            }
        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }
    }//end of remove method

    /**
     * Adding an object (Document) to the index. 
     * @param dataArray ConceptData objects that need to be added
     */
    public void add( ArrayList<ConceptData> dataArray ) {
        // Concepts added this way carry the ACL value ALL.
        add( dataArray, ALL );
    }
    /**
     * Adding an object (Document) to the index. 
     * @param dataArray is an array of ConceptData objects that need to be added
     * @param aclList the ACL contained in the list will have the read access
     * to the object
     */
    public void add( ArrayList<ConceptData> dataArray, String aclList ) {
        try {
            IndexWriter im = new IndexWriter( 
                directory, analyzer, false, 
                IndexWriter.MaxFieldLength.UNLIMITED );
            try {
            int progress = 0;
            for (ConceptData data : dataArray ) {
		   add( data, im, aclList );
		   // Same progress formula as addRelaxedInBatch; an empty list skips the loop, so the size
		   // is never zero here.
		   Logger.getLogger( getClass().getCanonicalName() ).log( 
			   Level.FINEST, "Indexing " + " progress " + 
				progress * 100 / dataArray.size() + " %" );
		   progress++;
            }

            
            im.commit();
            } finally {
                im.close();
            }
        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }            
    }//end of add method

    /**
     * Adding an object (Document) to the index. 
     * @param data the ConceptData to add
     * @param im IndexWriter that is opened/closed outside
     * @param aclList the ACL contained in the list will have the read access
     * to the object
     */
    public final void add( ConceptData data, IndexWriter im, String aclList ) {
        // Failures are logged per document, so one bad concept is skipped while the caller's
        // writer keeps going.
        try {
            Document document = new Document();

            // add text
            StringBuffer title = new StringBuffer();
            title.append( data.getLabel() );           
            title.append( " " );
            title.append( data.getAltLabel() );
            title.append( " " );
            title.append( data.getTranslations() );

            // Unanalyzed so remove can match the URI exactly. Null label, alternate label,
            // translations and description are replaced by "" below because Field rejects null
            // values.
            Field fUri = 
                new Field( URI, data.getUri(), 
                           Field.Store.YES, Field.Index.NOT_ANALYZED );
            document.add( fUri );

            // The combined title is the default search field for parsed queries; boosts rank label
            // 1.5 over alternate label 1.3, title 1.2 and translations 1.1, with description at
            // the default.
            Field fTitle = new Field( TITLE, title.toString(), 
                                         Field.Store.YES, Field.Index.ANALYZED);
            fTitle.setBoost( 1.2f );
            document.add( fTitle );

            Field fLabel = 
                new Field( LABEL, data.getLabel() == null ? "" :data.getLabel(), 
                              Field.Store.YES, Field.Index.ANALYZED );
            fLabel.setBoost( 1.5f );
            document.add( fLabel );            

            Field fAltLabel = 
                new Field( ALT_LABEL, data.getAltLabel() == null ? "" :data.getAltLabel(), 
                              Field.Store.YES, Field.Index.ANALYZED );

            fAltLabel.setBoost( 1.3f );
            document.add( fAltLabel );            

            Field fTrans = 
                new Field( TRANSLATIONS, data.getTranslations() == null ? "" :data.getTranslations(), 
                           Field.Store.YES, Field.Index.ANALYZED );
            fTrans.setBoost( 1.1f );
            document.add( fTrans );

            Field fDescr = new Field( DESCRIPTION, data.getDescription() == null ? "" :data.getDescription(), 
                                         Field.Store.YES, Field.Index.ANALYZED);
            document.add( fDescr );
            
            ConceptStereotype cs = data.getStereotype();

		// concepts without a stereotype are indexed with stereotype 0
		if( cs == null )
		{
			cs = ConceptStereotypeFactory.getStereotype( 0 );
		}

            Field fStereo = 
                new Field( STEREOTYPE_ID, "" + cs.getId(), 
                              Field.Store.YES, Field.Index.NOT_ANALYZED );
            document.add( fStereo );                

            // document boost depends on the stereotype
            if( cs.getId() == 0 )
            {
		    // Stereotype 0, including concepts that had none, halves the ranking weight; ids not
		    // listed below keep the default boost of 1.
		    document.setBoost( .5f );
            }
            else if( cs.getId() == 2 || cs.getId() == 3 )
            {
		    document.setBoost( 5f );
            }
            else if( cs.getId() == 5 )
            {   
		    document.setBoost( 3f );
            }
            else if( cs.getId() == 4 )
            {   
		    document.setBoost( 3f );
            }
            else if( cs.getId() == 6 || cs.getId() == 7 || cs.getId() == 8 )
            {
		    document.setBoost( 2f );
            }
            else if( cs.getId() == 13 )
            {   
		    document.setBoost( 1000f );
            }
            else if( cs.getId() == 16 )
            {   
		    document.setBoost( 7f );
            }
            else if( cs.getId() == 11 )
            {   
		    document.setBoost( 1100f );
            }
            else if( cs.getId() == 201 || cs.getId() == 207 )
            {   
		    document.setBoost( 1050f );
            }

            Field fACL = 
                new Field( ACL, aclList, 
                              Field.Store.YES, Field.Index.ANALYZED);
            document.add( fACL );                

            im.addDocument( document );

        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }
    }//end of add method
    
    /**
     * Update an existing object (document) of the index
     * @param vertexData the vertex data that has been modified
     * @param aclList the ACL contained in the list will have the read access
     * to the object
     */
    public void update( ConceptData vertexData, String aclList ) {
        try {

            IndexWriter im = new IndexWriter( 
                directory, analyzer, false, 
                IndexWriter.MaxFieldLength.UNLIMITED );
            try {

            // Update is delete-by-URI followed by add on the same writer, made visible together by
            // a single commit.
            remove( vertexData, im );
            add( vertexData, im, aclList );
            
            im.commit();
            } finally {
                im.close();
            }
        }
        catch( Exception ex ) {
            ErrorHandlerFactory.getErrorHandler().error_log( ex );
        }
    }//end of update method

    /**
     * Remove the ConceptData from the index
     * @param vertexData the vertex data that has been modified
     * @param im IndexWriter that is opened/closed outside
     */
    public void remove( ConceptData vertexData, IndexWriter im ) 
        throws Exception {
        // URI is indexed unanalyzed, so this exact term removes every document with that URI,
        // including duplicates left by repeated adds.
        im.deleteDocuments( new Term( URI, vertexData.getUri() ) );
    }

    /**
     * Searching an object (document) of the index based on the given query
     * @param queryString that specifies the given query
     * @param eduid the ACL appended to the query
     * @return ArrayList<ConceptData> that contains all the ConceptData objects 
     * related to the outcomes of the given query
     */
    public final ArrayList<ConceptData> search( 
        String queryString, String eduid ) {
        // -1 disables the stereotype filter.
        return search( queryString, eduid, -1);
    }
    
    /**
     * Searching an object (document) of the index based on the given query
     * @param queryString that specifies the given query
     * @param eduid the ACL appended to the query
     * @param typeID specifies the stereotypes ID which the search result should match
     * @return ArrayList<ConceptData> that contains all the ConceptData objects 
     * related to the outcomes of the given query
     */
    public final ArrayList<ConceptData> search( 
        String queryString, String eduid, int typeID ) {

        ArrayList<ConceptData> conceptArray = new ArrayList<ConceptData>();

        try {
            // prepare for a simplistic query parsing
            queryString = queryString.replaceFirst("^\\s+", "");
            queryString = queryString.replaceAll("\\s+$", "");

            if (queryString.startsWith("*")) {
                queryString = queryString.substring(1);
            }

            // unique tokens of at least three characters
            String[] tokens = queryString.split("\\W");
            HashSet hs = new HashSet();
            for (String token : tokens) {
                if (token.length() >= 3
                    && ! hs.contains(token))
                    hs.add(token);
            }

            StringBuffer sb = new StringBuffer();
            for (Object os : hs) {
                String token = (String) os;
                sb.append(token);
                sb.append(" ");
            }
            
            // The required group means at least one token must match in the default title field;
            // eduid is appended after it and, without its own operators, is only an optional
            // clause.
            queryString = "+(" + sb.toString() + ")";

            Query query = new QueryParser( 
                Version.LUCENE_30, TITLE, analyzer ).parse( queryString + " " + eduid );

            Searcher searcher = new IndexSearcher( directory );
            // At most 100 hits are read, before stereotype filtering and deduplication, so a
            // typeID search can return fewer concepts even when more match.
            TopDocs hits = searcher.search( query, null, 100 );
            
            int numberConcepts = hits.scoreDocs.length;
            for(int i = 0; i < numberConcepts; i++) {
                try
                {
                    Document document = searcher.doc( hits.scoreDocs[i].doc );

                    Logger.getLogger( "de.dfki.lecoont.index" ).log( 
                        Level.FINE, "result " + i + " " + 
                        document.get( ConceptIndex.URI ) );
                    
                    // The index only supplies matches and text; the concept object comes from
                    // DataCenter, and hits whose URI it does not know are logged and skipped.
                    ConceptData data = 
                        DataCenter.getUnmodifiedVertexData( 
                            document.get(ConceptIndex.URI ) );
                    
                    if( data != null ) {
                            // UPDATE FROM INDEX
			data.setAltLabel( document.get( ConceptIndex.ALT_LABEL) );
			data.setLabel( document.get( ConceptIndex.LABEL) );
			data.setTranslations( document.get( ConceptIndex.TRANSLATIONS ) );
			data.setDescription( document.get( ConceptIndex.DESCRIPTION ) );

			try
			{
			// A missing or unparsable id leaves whatever stereotype DataCenter returned.
			data.setStereotype( 
                           ConceptStereotypeFactory.getStereotype( 
                               Integer.parseInt( document.get( 
                                                ConceptIndex.STEREOTYPE_ID) ) ) );
			}
			catch( Exception e )
			{
				// for cases where the stereotype is not defined yet
			}

			if( typeID == -1 ||
			    (
				   data.getStereotype() != null && 
				   data.getStereotype().getId() == typeID
			  )
			)
                        {
                            conceptArray.add( data );
                        }
                    }
                    else {
                        Logger.getLogger( "de.dfki.lecoont.index" ).log( Level.FINE, "lucene index out of synch with the db "+ document.get( ConceptIndex.URI ) );
                    }
                }
		catch( Exception e )
		{
			// A failure on one hit is logged and the remaining hits are still processed.
			Logger.getLogger( "de.dfki.lecoont.index" ).log( Level.SEVERE, queryString, e );
		}
            } // end of for each result

            searcher.close();
        }
        catch( Exception ex )
        {
            // Parse or search failures are logged quietly; concepts collected so far are still
            // returned.
            ErrorHandlerFactory.getErrorHandler().error_log_quiet( ex );
        }

    if( conceptArray != null ) {
        return filterUniqueConcepts( conceptArray );
    }
    else {
        return null;
    }

      
    }//end of search method

    /**
     * Keeps the first occurrence of each concept by equals, in original order; duplicates arise
     * because add does not delete an existing document for the same URI. Quadratic in the list
     * size.
     */
    public ArrayList<ConceptData> filterUniqueConcepts(ArrayList<ConceptData> duplicatedConcepts){
        ArrayList<ConceptData> distConcepts = new ArrayList<ConceptData>();
        
        for( int i = 0 ; i < duplicatedConcepts.size() ; i++ )
            if( !distConcepts.contains( duplicatedConcepts.get(i) ) )
                distConcepts.add( duplicatedConcepts.get(i) );
        
        return distConcepts;
    }
}//end of Class ConceptIndex
