/*
 * Rebuilds the search indices for concepts, relation types and users from database data on a
 * background thread, then refreshes the user and group data in DataCenter. The constructor first
 * loads the stop-word file into ConceptIndex.STOP_WORDS_DE. rebuildIndices then starts run, which
 * keeps ConceptIndex's indexing flag set while it works and clears it when it ends, whether or not
 * it succeeded.
 */
package de.dfki.lecoont.index;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.EdgeTypeFactory;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.properties.LeCoOntConstants;
import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IndexBuilder 
    implements Runnable, LeCoOntConstants {

    private ConceptIndex m_conceptIndex = null;
    private RelationIndex m_relaIndex = null;
    private UserIndex m_userIndex = null;


    public IndexBuilder( String germanStopWordsFile ) {

        try
        {
       StringBuffer sb = new StringBuffer();
       FileInputStream fis = 
           new FileInputStream(germanStopWordsFile);                        
       byte[] buffer = new byte[4096];
       int i = -1;
       // read returns -1 at end of file, ending the loop; each chunk is decoded as UTF-8 and
       // appended.
       while((i = fis.read(buffer, 0, buffer.length)) > 0){
          sb.append(new String(buffer, 0, i, "utf-8"));
       }//end of While
       fis.close();

       // one word per line, turned into a comma separated list
       ConceptIndex.STOP_WORDS_DE = sb.toString().replaceAll( "\n", "," ).replaceAll( "\r", "" );

    }
       catch( Exception e )
       {
		// A missing or unreadable file is only logged, leaving STOP_WORDS_DE as it was.
		Logger.getLogger("de.dfki.lecoont.index").log( Level.SEVERE, "", e );
       }
    }

    public void rebuildIndices() throws Exception {        
        // Returns at once; each call starts another thread named indexer that executes run.
        new Thread( this, "indexer" ).start();
    }

    //------------------------------------    
    public static void main( String args[] ) throws Exception {
    }
    //End of method Main
    //------------------------------------ 

    public void run()
    {
        // Set before the try so the finally block clears it on every path, including the early
        // return.
        ConceptIndex.setIndexing( true );

try
{
        m_conceptIndex = new ConceptIndex( 
            System.getProperty( "de.dfki.lecoont.data.vindex" ), true );

        m_conceptIndex.add( ConceptDBManager.getAllVerticesData() );

        m_relaIndex = new RelationIndex( 
            System.getProperty( "de.dfki.lecoont.data.rindex" ), true );
    
        m_relaIndex.add( EdgeTypeFactory.getInstance().getAllEdgeTypes() );   

        m_userIndex = new UserIndex( 
            System.getProperty( "de.dfki.lecoont.data.uindex" ), true );    

        // Kept in a variable because the same list feeds both the user index and DataCenter below.
        ArrayList<LiCartaUser> userlst  = ConceptDBManager.getAllUsersForIndexing();

        m_userIndex.add( userlst );                        

        // update user groups to keep them synchron with index
        DataCenter.createLecoontUserData( userlst );
        DataCenter.createUserGroupData( ConceptDBManager.getAllGroupsForIndexing() );        
} catch( Exception e )
{
        ErrorHandlerFactory.getErrorHandler().error_log( e );
        // A failure in any step skips the remaining indices and the DataCenter refresh; the
        // finally block still runs.
        return;
} finally
{
        ConceptIndex.setIndexing( false );
}

    }

}//end of Class IndexBuilder
