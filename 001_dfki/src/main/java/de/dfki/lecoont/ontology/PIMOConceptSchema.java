/*
 * Sets up a SKOS-based schema in a Jena model. The constructor creates the skos:Concept class,
 * declares skos:related with Concept as its domain and range, declares skos:altLabel from Concept
 * to literals, and makes a PIMO relatingProperty a sub-property of skos:related. The getters then
 * look these up by URI in the same model.
 */
package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

public class PIMOConceptSchema extends ConceptSchema {
  public final static String SKOS_CONCEPT_CLASS_URI = "http://www.w3.org/2004/02/skos/core#Concept";
  public final static String SKOS_RELATED_PROPERTY_URI = "http://www.w3.org/2004/02/skos/core#related";
  public final static String SKOS_LABEL_PROPERTY_URI = "http://www.w3.org/2004/02/skos/core#Label";
  public final static String SKOS_ALT_LABEL_PROPERTY_URI ="http://www.w3.org/2004/02/skos/core#altLabel";
  
  public final static String PIMO_RELATING_PROPERTY_URI = "http://ontologies.opendfki.de/repos/ontologies/pim/pimo#relatingProperty";
  
  public final static String RDFS_SUB_PROPERTY_URI = "http://www.w3.org/2000/01/rdf-schema#subPropertyOf";

  public PIMOConceptSchema(OntModel model) {
    super(model);
    
    OntClass concept = m_model.createClass(SKOS_CONCEPT_CLASS_URI);

    // Declared without a domain or range; model is the same object as m_model, set by the super
    // constructor.
    Resource relating = createProperty(model, PIMO_RELATING_PROPERTY_URI,null,null);
    Property subProperty = model.createProperty(RDFS_SUB_PROPERTY_URI);
    Resource relatedProp = createProperty(m_model, SKOS_RELATED_PROPERTY_URI, concept, concept);
    createProperty(m_model, SKOS_ALT_LABEL_PROPERTY_URI, concept, RDFS.Literal);
    model.add(relating, subProperty, relatedProp);
  }

  @Override
  public OntClass getConcept() {
    return m_model.getOntClass(SKOS_CONCEPT_CLASS_URI);
  }

  @Override
  public OntClass getRelation() {
    // Callers get null, because this schema models relations as the skos:related property rather
    // than as a class.
    return null;
  }
  
  public Property getRelationProperty() {
    return m_model.getProperty(SKOS_RELATED_PROPERTY_URI);
  }
  
  public Property getAltLabelProperty(){
    return m_model.getProperty(SKOS_ALT_LABEL_PROPERTY_URI);
  }
}
