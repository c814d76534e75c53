/*
 * Builds and queries a Lucene index of edge types so they can be found by prefix search. The list
 * version of add opens a writer on the existing index, passes each edge type to the single-item
 * add, then commits and closes. search turns the input into a wildcard query on the title field
 * and maps each hit back to an edge type through EdgeTypeFactory using its stored label. The
 * directory, analyzer and RESULT_COUNT come from AbstractIndex.
 */
package de.dfki.lecoont.index;

import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.model.EdgeTypeFactory;
import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Version;

public class RelationIndex extends AbstractIndex{

    public static final String TITLE = "title";
    public static final String LABEL = "label";
    public static final String ID = "ID";

    public static final String TRANSLATIONS = "translations";
   
    public static void main(String[] args){
    }

    public RelationIndex(String indexDir, boolean create) throws IOException {
        super(indexDir, create);
    }

    public void add(ArrayList<de.dfki.lecoont.model.EdgeType> allEdgeTypes){
	
	try {

            // Passing false for create opens the existing index and appends to it rather than
            // replacing it.
            IndexWriter im = new IndexWriter(this.directory, this.analyzer, false,IndexWriter.MaxFieldLength.UNLIMITED);
              int progress = 0;
            Iterator<de.dfki.lecoont.model.EdgeType> it = allEdgeTypes.iterator();
            while(it.hasNext()) {
                    
                de.dfki.lecoont.model.EdgeType data = it.next();
		this.add(data, im);
                // Progress is logged before the increment, so four items log 0, 25, 50 and 75
                // percent; an empty list never enters the loop, so there is no division by zero.
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.FINEST, "Indexing  progress " + (progress*100/allEdgeTypes.size()) + " %"  );
                progress ++;

            }

            // Documents added by this writer only become visible to searchers opened after this
            // commit.
            im.commit();
            im.close();
           
	} catch (Exception ex) {
              ErrorHandlerFactory.getErrorHandler().error_log(ex);
	}
    }

    public final void add(de.dfki.lecoont.model.EdgeType  data, IndexWriter im)  {
	try{


            Document document = new Document();
            StringBuffer   title = new StringBuffer();
            // The title strips non-word characters from the label and then appends the
            // translations, so a label "has-part" is indexed in the title as "haspart".
            title.append((data.getLabel().replaceAll("[\\W]", "")));
            title.append(" ");
            title.append(data.getTranslations());

            String label = data.getLabel();

            // ID is stored without analysis, so the exact id string is kept as one term.
            Field fieldId = new Field(ID,  "" + data.getId(), Field.Store.YES, Field.Index.NOT_ANALYZED);
            Field fieldTitle = new Field(TITLE, title.toString(),Field.Store.YES, Field.Index.ANALYZED);
            Field fieldLabel = new Field(LABEL, label,Field.Store.YES, Field.Index.ANALYZED);
             Field fieldTranslations = new Field(TRANSLATIONS, data.getTranslations(),Field.Store.YES, Field.Index.ANALYZED);

            document.add(fieldId);
            document.add(fieldTitle);
            document.add(fieldLabel);
            document.add(fieldTranslations);

            im.addDocument(document);


        }catch(Exception ex){
            ErrorHandlerFactory.getErrorHandler().error_log(ex);

        }
    }

    public de.dfki.lecoont.model.EdgeType[] search(String search_string) {

	de.dfki.lecoont.model.EdgeType edges[] = null;

	try {
            // A trailing wildcard turns the input into a prefix query, so "part" becomes "part*".
            if (!search_string.endsWith("*")){
                search_string += "*";

            }

         Query query = new QueryParser(Version.LUCENE_30,TITLE,analyzer).parse(search_string);

         Searcher searcher = new IndexSearcher(directory);
         TopDocs hits = searcher.search(query, RESULT_COUNT);


         int numberConcepts = hits.scoreDocs.length;
         edges = new  de.dfki.lecoont.model.EdgeType[numberConcepts];



         for (int i = 0; i < numberConcepts; i++){
             int docid = hits.scoreDocs[i].doc;
             Document document = searcher.doc(docid);
             // Hits are resolved by the stored label, not by ID.
             de.dfki.lecoont.model.EdgeType edge = EdgeTypeFactory.getInstance().getByName(document.get(LABEL));
             edges[i] = edge;
         }


         searcher.close();

        } catch (Exception e) {
            ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
        }

        if (edges != null) {
            // The result follows EdgeType's natural ordering rather than Lucene's relevance order.
            Arrays.sort(edges);
            return edges;
        }
        // Reached when parsing, searching or opening the index fails before the result array is
        // created.
        return new de.dfki.lecoont.model.EdgeType[0];
    }



}
