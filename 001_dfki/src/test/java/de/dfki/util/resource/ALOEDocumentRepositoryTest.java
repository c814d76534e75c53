/*
 * Checks the repository "aloe" from RepositoryBroker end to end, against an Axis server that is
 * started once on port 8081 before the class and stopped after it. A local file and a bookmark are
 * uploaded. Their stored contribution fields are then read back through FlorWebService by the id
 * each upload returns. Reading a resource as a stream must fail.
 */
package de.dfki.util.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.dfki.km.aloe.stub.AloeServer;
import de.dfki.km.aloe.stub.FlorWebService;

/** The repository "aloe" of the test bundle uploads a document and a bookmark to the ALOE stand-in. */
public class ALOEDocumentRepositoryTest {

	private static SimpleAxisServer aloe;

	@BeforeClass
	public static void startAloe() throws Exception {
		aloe = AloeServer.start(8081);
	}

	@AfterClass
	public static void stopAloe() {
		aloe.stop();
	}

	@Test
	public void aDocumentAndABookmarkAreUploaded() throws Exception {
		ALOEDocumentRepository repository = (ALOEDocumentRepository) RepositoryBroker.getDocumentRepository("aloe");
		// A temporary file of five bytes, so that the stored size field can be checked as "5
		// bytes".
		File local = Files.createTempFile("paper", ".pdf").toFile();
		Files.write(local.toPath(), new byte[] { 1, 2, 3, 4, 5 });

		RepositoryResource document = new RepositoryResource();
		document.setLocalFilePath(local.getParent());
		document.setLocalFileName(local.getName());
		document.setResName("A paper");
		document.setTags("km");
		document.getProperties().setProperty(ALOEDocumentRepository.CREATOR, "lecoont");
		// The upload returns the contribution id, and getContribution gives its fields as an
		// array: index 0 holds the file name and 5 the title. Index 6 holds visibility and size
		// joined by a semicolon, and it reads public here because no VISIBILITY property was set.
		String[] file = FlorWebService.getContribution((String) repository.uploadDocument(document));
		assertEquals(local.getName(), file[0]);
		assertEquals("A paper", file[5]);
		assertEquals("public;5 bytes", file[6]);

		RepositoryResource bookmark = new RepositoryResource();
		bookmark.setUrl("http://example.org/");
		bookmark.setResName("Example");
		// With VISIBILITY set to private, field 6 holds only that word, without a size.
		bookmark.getProperties().setProperty(ALOEDocumentRepository.VISIBILITY, "private");
		String[] url = FlorWebService.getContribution((String) repository.uploadUrl(bookmark));
		assertEquals("http://example.org/", url[0]);
		assertEquals("private", url[6]);

		// This repository offers no stream read; it must throw a RepositoryException whose message
		// contains the phrase checked below.
		try {
			repository.getResourceAsStream("x");
			fail("ALOE read a resource as a stream");
		} catch (RepositoryException e) {
			assertTrue(e.getMessage().contains("Not supported"));
		}
	}
}
