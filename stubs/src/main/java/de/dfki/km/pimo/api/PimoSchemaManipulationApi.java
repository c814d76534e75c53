/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** No member of it is called. */
public interface PimoSchemaManipulationApi {
}
