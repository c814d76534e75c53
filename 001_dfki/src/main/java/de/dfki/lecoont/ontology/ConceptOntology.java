package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDFS;

import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptGraph;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ConceptOntology
 * 	Represents a model around the ontology abstracting 
 * 	away the ontology internals.
 *
 */
public final class ConceptOntology extends JenaConceptGraph {

  public static final String REL_DEPENDENCY = "depends-on";
  public static final String REL_REFERENCE = "referenced-by";
  public static final String REL_SEE = "see-also";
  public static final String REL_PART = "part-of";
  public static final String REL_HYPERONYM = "is-hyperonym";
  public static final String REL_HYPONYM = "is-hyponym";

	// keeps suffixes distinct when several relations are created within the same millisecond
	private static final AtomicLong SUFFIX_COUNTER = new AtomicLong();
	
	private final TEALConceptSchema schema;

	/**
	 * creates an ontology model
	 *
	 */
	public ConceptOntology() {
	  // m_model must be assigned before the schema is built on it, or the schema would see a null
	  // model.
	  m_model = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM);
		schema = new TEALConceptSchema(m_model);
		m_model.setNsPrefix("default_", TEALConceptSchema.NAMESPACE);
	}

	/**
	 * @param tempModel the model to wrap
	 */
	public ConceptOntology(OntModel tempModel) {
		// Unlike the no-argument constructor, this does not register the default_ namespace prefix
		// on the wrapped model.
		schema = new TEALConceptSchema(tempModel);
		m_model = tempModel;
	}

	/**
	 * @param conceptUri
	 * @param conceptLabel
	 * @return the concept resource
	 */
	public final Resource addConcept(String conceptUri, String conceptLabel) {
	  // The alternative label is ignored here, so passing null is harmless.
	  return addConcept(conceptUri, conceptLabel, null);
	}
	
	/**
	 * @param conceptUri
	 * @param conceptLabel
	 * @param concepAltLabel ignored
	 * @return the concept resource
	 */
	@Override
	public final Resource addConcept(String conceptUri, String conceptLabel, String concepAltLabel) {
		Resource concept = m_model.createResource(conceptUri, schema.getConcept());
		concept.addProperty(RDFS.label, conceptLabel);
		return concept;
	}

	@Override
	public Resource addConcept(ConceptData data) {
		return null;
	}
	
    /**
	 * Gets the relation by name
	 * @param relationName
	 * @return resource 
	 */
	private final Resource getRelation(String relationName) {
		// The URI is NAMESPACE plus the name, so repeated calls return the same relation node. The
		// name statement is only stored once because a Jena model holds each statement at most
		// once.
		StringBuffer sb = new StringBuffer(TEALConceptSchema.NAMESPACE);
		sb.append(relationName);
		Resource relation = m_model.createResource(sb.toString(), schema.getRelation());
		relation.addProperty(schema.getRelationName(), relationName);
		return relation;
	}
	
	
	/**
	 * Gets a new resource representing a
	 * distinct relation of the given relationName between the
	 * parameter concept and any other concept.
	 * 
	 * Such a conceptRelation resource can then be used in a 
	 * "relatedTo" statement where the subject is a concept from the
	 * ontology.
	 * 
	 * @param concept the first concept in the relation
	 * @param relationName the name of the relation
	 * @return resource a uniquely created property
	 */
	private final Resource getConceptRelation(Resource concept, String relationName) {
		//create the resource for relation type
		Resource relation = getRelation(relationName);
		
		//create uri for conceptRelation resource
		StringBuffer sb = new StringBuffer(TEALConceptSchema.NAMESPACE);
		// Builds a URI such as NAMESPACE + "cri_part-of_<millis>_3". Each call yields a new node,
		// so relating the same pair twice leaves two conceptRelation nodes.
		sb.append("cri_");
		sb.append(relationName);
		sb.append("_");
		sb.append(generateUniqueSuffix());
		
		//create conceptRelation resource
		Resource conceptRelation = 
		m_model.createResource(
				sb.toString(), 
				schema.getConceptRelation());
		//add properties of given concept and relationtype
		if (!conceptRelation.hasProperty(schema.getRelationConcept())) {
			// The URI is fresh, so this normally runs. The check stops a repeated URI from getting
			// a second concept and type.
			conceptRelation.addProperty(schema.getRelationConcept(), concept);
			conceptRelation.addProperty(schema.getRelationType(), relation);
		}
		
		//return the resource  
		return conceptRelation;
	}



	private String generateUniqueSuffix() {
		Date date = new Date();
		date.getTime();
		// The counter separates calls within the same millisecond in this process. The time part
		// separates runs that restart the counter.
		return Long.toString(date.getTime()) + "_" + SUFFIX_COUNTER.incrementAndGet();
	}

	/**
	 * @param firstResource
	 * @param secondResource
	 * @param relationName
	 */
	@Override
	public final void addRelation(Resource firstResource, Resource secondResource, String relationName) {
		//create a resource (conceptRelation) that defines
		//what relation exists between a concept domain and its range
		Resource conceptRelation = getConceptRelation(secondResource, relationName);
		//add the resource to the domain
		firstResource.addProperty(schema.getRelatedTo(), conceptRelation);
	}

	/**
	 * @param localName
	 * @return the resource with the given URI
	 */
	@Override
	public final Resource getResource(String localName) {
	  // Expects a full URI, for example one built by getURI. A bare local name becomes a resource
	  // with that string as its URI.
	  return m_model.getResource(localName);
	}
	
	@Override
  public final Resource getRelatedConcept(Resource conceptRelation) {
		// Throws NullPointerException when the resource has no relation-concept property, because
		// Jena's getProperty returns null then.
		return conceptRelation.getProperty(schema.getRelationConcept()).getResource();
	}

	/**
	 * @param conceptRelation
	 * @return String representing the name of how the concept and the related concept are
	 * 			combined (hyperonym, part-of, ..)
	 */
	@Override
  public final String getRelationName(Resource conceptRelation) {
		// Needs both the relation-type and relation-name properties. If either is missing, this
		// throws NullPointerException.
		Resource relationType = conceptRelation.getProperty(schema.getRelationType()).getResource();
		return relationType.getProperty(schema.getRelationName()).getString();
	}

	/**
	 * @param relatedToStatement
	 * @return the conceptRelation resource that is the object of the statement
	 */
	@Override
	public final Resource getConceptRelation(Statement relatedToStatement) {
		// Throws ClassCastException if the statement's object is a literal.
		return (Resource)relatedToStatement.getObject();
	}

	@Override
  public final String getConceptLabel(Resource concept) {
	  // Throws NullPointerException for a resource without rdfs:label.
	  return concept.getProperty(RDFS.label).getString();
	}

	/**
	 * @return ResIterator for concepts that have at least one outgoing relation
	 */
	@Override
	public final ResIterator getConceptsWithRelations() {
		return m_model.listSubjectsWithProperty(schema.getRelatedTo());
	}


	/**
	 * @return StmtIterator for the outgoing relatedTo statements of the given concept
	 */
	@Override
	public final StmtIterator getRelatedToStatements(Resource concept) {		
		return concept.listProperties(schema.getRelatedTo());
	}

	/**
	 * @return a ResIterator for all predefined concepts
	 */
	@Override
	public final ResIterator getConcepts() {
		// Lists only subjects that carry the schema's concept-name property.
		return m_model.listSubjectsWithProperty(schema.getConceptName());
	}

	/**
	 * @param tempModel
	 */
	public final void addModel(ConceptGraph tempModel) {
	  
		// Copies all statements of the other graph. Statements already present are not duplicated.
		m_model.add(tempModel.getModel());
	}
	
	/**
	 * @param conceptName
	 * @return the URI of the concept in the default namespace
	 */
	public final static String getURI(String conceptName){
		// Plain concatenation with no escaping, e.g. "java" gives NAMESPACE + "java".
		StringBuffer sb = new StringBuffer(TEALConceptSchema.NAMESPACE);
		sb.append(conceptName);
		return sb.toString();
	}

}
