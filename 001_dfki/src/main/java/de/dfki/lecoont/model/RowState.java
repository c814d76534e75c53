/*
 * Lists the four edit states a row can be in.
 */
package de.dfki.lecoont.model;

public enum RowState {
  inserted,
  deleted,
  updated,
  unmodified
}
