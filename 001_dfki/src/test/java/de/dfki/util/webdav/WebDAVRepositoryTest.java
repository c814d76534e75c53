/*
 * Integration tests that load the repository configuration through RepositoryBroker and list
 * resources of the repository registered under the configured id. Listing "." must succeed and
 * print each path. Listing "a" must end in a RepositoryException.
 */
package de.dfki.util.webdav;

import de.dfki.util.resource.RepositoryBroker;
import de.dfki.util.resource.RepositoryException;
import de.dfki.util.resource.ResourceRepository;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * 
 * Test for WebDAV repository access.
 * 
 */
public class WebDAVRepositoryTest extends TestCase {
    public static final String REPOSITORY_CONFIG_FILE = "RepositoryConfig.xml";
    /**
     * Id looked up in the loaded configuration; both tests require it to resolve to a repository.
     */
    public static final String WEBDAV_REPOSITORY_ID = "webdav-repository";

    public WebDAVRepositoryTest()
    {
    }
    
    public void testCreateWebDAVRepository()
    {
        try
        {
            // load repository configuration from the default directory 
            RepositoryBroker.loadFromConfiguration();
            ResourceRepository r = RepositoryBroker.getResourceRepository(WEBDAV_REPOSITORY_ID);
            assertNotNull(r);
            // For a WebDAV repository "." positions the tracer at the start path itself, so every
            // document below it is listed relative to that path.
            Collection chlidren = r.listResources(".");
            for (Iterator i = chlidren.iterator(); i.hasNext();)
            {
                String c = (String)i.next();
                System.out.println(c);
            }
        }
        catch (RepositoryException e)
        {
            fail("Unexpected exception:" + e);
        } 
    }
    
    public void testCreateWebDAVRepository_error()
    {
        try
        {
            // load repository configuration from the default directory 
            RepositoryBroker.loadFromConfiguration();
            ResourceRepository r = RepositoryBroker.getResourceRepository(WEBDAV_REPOSITORY_ID);
            assertNotNull(r);
            // Relies on "a" not existing below the start path: locateFile then returns null and
            // listResources throws. Reaching fail means the path was found.
            Collection chlidren = r.listResources("a");
            for (Iterator i = chlidren.iterator(); i.hasNext();)
            {
                String c = (String)i.next();
                System.out.println(c);
            }
            fail("Expected RepositoryException");
        }
        catch (RepositoryException e)
        {
        } 
    }
}
