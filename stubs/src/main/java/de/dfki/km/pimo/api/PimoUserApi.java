/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** Sessions of the users of the PIMO store. */
public interface PimoUserApi {

  String createSession(String login, String password) throws Exception;

  boolean validateSession(String sessionId) throws Exception;
}
