package de.dfki.lecoont.model;

import de.dfki.lecoont.web.model.PlainD2CRelationType;

/**
 * Type of the relation between an info item (document) and a concept, a row of
 * dd_d2crelatype. It has the shape of its web form PlainD2CRelationType.
 */
public class D2CRelationType extends PlainD2CRelationType {

  private static final long serialVersionUID = 1L;

  public D2CRelationType() {
  }

  public D2CRelationType(int id, String name) {
    super(id, name);
  }
}
