/*
 * Exercises the repository "webdav-repository" against a local WebDAV server on port 8082, and
 * reads data back through the URL repository "local-web". The first test runs a full life cycle in
 * a fresh directory: upload, listing, download, stream upload, lock and unlock, making a
 * collection, and deleting. It ends with an empty listing. The second test checks that the failure
 * paths throw the expected exception type or message.
 */
package de.dfki.util.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.webdav.lib.WebdavResource;
import org.junit.Test;

import de.dfki.util.resource.RepositoryBroker;
import de.dfki.util.resource.RepositoryException;
import de.dfki.util.resource.RepositoryResource;
import de.dfki.util.resource.URLResourceRepository;

/**
 * The WebDAV repository "webdav-repository" of the test bundle against the apache2 WebDAV server on this machine
 * (001_dfki/src/main/webdav/setup-webdav.sh), and the URL repository "local-web" reading from that server.
 */
public class WebDAVDocumentRepositoryTest {

	/**
	 * Casts the broker's entry to the WebDAV type, so an entry configured as another type fails
	 * here with ClassCastException.
	 */
	private static WebDAVDocumentRepository repository() throws Exception {
		return (WebDAVDocumentRepository) RepositoryBroker.getDocumentRepository("webdav-repository");
	}

	@Test
	public void documentsAreUploadedListedDownloadedLockedAndDeleted() throws Exception {
		WebDAVDocumentRepository dav = repository();
		// A nanoTime suffix gives each run its own directory, so files left by an earlier run
		// cannot affect the listing checks.
		String dir = "dir" + System.nanoTime();
		File local = Files.createTempFile("upload", ".txt").toFile();
		Files.write(local.toPath(), "hello WebDAV".getBytes(StandardCharsets.UTF_8));

		RepositoryResource resource = new RepositoryResource();
		resource.setPath(dir + "/sub");
		resource.setLocalFilePath(local.getParent());
		resource.setLocalFileName(local.getName());
		String url = (String) dav.uploadDocument(resource);
		// Uploading into a directory that does not exist yet succeeds and returns the resource
		// URL, which must end with the full relative path.
		assertTrue(url, url.startsWith("http://localhost:8082/webdav/") && url.endsWith("/" + dir + "/sub/" + local.getName()));
		// Listed paths are relative to the listed directory, so the file in sub shows up as "sub/"
		// followed by its name.
		assertTrue(dav.listResources(dir).contains("sub/" + local.getName()));

		File copy = Files.createTempFile("download", ".txt").toFile();
		dav.downloadDocument(dir + "/sub", local.getName(), copy);
		assertEquals("hello WebDAV", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

		// The listing inside the try runs while the upload stream is still open, which shows that
		// other calls work during it.
		try (OutputStream out = dav.uploadResourceAsStream(dir + "/notes.txt", true)) {
			out.write("notes".getBytes(StandardCharsets.UTF_8));
			assertTrue("the repository is used while the stream is open", dav.listResources(dir + "/sub").contains(local.getName()));
		}
		try (InputStream in = ((URLResourceRepository) RepositoryBroker.getResourceRepository("local-web"))
				.getResourceAsStream(dir, "notes.txt")) {
			assertEquals("notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		// The lock state is read from a freshly located resource each time, not from the locked
		// handle, so it reflects the server.
		WebdavResource document = dav.locateFile(dir + "/sub", local.getName());
		dav.lockDocument(document, 600);
		assertTrue(dav.locateFile(dir + "/sub", local.getName()).isLocked());
		dav.unlockDocument(document);
		assertFalse(dav.locateFile(dir + "/sub", local.getName()).isLocked());

		dav.mkCollection(dav.locateFile(dir), "empty");
		assertTrue(dav.locateFile(dir + "/empty").isCollection());

		dav.deleteDocument(dir + "/sub", local.getName());
		dav.deleteResource(dir + "/notes.txt");
		// The collections sub and empty still exist, yet the listing is empty, so listResources
		// reports only non-collection resources.
		assertTrue(dav.listResources(dir).isEmpty());
	}

	@Test
	public void theErrorPaths() throws Exception {
		WebDAVDocumentRepository dav = repository();
		try {
			dav.listResources("unknown" + System.nanoTime());
			fail("an unknown path was listed");
		} catch (RepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not found"));
		}
		try {
			dav.getResourceAsStream("unknown" + System.nanoTime());
			fail("an unknown document was read");
		} catch (RepositoryException e) {
		}
		String gone = "gone" + System.nanoTime();
		// The stream is opened and written while the collection exists. Deleting the collection
		// before close makes close throw IOException.
		OutputStream out = dav.uploadResourceAsStream(gone + "/notes.txt", true);
		out.write("notes".getBytes(StandardCharsets.UTF_8));
		WebdavResource collection = dav.locateFile(gone);
		dav.deleteResource(gone);
		try {
			out.close();
			fail("an upload into a deleted collection was taken");
		} catch (IOException e) {
		}
		try {
			// The handle was located before the deletion, so this upload targets a collection that
			// is already gone.
			dav.uploadDocument(collection, Files.createTempFile("upload", ".txt").toFile());
			fail("an upload into a deleted collection gave a URL");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("failed"));
		}
		try {
			dav.lockDocument(".", "x", 600);
			fail("a lock by path, which the repository does not support");
		} catch (Exception e) {
			assertEquals("Not supported yet", e.getMessage());
		}
		try {
			RepositoryBroker.getResourceRepository("local-web").deleteResource("x");
			fail("a URL repository deleted a resource");
		} catch (UnsupportedOperationException e) {
		}
	}
}
