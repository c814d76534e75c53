/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** A literal value of the PIMO store. */
public class PimoLiteral {

  private String stringValue;

  public PimoLiteral() {
  }

  public PimoLiteral(String stringValue) {
    this.stringValue = stringValue;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }
}
