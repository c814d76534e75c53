/*
 * Runs a round trip through the file-system repository from the broker configuration: it writes
 * three bytes to a test path, reads the resource back, deletes it, and expects a later read to
 * fail. Any unexpected exception is printed and turned into a test failure.
 */
package de.dfki.util.resource;

import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.TestCase;

public class FileSystemResourceRepTest extends TestCase {

    public static final String FILE_SYSTEM_REP_ID = "file-system";
    public static final String TEST_FILE_PATH = "test/test.txt";
    public static final String CONFIG_FILE_NAME = "RepositoryConfig.xml";

    public FileSystemResourceRepTest() {
        super();
    }

    public void testLoadDefaultConfig() {
        try {
            // Class.forName loads and initializes RepositoryBroker before its static methods are
            // called.
            Class.forName("de.dfki.util.resource.RepositoryBroker");

            RepositoryBroker.loadFromConfiguration();

            ResourceRepository rep = RepositoryBroker.getResourceRepository(FILE_SYSTEM_REP_ID);

            assertNotNull(rep);

            OutputStream fos = rep.uploadResourceAsStream(TEST_FILE_PATH, true);

            assertNotNull(fos);

            fos.write(new byte[]{'\'', '\'', '\''});
            fos.close();


            InputStream is = rep.getResourceAsStream(TEST_FILE_PATH);

            assertNotNull(is);

            is.close();

            rep.deleteResource(TEST_FILE_PATH);

            // fail throws an assertion error rather than an Exception, so if the read still
            // succeeds the test fails instead of being caught below as the expected case.
            try {
                is = rep.getResourceAsStream(TEST_FILE_PATH);
                fail("file still exists");
            } catch (Exception e) {
                assertTrue(true);
            }

        } catch (Exception e) {
            e.printStackTrace(System.out);
            fail("unexpected exception ");
        }
    }
}
