/*
 * Base for schemas that declare concept and relation classes in a Jena ontology model, which is
 * kept for subclasses and returned by getModel.
 */
package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

public abstract class ConceptSchema {
  protected OntModel m_model = null;
  public ConceptSchema(OntModel model) {
    m_model = model;
  }

  /**
   * Adds a resource typed rdf:Property at nsURI to the passed model, which need not be m_model,
   * and attaches a domain and range only when they are non-null.
   */
  protected final Resource createProperty(OntModel model, String nsURI, Resource domain, Resource range) {
    Resource property = model.createResource(nsURI, RDF.Property);
    if (domain != null) {
      property.addProperty(RDFS.domain, domain);
    }
    if (range != null) {
      property.addProperty(RDFS.range, range);
    }
    return property;
  }

  public abstract OntClass getConcept();
  
  public abstract OntClass getRelation();

  public OntModel getModel() {
    return m_model;
  }
  
}
