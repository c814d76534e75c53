package de.dfki.lecoont.properties;

/**
 * Constants shared by LeCoOnt's classes; none is in use.
 */
public interface LeCoOntConstants {
}
