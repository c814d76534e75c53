/*
 * Integration tests of the InfoService, reached over HTTP through a generic client built by
 * ServiceTestSupport.client. An ALOE stub server is started once for the whole class and stopped
 * after every test has run. Each test makes fresh accounts and sessions with newSession, so tests
 * do not share bookmarks or favourites. Boolean answers go through the bool helper, and text
 * answers are read with text, which returns null when an element is absent.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.dfki.km.aloe.stub.AloeServer;

/** InfoService: bookmarks with temporary files, favourites, relation types and ALOE groups. */
public class InfoServiceIT extends ServiceTestSupport {

	/**
	 * Concepts made here go into the same namespace that AlterConceptServiceIT uses.
	 */
	static final String NS = AlterConceptServiceIT.NS;

	private static SimpleAxisServer aloe;

	private final AbstractLeCoOntWebClient info = client("InfoService", "http://service.info.web.lecoont.dfki.de");

	@BeforeClass
	public static void startAloe() throws Exception {
		// Port 8081 is where getAloeGroups is expected to find ALOE; the group asserted in
		// theRelationTypesAndTheAloeGroups comes from this stub.
		aloe = AloeServer.start(8081);
	}

	@AfterClass
	public static void stopAloe() {
		aloe.stop();
	}

	private boolean bool(String operation, Object... args) throws Exception {
		return AXIOMDeserializer.deserializeBooleanResult(call(info, operation, args));
	}

	@Test
	public void aBookmarkIsAddedEditedGivenATemporaryFileAndRemoved() throws Exception {
		String sessionID = newSession(newLogin());
		// The "return" element holds the new bookmark id as text. An unknown session yields "-1"
		// there, as anUnknownSession asserts.
		long id = Long.parseLong(text(call(info, "addUserBookmark", sessionID, "Report", "main", "http://example.org/r", "a,b", true), "return"));
		assertEquals("Report", text(call(info, "getUserBookmarks", sessionID), "resName"));
		// editBookmark takes an int id, so the long is cast down; an id above Integer.MAX_VALUE
		// would wrap.
		assertTrue(bool("editBookmark", sessionID, (int) id, "Summary", "main", "http://example.org/s", "c", false));
		assertEquals("http://example.org/s", text(call(info, "getUserBookmarks", sessionID), "url"));

		// Both files are in the system temporary folder. bookmarkHasTempFile answers with the file
		// name only, not the path.
		File first = File.createTempFile("bookmark", ".txt"), second = File.createTempFile("bookmark", ".pdf");
		assertTrue(bool("addTempFile2Bookmark", sessionID, id, first.getPath()));
		assertEquals(first.getName(), text(call(info, "bookmarkHasTempFile", sessionID, id), "return"));
		assertTrue(bool("editTempFile4Bookmark", sessionID, id, second.getPath()));
		assertEquals(second.getName(), text(call(info, "bookmarkHasTempFile", sessionID, id), "return"));

		// The edit replaced the first file with the second, so only the second is expected to be
		// deleted with the bookmark. The test deletes the first one itself at the end.
		assertTrue(bool("removeUserBookmark", sessionID, id));
		assertFalse("the temporary file is deleted", second.exists());
		assertNull(text(call(info, "getUserBookmarks", sessionID), "resName"));

		File kept = File.createTempFile("bookmark", ".doc");
		long other = Long.parseLong(text(call(info, "addUserBookmark", sessionID, "Other", "main", "http://example.org/o", "", false), "return"));
		assertTrue(bool("addTempFile2Bookmark", sessionID, other, kept.getPath()));
		// Clearing removes every bookmark of the user, and the file attached to one is deleted
		// with it.
		assertTrue(bool("clearUserBookmarks", sessionID));
		assertFalse(kept.exists());
		assertNull(text(call(info, "getUserBookmarks", sessionID), "resName"));
		first.delete();
	}

	@Test
	public void anotherUsersBookmarkAndAFileOutsideTheTemporaryFolderStay() throws Exception {
		String owner = newSession(newLogin()), other = newSession(newLogin());
		long id = Long.parseLong(text(call(info, "addUserBookmark", owner, "Mine", "main", "http://example.org/m", "", true), "return"));
		File temp = File.createTempFile("bookmark", ".txt");
		assertTrue(bool("addTempFile2Bookmark", owner, id, temp.getPath()));

		// Another user's session gets false for edit and removal. The answer to
		// removeTempFileFromBookmark is ignored and checked through temp.exists instead.
		assertFalse(bool("editBookmark", other, (int) id, "Theirs", "main", "http://example.org/t", "", false));
		assertFalse(bool("removeUserBookmark", other, id));
		call(info, "removeTempFileFromBookmark", other, id);
		assertEquals("Mine", text(call(info, "getUserBookmarks", owner), "resName"));
		assertTrue("another user's bookmark keeps its file", temp.exists());

		// The file is placed under target/ so that it lies outside the temporary folder. nanoTime
		// keeps its name unique between runs.
		File outside = new File("target/bookmark" + System.nanoTime() + ".txt").getAbsoluteFile();
		assertTrue(outside.createNewFile());
		assertTrue(bool("editTempFile4Bookmark", owner, id, outside.getPath()));
		assertTrue(bool("removeUserBookmark", owner, id));
		assertTrue("a file outside the temporary folder", outside.exists());
		outside.delete();
		temp.delete();
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() throws Exception {
		String sessionID = newSession(newLogin());
		String id = "fav" + System.nanoTime();
		assertTrue(new LeCoOntWebConceptEditClient(ENDPOINT).createConcept(sessionID, NS, id, 0, "Favourite", "", "", ""));
		// The favourites XML names each concept by namespace and uri. getUserFavourites reports
		// the concept as namespace + "#" + uri.
		String xml = "<favourites><concept><namespace>" + NS + "</namespace><uri>" + id + "</uri></concept></favourites>";

		assertTrue(bool("addUserFavourites", sessionID, xml));
		assertEquals(NS + "#" + id, text(call(info, "getUserFavourites", sessionID), "url"));
		assertTrue(bool("removeUserFavourites", sessionID, xml));
		assertNull(text(call(info, "getUserFavourites", sessionID), "url"));
	}

	@Test
	public void theRelationTypesAndTheAloeGroups() throws Exception {
		String sessionID = newSession(newLogin());
		// Only the first "name" element is checked; it must be "related".
		assertEquals("related", text(call(info, "getRelationTypes", sessionID), "name"));
		String groups = call(info, "getAloeGroups", sessionID).toString();
		assertTrue(groups, groups.contains("<name>LeCoOnt</name>") && groups.contains("<creatorId>admin</creatorId>")
				&& groups.contains("<description>The KM department</description>"));
	}

	@Test
	public void anUnknownSession() throws Exception {
		String unknown = "unknown" + System.nanoTime();
		// An unknown session gives "-1" for a new bookmark, no elements for lists, and false for
		// favourites.
		assertEquals("-1", text(call(info, "addUserBookmark", unknown, "x", "main", "http://x", "", true), "return"));
		assertNull(text(call(info, "getUserBookmarks", unknown), "resName"));
		assertFalse(bool("addUserFavourites", unknown, "<x/>"));
		assertNull(text(call(info, "getAloeGroups", unknown), "name"));
		assertNull(text(call(info, "getRelationTypes", unknown), "name"));
	}
}
