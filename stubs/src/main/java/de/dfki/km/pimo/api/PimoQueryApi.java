/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** Read access to the PIMO store; offset and limit 0, 0 ask for all. */
public interface PimoQueryApi {

  PimoResource getResource(String sessionId, String uri, boolean withLabels, boolean withTypes) throws Exception;

  PimoResource[] getThingsOfType(String sessionId, String typeUri, int offset, int limit) throws Exception;

  PimoResource[] getTypes(String sessionId, String uri, int offset, int limit) throws Exception;

  PimoLabel[] getLabels(String sessionId, String uri, int offset, int limit) throws Exception;

  PimoResource[] getOutgoingProperties(String sessionId, String uri, boolean inferred, int offset, int limit) throws Exception;

  PimoResource[] getIncomingProperties(String sessionId, String uri, int offset, int limit) throws Exception;

  PimoResource[] getPropertyObjects(String sessionId, String subjectUri, String propertyUri, int offset, int limit) throws Exception;

  PimoResource[] getPropertySubjects(String sessionId, String objectUri, String propertyUri, int offset, int limit) throws Exception;
}
