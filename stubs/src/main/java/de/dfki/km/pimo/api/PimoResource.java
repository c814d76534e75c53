/*
 * Stand-in for DFKI's PIMO API (de.dfki.km.pimo.api), which can not be had:
 * only the members that LeCoOnt calls, written from its callers.
 */
package de.dfki.km.pimo.api;

/** A resource of the PIMO store: its URI and its label. */
public class PimoResource {

  private String uri;
  private String label;

  public PimoResource() {
  }

  public PimoResource(String uri, String label) {
    this.uri = uri;
    this.label = label;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
