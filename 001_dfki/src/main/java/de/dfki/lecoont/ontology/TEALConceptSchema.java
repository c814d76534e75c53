package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.vocabulary.RDFS;

public final class TEALConceptSchema extends ConceptSchema {
  public final static String NAMESPACE = "http://km.example/default#";
  public final static String URI_CONCEPT = NAMESPACE+"concept";
  public final static String URI_RELATION = NAMESPACE+"relation";
  public final static String URI_CONCEPTRELATION = NAMESPACE+"conceptRelation";
  public final static String URI_RELATIONNAME = NAMESPACE+"relationName";
  public final static String URI_RELATIONTYPE = NAMESPACE+"relationType";
  public final static String URI_CONCEPTNAME = NAMESPACE+"conceptName";
  public final static String URI_RELATEDTO = NAMESPACE+"relatedTo";
  public final static String URI_RELATIONCONCEPT = NAMESPACE+"relationConcept";

	
  public TEALConceptSchema(OntModel model) {
    super(model);
    OntClass concept = m_model.createClass(URI_CONCEPT);
    OntClass relation = m_model.createClass(URI_RELATION);
    OntClass conceptRelation = m_model.createClass(URI_CONCEPTRELATION);

    createProperty(m_model, URI_RELATIONNAME, relation, RDFS.Literal);
    createProperty(m_model, URI_RELATIONTYPE, conceptRelation, relation);
    createProperty(m_model, URI_CONCEPTNAME, concept, RDFS.Literal);
    createProperty(m_model, URI_RELATEDTO, concept, conceptRelation);
    createProperty(m_model, URI_RELATIONCONCEPT, conceptRelation, concept);
  }

  @Override
  public final OntClass getConcept() {
    return m_model.getOntClass(URI_CONCEPT);
  }
  
  @Override
  public final OntClass getRelation() {
    return m_model.getOntClass(URI_RELATION);
  }

	/**
	 * @return OntClass the java representation of an ontology class
	 */
	public final OntClass getConceptRelation() {
		return m_model.getOntClass(URI_CONCEPTRELATION);
	}

	/**
	 * @return Property the java representation of an ontology property
	 */
	public final Property getConceptName() {
		return m_model.getProperty(URI_CONCEPTNAME);
	}

	/**
	 * @return Property the java representation of an ontology property
	 */
	public final Property getRelationName() {
		return m_model.getProperty(URI_RELATIONNAME);
	}

	/**
	 * @return Property the java representation of an ontology property
	 */
	public final Property getRelationType() {
		return m_model.getProperty(URI_RELATIONTYPE);
	}


	/**
	 * @return Property the java representation of an ontology property
	 */
	public final Property getRelationConcept() {
		return m_model.getProperty(URI_RELATIONCONCEPT);
	}

	/**
	 * @return Property the java representation of an ontology property
	 */
	public final Property getRelatedTo() {
		return m_model.getProperty(URI_RELATEDTO);
	}

}
