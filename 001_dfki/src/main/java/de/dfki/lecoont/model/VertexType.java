package de.dfki.lecoont.model;

/**
 * VertexType
 *  Enumerates each type of vertex that can be inside the concept graph.
 *
 */
public enum VertexType {
  CONCEPT,
  CONCEPT_PROXY,
  INFO_ITEM;
}
