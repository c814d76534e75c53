/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** Search of resources by the beginning of their labels. */
public interface PimoSearchApi {

  PimoResource[] searchForResourcesWithLabelLike(String sessionId, String label, int offset, int limit) throws Exception;

  PimoResource[] searchForThingsOfTypeWithLabelLike(String sessionId, String label, String typeUri, int offset, int limit) throws Exception;
}
