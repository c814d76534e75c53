/*
 * Builds a concept graph in an in-memory RDFS ontology model, taking the concept class, alt-label
 * property and relation property from PIMOConceptSchema. Concepts become typed resources with an
 * rdfs:label plus alt labels. Relations are one direct property from the first resource to the
 * second.
 */
package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDFS;

import de.dfki.lecoont.model.ConceptData;

public class PIMOConceptGraph extends JenaConceptGraph {

	protected PIMOConceptSchema m_schema = null;

	public PIMOConceptGraph() {
		m_model = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM);
		// The schema is given m_model, so the model must be assigned first or the schema would
		// receive null.
		m_schema = new PIMOConceptSchema(m_model);
	}

	@Override
	public Resource addConcept(String conceptUri, String concepLabel, String concepAltLabel) {
		Resource concept = m_model.createResource(conceptUri, m_schema.getConcept());
		concept.addProperty(RDFS.label, concepLabel);
    // The main label is also stored as an alt label, so a search over alt labels finds a concept
    // by its main label too.
    concept.addProperty(m_schema.getAltLabelProperty(), concepAltLabel);
    concept.addProperty(m_schema.getAltLabelProperty(), concepLabel);
		return concept;
	}
	
	@Override
	public Resource addConcept(ConceptData data){
		Resource concept =
				m_model.createResource(data.getUri(), m_schema.getConcept());
		concept.addProperty(RDFS.label, data.getLabel());
		concept.addProperty(m_schema.getAltLabelProperty(), data.getAltLabel());
		concept.addProperty(m_schema.getAltLabelProperty(), data.getLabel());
		// Alt label, label and translations all go under the same alt-label property, which
		// therefore holds several values per concept.
		concept.addProperty(m_schema.getAltLabelProperty(), data.getTranslations());
		
		return concept;
	}

	@Override
	public void addRelation(Resource firstResource, Resource secondResource, String relationName) {
		// relationName is not stored, so addRelation(a, b, "part-of") and addRelation(a, b,
		// "see-also") add the same triple, which the model keeps once.
		firstResource.addProperty(m_schema.getRelationProperty(), secondResource);
	}

	//TODO: should return the object of the skos:preflabel (this should really be an rdfs:label) 
	@Override
	public String getConceptLabel(Resource concept) {
		return null;
	}

	public String getConceptName(Resource concept) {
		return null;
	}

	@Override
	public Resource getConceptRelation(Statement relatedToStatement) {
		return null;
	}

	@Override
	public ResIterator getConcepts() {
		// Lists every resource that is the subject of any statement, not only resources typed as
		// concepts.
		return m_model.listSubjects();
	}

	@Override
	public ResIterator getConceptsWithRelations() {
		return null;
	}

	@Override
	public Resource getRelatedConcept(Resource conceptRelation) {
		return null;
	}

	@Override
	public StmtIterator getRelatedToStatements(Resource concept) {
		return null;
	}

	@Override
	public String getRelationName(Resource conceptRelation) {
		return null;
	}

	@Override
	public Resource getResource(String uri) {
		return m_model.getResource(uri);
	}

}
