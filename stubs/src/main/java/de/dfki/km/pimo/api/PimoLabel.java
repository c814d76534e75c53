/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** A label of a resource. */
public class PimoLabel {

  private PimoLiteral literal;

  public PimoLabel() {
  }

  public PimoLabel(PimoLiteral literal) {
    this.literal = literal;
  }

  public PimoLiteral getLiteral() {
    return literal;
  }

  public void setLiteral(PimoLiteral literal) {
    this.literal = literal;
  }
}
