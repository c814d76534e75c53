/*
 * Checks that concepts created or altered on concept maps show up in the Sesame repository beside
 * the web application. It also checks that the RDFExporter console lists that repository and
 * clears it. A class-level setup adds the repository once, before any test, if the server's
 * listing lacks it. Sesame is reached over plain HTTP through the http helper, and exported polls
 * because an export is not visible at once. The console test starts RDFExporter in a child JVM and
 * talks to it through its standard streams.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;


import org.junit.BeforeClass;
import org.junit.Test;

/** The concept crawler exports concepts to the Sesame server beside the web application; RDFExporter's console. */
public class ConceptCrawlerIT extends ServiceTestSupport {

	static final String NS = AlterConceptServiceIT.NS;
	/**
	 * The Sesame base is the endpoint with a trailing services segment, with or without a slash,
	 * replaced by openrdf-sesame.
	 */
	static final String SESAME = ENDPOINT.replaceFirst("services/?$", "openrdf-sesame");

	private final LeCoOntWebConceptEditClient edit = new LeCoOntWebConceptEditClient(ENDPOINT);
	private final LeCoOntWebConceptMapEditClient maps = new LeCoOntWebConceptMapEditClient(ENDPOINT);

	/**
	 * Sends one request and answers the whole response body as text. The pattern \A matches only
	 * at the start of input, so the scanner's single token is the entire stream, and an empty body
	 * gives "". HttpURLConnection throws from getInputStream on an error status, so a failed
	 * request fails the test.
	 */
	static String http(String method, String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setRequestMethod(method);
		http.setRequestProperty("Accept", "text/plain, application/sparql-results+json");
		if (body != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/** The repository of the bundle "sesame", as create-repository.sh adds it. */
	@BeforeClass
	public static void createRepository() throws Exception {
		// The listing is searched for the repository id in quotes. The description file is read by
		// a path relative to the working directory, so the tests must run from this module's
		// directory.
		if (!http("GET", SESAME + "/repositories", null, null).contains("\"lecoont\""))
			http("POST", SESAME + "/repositories/SYSTEM/statements?context=" + URLEncoder.encode("<urn:lecoont:repository>", "UTF-8"),
					"application/x-turtle", Files.readAllBytes(new File("../001_dfki/src/main/sesame/lecoont-repository.ttl").toPath()));
	}

	/** Waits up to a minute for the repository to hold the text among the statements about the concept. */
	static boolean exported(String uri, String text) throws Exception {
		// At most 60 tries, one second apart. Each try fetches the subject's statements again and
		// searches them for the text.
		for (int i = 0; i < 60; i++) {
			String subject = URLEncoder.encode("<" + uri + ">", "UTF-8");
			if (http("GET", SESAME + "/repositories/lecoont/statements?subj=" + subject, null, null).contains(text))
				return true;
			Thread.sleep(1000);
		}
		return false;
	}

	/** A new concept on a new map, where the audit trail records it as added. */
	private void onAMap(String sessionID, String id, String label) throws Exception {
		assertTrue(edit.createConcept(sessionID, NS, id, 0, label, "", "", ""));
		long cm = maps.newConceptMap(sessionID, "crawl " + id, NS, "k_", 0).getId();
		// The concept goes into the list with its namespace and c2m 0.
		maps.newConceptMapFromList(sessionID, cm, "<concepts><concept><namespace>" + NS + "</namespace><uri>" + id
				+ "</uri><c2m>0</c2m></concept></concepts>");
	}

	/** What the console prints until its next prompt. */
	private static String untilPrompt(InputStream out) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		// Stops at the prompt text or at end of stream, so a console that exits without a prompt
		// does not hang the read.
		while (!sb.toString().endsWith("command >") && (c = out.read()) != -1)
			sb.append((char) c);
		return sb.toString();
	}

	@Test
	public void aConceptCreatedAndAlteredIsExportedWithItsLabel() throws Exception {
		String sessionID = newSession(newLogin());
		String added = "k" + System.nanoTime();
		onAMap(sessionID, added, "Added " + added);
		assertTrue("a concept added to a map", exported(NS + "#" + added, "Added " + added));
		// The match is on the end of the SKOS preferred label predicate followed by the quoted
		// literal, so the label must be stored in that predicate.
		assertTrue("its preferred label", exported(NS + "#" + added, "skos/core#prefLabel> \"Added " + added));

		assertTrue(edit.alterConcept(sessionID, NS, added, 0, "Altered " + added, "", "", ""));
		assertTrue("a concept altered on a map", exported(NS + "#" + added, "Altered " + added));
		// Once the new label is exported, the old one must be gone from the subject's statements.
		assertFalse("the old label is gone", http("GET", SESAME + "/repositories/lecoont/statements?subj="
				+ URLEncoder.encode("<" + NS + "#" + added + ">", "UTF-8"), null, null).contains("Added " + added));
	}

	@Test
	public void theConsoleListsTheRepositoryAndDeletesItsContent() throws Exception {
		String sessionID = newSession(newLogin());
		String id = "k" + System.nanoTime();
		onAMap(sessionID, id, "Listed " + id);
		assertTrue(exported(NS + "#" + id, "Listed " + id));

		// The child JVM runs with this JVM's java binary and class path. Stderr is merged into
		// stdout so that error text also reaches the prompt reader.
		Process console = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "de.dfki.lecoont.web.classification.export.RDFExporter")
				.redirectErrorStream(true).start();
		InputStream out = console.getInputStream();
		String[] answers = new String[3];
		try (OutputStream in = console.getOutputStream()) {
			// The first prompt is read before any command is sent. Each answer holds what the
			// console printed before its next prompt, and the delete answer is kept but not
			// checked.
			untilPrompt(out);
			String[] commands = { "list", "delete", "list" };
			for (int i = 0; i < commands.length; i++) {
				in.write((commands[i] + "\n").getBytes(StandardCharsets.UTF_8));
				in.flush();
				answers[i] = untilPrompt(out);
			}
			// Closing the stream after quit gives the console end of input, so waitFor can return.
			in.write("quit\n".getBytes(StandardCharsets.UTF_8));
		}
		console.waitFor();
		assertTrue(answers[0], answers[0].contains("Listed " + id));
		// The second listing must neither show the concept nor report Wrong command, and the
		// repository itself must no longer hold it.
		assertFalse(answers[2], answers[2].contains("Listed " + id) || answers[2].contains("Wrong command"));
		assertFalse(http("GET", SESAME + "/repositories/lecoont/statements", null, null).contains("Listed " + id));
	}
}
