/*
 * Tests the PIMO user, query and search APIs through JSON-RPC over plain HTTP, without the Axis
 * client library. rpc posts one request object with id, method and params, then parses the whole
 * reply, which carries either a "result" or an "error". uris reduces list results to a sorted set
 * of their "uri" values, so comparisons do not depend on the order of the answer. The expected
 * values rely on the resources of the example store, such as two cities, a person and a partOf
 * relation to a country.
 */
package de.dfki.lecoont.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The PIMO API over jabsorb's JSON-RPC at /JSON-RPC, on the example store of the Virtuoso stand-in. */
public class PimoJsonRpcIT {

	/**
	 * Replaces a trailing "services" or "services/" with "JSON-RPC", so the default endpoint
	 * becomes the JSON-RPC servlet on the same host and port.
	 */
	static final String JSON_RPC = ServiceTestSupport.ENDPOINT.replaceFirst("services/?$", "JSON-RPC");
	static final String EX = "http://example.org/pimo#";
	static final String PIMO = "http://www.semanticdesktop.org/ontologies/2007/11/01/pimo#";

	/** The answer of a call: its "result", or its "error". */
	static JSONObject rpc(String method, Object... params) throws Exception {
		JSONObject request = new JSONObject();
		// Every connection carries a single request, so a fixed id of 1 is enough to match the
		// reply.
		request.put("id", 1);
		request.put("method", method);
		// The arguments are sent as a positional JSON array in the order they are given.
		request.put("params", new JSONArray(java.util.Arrays.asList(params)));
		HttpURLConnection http = (HttpURLConnection) new URL(JSON_RPC).openConnection();
		http.setDoOutput(true);
		http.setRequestMethod("POST");
		try (OutputStream out = http.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so only successful replies reach the
		// parser.
		try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter makes the Scanner return the whole stream as one token. An empty
			// body would throw NoSuchElementException.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	static TreeSet<String> uris(JSONObject answer) throws Exception {
		TreeSet<String> uris = new TreeSet<String>();
		// An answer with an "error" and no "result" makes getJSONArray throw, which fails the
		// test.
		JSONArray list = answer.getJSONArray("result");
		for (int i = 0; i < list.length(); i++)
			uris.add(list.getJSONObject(i).getString("uri"));
		return uris;
	}

	@Test
	public void aUserOfThePimoApiQueriesTheStore() throws Exception {
		// The password passed is arbitrary, and the "result" is taken as the session id.
		String sessionID = rpc("PimoUserApi.createSession", "alice", "any").getString("result");
		assertTrue(rpc("PimoUserApi.validateSession", sessionID).getBoolean("result"));

		JSONObject berlin = rpc("PimoQueryApi.getResource", sessionID, EX + "Berlin", true, true).getJSONObject("result");
		assertEquals(EX + "Berlin", berlin.getString("uri"));
		assertEquals("Berlin", berlin.getString("label"));
		assertEquals("[" + PIMO + "City]", uris(rpc("PimoQueryApi.getTypes", sessionID, EX + "Berlin", 0, 0)).toString());

		JSONArray labels = rpc("PimoQueryApi.getLabels", sessionID, EX + "Berlin", 0, 0).getJSONArray("result");
		TreeSet<String> texts = new TreeSet<String>();
		for (int i = 0; i < labels.length(); i++)
			texts.add(labels.getJSONObject(i).getJSONObject("literal").getString("stringValue"));
		assertEquals("[Berlin, Berlin (Hauptstadt)]", texts.toString());

		// The pattern "B" must match the labels of both cities and nothing else.
		assertEquals("[" + EX + "Berlin, " + EX + "Bremen]",
				uris(rpc("PimoSearchApi.searchForResourcesWithLabelLike", sessionID, "B", 0, 0)).toString());
	}

	@Test
	public void theRulesOfTheQueries() throws Exception {
		String sessionID = rpc("PimoUserApi.createSession", "bob", "any").getString("result");

		// A resource missing from the store produces an "error" whose "msg" says it does not
		// exist, and no "result".
		JSONObject unknown = rpc("PimoQueryApi.getResource", sessionID, EX + "Atlantis", true, true);
		assertFalse(unknown.has("result"));
		assertTrue(unknown.toString(), unknown.getJSONObject("error").getString("msg").contains("not exist"));

		// "brem*" is lower case and ends with a star, yet it matches Bremen only.
		assertEquals("[" + EX + "Bremen]", uris(rpc("PimoSearchApi.searchForResourcesWithLabelLike", sessionID, "brem*", 0, 0)).toString());
		// The type argument narrows the search: "al" finds the person under the Person type and
		// nothing under City.
		assertEquals("[" + EX + "Alice]",
				uris(rpc("PimoSearchApi.searchForThingsOfTypeWithLabelLike", sessionID, "al", PIMO + "Person", 0, 0)).toString());
		assertEquals("[]", uris(rpc("PimoSearchApi.searchForThingsOfTypeWithLabelLike", sessionID, "al", PIMO + "City", 0, 0)).toString());

		// Of the two cities, (1, 0) leaves one, (0, 1) gives one and (5, 1) gives none. So the two
		// numbers act as offset and limit, with a limit of 0 meaning all.
		assertEquals(2, uris(rpc("PimoQueryApi.getThingsOfType", sessionID, PIMO + "City", 0, 0)).size());
		assertEquals(1, uris(rpc("PimoQueryApi.getThingsOfType", sessionID, PIMO + "City", 1, 0)).size());
		assertEquals(1, uris(rpc("PimoQueryApi.getThingsOfType", sessionID, PIMO + "City", 0, 1)).size());
		assertEquals(0, uris(rpc("PimoQueryApi.getThingsOfType", sessionID, PIMO + "City", 5, 1)).size());

		assertEquals("[" + PIMO + "livesIn]", uris(rpc("PimoQueryApi.getOutgoingProperties", sessionID, EX + "Alice", false, 0, 0)).toString());
		assertEquals("[" + EX + "Berlin]", uris(rpc("PimoQueryApi.getPropertyObjects", sessionID, EX + "Alice", PIMO + "livesIn", 0, 0)).toString());
		assertEquals("[" + EX + "partOf]", uris(rpc("PimoQueryApi.getIncomingProperties", sessionID, EX + "Germany", 0, 0)).toString());
		assertEquals("[" + EX + "Berlin, " + EX + "Bremen]",
				uris(rpc("PimoQueryApi.getPropertySubjects", sessionID, EX + "Germany", EX + "partOf", 0, 0)).toString());

		// Once the session is destroyed, validateSession must answer false.
		rpc("PimoUserApi.destroySession", sessionID);
		assertFalse(rpc("PimoUserApi.validateSession", sessionID).getBoolean("result"));
	}
}
