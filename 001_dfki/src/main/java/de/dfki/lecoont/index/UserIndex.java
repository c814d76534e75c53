/*
 * Keeps a Lucene index with one document per user, holding the login, a "login email" title, the
 * email and an access-control string, and answers login-prefix searches on it. Each public write
 * method opens its own IndexWriter on the inherited directory, passes each user to add(user,
 * writer, acl) or remove(user, writer), commits once and closes the writer in finally. search ANDs
 * a login prefix with the caller's acl query, resolves hits through ConceptDBManager.getUserData,
 * drops users the database lacks, sorts by login and removes repeated logins. Failures are logged,
 * not thrown.
 */
package de.dfki.lecoont.index;

import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class UserIndex extends AbstractIndex{

    public static final String TITLE = "title";
    public static final String LOGIN = "login";
    public static final String EMAIL = "email";
    public static final String ALL = "ALL";
    public static final String ACL = "acl";

    public static final String USER_INDEX_PATH_PROPERTY =  "de.dfki.lecoont.data.uindex";


    public UserIndex(String indexDir, boolean create) throws IOException {
        super(indexDir, create);
    }

    public final void add (LiCartaUser data, String acl){
	try {

             // The false argument opens the existing index rather than creating one, so the
             // directory must already hold an index. Closing in finally releases the writer's
             // directory lock even when adding fails.
             IndexWriter im = new IndexWriter(this.directory, this.analyzer, false, IndexWriter.MaxFieldLength.UNLIMITED);
             try {
             add(data, im, acl);
             im.commit();
             } finally {
                 im.close();
             }

	}catch(Exception ex){
             ErrorHandlerFactory.getErrorHandler().error_log(ex);
        }
    }
    
     
    public final void remove (LiCartaUser[] dataArray){
	try {

             IndexWriter im = new IndexWriter(this.directory, this.analyzer, false, IndexWriter.MaxFieldLength.UNLIMITED);
             try {
             for (int i = 0; i < dataArray.length; i++) {
                 LiCartaUser data = dataArray[i];
                 remove(data, im);
             }

     
             im.commit();
             } finally {
                 im.close();
             }

	}catch(Exception ex){
             ErrorHandlerFactory.getErrorHandler().error_log(ex);
        }
    }

    public void add(ArrayList<LiCartaUser> dataArray){
        add(dataArray, ALL);
    }

    public void add(ArrayList<LiCartaUser> dataArray, String acl){
	
	try {

            IndexWriter im = new IndexWriter(this.directory, this.analyzer, false, IndexWriter.MaxFieldLength.UNLIMITED);
            try {
            int progress = 0;
            Iterator<LiCartaUser> it = dataArray.iterator();
            while(it.hasNext()) {
                LiCartaUser data = it.next();
                this.add(data, im, acl);
                // progress is read before it is incremented, so with 4 users the log shows 0, 25,
                // 50 and 75 percent; the body only runs for a non-empty list, so the size is never
                // zero here.
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.FINEST, "Indexing  progress " + (progress*100/dataArray.size()) + " %"  );
                progress ++;
            }
            im.commit();
            } finally {
                im.close();
            }

	} catch (Exception ex) {
            ErrorHandlerFactory.getErrorHandler().error_log(ex);
	}
    }


    /**
     * Adds the document to the caller's writer without committing; the caller commits and closes
     * it. Adding a login twice leaves two documents, which search collapses. Exceptions are logged
     * and swallowed, so a batch caller moves on to the next user.
     */
    public final void add(LiCartaUser data, IndexWriter iw, String acl)  {
	try{

            Document document = new Document();
            StringBuffer   title = new StringBuffer();
            title.append(data.getLogin());
            title.append(" ");
            title.append(data.getEmail());

            // Login and title are indexed as single untokenized terms, so remove can delete by an
            // exact login Term and search can prefix-match whole logins; email and acl go through
            // the analyzer.
            Field fieldLogin = new Field(LOGIN,  data.getLogin(), Field.Store.YES, Field.Index.NOT_ANALYZED);
            Field fieldTitle = new Field(TITLE, title.toString(),Field.Store.YES, Field.Index.NOT_ANALYZED);
            Field fieldEmail = new Field(EMAIL,  data.getEmail(), Field.Store.YES, Field.Index.ANALYZED);
            Field fieldAcl =  new Field(ACL, acl, Field.Store.YES, Field.Index.ANALYZED);


            document.add(fieldLogin);
            document.add(fieldTitle);
            document.add(fieldEmail);
            document.add(fieldAcl);

            iw.addDocument(document);


        }catch(Exception ex){
            ErrorHandlerFactory.getErrorHandler().error_log(ex);


        }
    }

    /**
     * Delete and re-add share one writer and one commit, so readers see both changes at the same
     * commit.
     */
    public void update(LiCartaUser data, String acl){
        try{
            IndexWriter im = new IndexWriter(this.directory, this.analyzer, false, IndexWriter.MaxFieldLength.UNLIMITED);
            try {
            this.remove(data, im);
            this.add(data, im, acl);

            im.commit();
            } finally {
                im.close();
            }

        }catch(Exception ex){
            ErrorHandlerFactory.getErrorHandler().error_log(ex);


        }

    }
    

    public void remove(LiCartaUser user, IndexWriter im) throws Exception {

        // Removes every document whose untokenized login equals this one, including duplicates
        // left by repeated adds.
        im.deleteDocuments(new Term(LOGIN, user.getLogin()));

    }

    public final LiCartaUser[] search(String search_string, String acl) {

        LiCartaUser[] resultConcepts = null;

	try {

         // A trailing * is stripped before escaping, which would otherwise make it literal, and
         // the code appends its own wildcard. Example: "jd*" gives "jd", then "+(jd*)", and with
         // acl "acl:ALL" the parsed text is "+(jd*) +(acl:ALL)" on the login field. The acl text
         // is not escaped, so callers pass query syntax; of several clauses in its group at least
         // one must match.
         if (search_string.endsWith("*")){
            search_string = search_string.substring(0, search_string.length() - 1);
         }
         search_string = QueryParser.escape(search_string) + "*";
         search_string = "+("+ search_string +")";
         Query query = new QueryParser(Version.LUCENE_30,LOGIN,analyzer).parse(search_string + " +("+acl+")");
         
         Searcher searcher = new IndexSearcher(directory);
         try {
         TopDocs hits = searcher.search(query, null, 100);

         int numberConcepts = hits.scoreDocs.length;
         resultConcepts = new LiCartaUser[numberConcepts];

         for (int i = 0; i < numberConcepts; i++){
             int docid = hits.scoreDocs[i].doc;
             Document document = searcher.doc(docid);
             // The returned object comes from the database; login and email are then replaced by
             // the values stored in the index. A null answer leaves the slot empty for the
             // compaction below.
             LiCartaUser data  = ConceptDBManager.getUserData(document.get(LOGIN));
             if ( data != null )
             {
                 data.setLogin(document.get(LOGIN));
                 data.setEmail(document.get(EMAIL));
                 resultConcepts[i] = data;
             }
         }


         } finally {
             searcher.close();
         }

        } catch (Exception e) {
            ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
        }

        // resultConcepts stays null only if the failure came before the array was allocated, and
        // then null is returned; a later failure still returns the users resolved so far.
        if (resultConcepts != null) {
            // drop slots of users that are indexed but no longer found in the database
            int found = 0;
            for (LiCartaUser user : resultConcepts) {
                if (user != null) {
                    // Moves non-null entries forward in order: [a, null, b] becomes [a, b, b] with
                    // found 2, which copyOf trims to [a, b].
                    resultConcepts[found++] = user;
                }
            }
            resultConcepts = Arrays.copyOf(resultConcepts, found);
            Arrays.sort(resultConcepts, Comparator.comparing(LiCartaUser::getLogin));
             return filterUniqueUsers(resultConcepts);

        }
        return  null;

   }
    
    /**
     * Filters out the duplicates from an array of users.
     */
    public LiCartaUser [] filterUniqueUsers(LiCartaUser [] duplicatedUsers)
    {
        // Keeps the first user of each login in input order by checking each entry against those
        // kept so far: logins [a, a, b] give [a, b]. Entries and their logins must be non-null.
        LiCartaUser [] users_distinct   = new LiCartaUser[duplicatedUsers.length];
        int          count             = 0;

        for (int i = 0 ; i < duplicatedUsers.length; i++)
        {

            boolean find = false;

            for (int j = 0 ; j < count; j++)
            {


                if (duplicatedUsers[i].getLogin().equals(users_distinct[j].getLogin()))
                {
                    find = true;
                    break;
                }
            }

            if ( !find)
            {
                users_distinct[count] =  duplicatedUsers[i];
                count++;
            }




        }

        LiCartaUser [] final_distinct_concepts = new LiCartaUser[count];

        for (int i = 0 ; i < count ; i ++)
        {


            final_distinct_concepts[i] = users_distinct[i];


        }

        return final_distinct_concepts;

    }
    
}
