/*
 * Checks that loading the broker configuration yields the URL repository with the configured URL,
 * login and password. Also checks that setLoginInfo changes the login returned by a later
 * getResourceRepository lookup.
 */
package de.dfki.util.resource;

import junit.framework.TestCase;

public class LoadRepositoryConfigTest extends TestCase {

    public static final String URL_REPOSITORY_ID = "url-repository";
    public static final String CONFIG_FILE_NAME = "RepositoryConfig.xml";

    public LoadRepositoryConfigTest() {
        super();
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testLoadDefaultConfig() {
        try {
            Class.forName("de.dfki.util.resource.RepositoryBroker");

            RepositoryBroker.loadFromConfiguration();

            ResourceRepository rep = RepositoryBroker.getResourceRepository(URL_REPOSITORY_ID);

            assertNotNull(rep);

            assertEquals(rep.getRepositoryURL(), "http://localhost:8080/repository");
            assertEquals(rep.getLogin(), "user");
            assertEquals(rep.getPassword(), "sesam");
        } catch (Exception e) {
            e.printStackTrace(System.out);
            fail("unexpected exception ");
        }
    }

    /**
     * The broker keeps its repositories in static state shared by both tests, so the finally block
     * restores the configured login and password whether or not the assertion passes, so that
     * testLoadDefaultConfig does not depend on which test runs first.
     */
    public void testLoginInfoIsKept() throws Exception {
        RepositoryBroker.loadFromConfiguration();
        RepositoryBroker.setLoginInfo(URL_REPOSITORY_ID, "reader", "secret");
        try {
            assertEquals("reader", RepositoryBroker.getResourceRepository(URL_REPOSITORY_ID).getLogin());
        } finally {
            RepositoryBroker.setLoginInfo(URL_REPOSITORY_ID, "user", "sesam");
        }
    }
}
