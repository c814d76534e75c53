package de.dfki.lecoont.model;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

public interface ConceptGraph {

    /**
     * @return Main ontology model.
     */
    public OntModel getModel();

    /**
     *  Adds a new concept to an ontology
     *  @param conceptUri
     *  @param label
     *  @param altLabel
     *  @return resource of the added concept
     *
     */
    public Resource addConcept(String conceptUri, String label, String altLabel);

    /**
     * Adds a new concept to an ontology
     * @param concept
     * @return resource of the added concept
     */
    public Resource addConcept(ConceptData concept);

    /**
     * Adds a relation to an ontology
     * @param domain
     * @param range
     * @param relation
     */
    public void addRelation(Resource domain, Resource range, String relation);

    /**
     * Get the {@link Resource} for the given URI.
     *
     * @param uri
     * @return the resource
     */
    public Resource getResource(String uri);

    /**
     * Get target {@link Resource} of the given relation.
     * @param relation
     * @return the target resource
     */
    public Resource getRelatedConcept(Resource relation);

    /**
     * Get name of the given relation.
     * @param relation
     * @return the relation name
     */
    public String getRelationName(Resource relation);

    /**
     * Searches for a concept of the given relation.
     * @param stmt
     * @return the concept resource
     */
    public Resource getConceptRelation(Statement stmt);

    public String getConceptLabel(Resource conceptRes);

    /**
     * Returns an iterator over resources which have specified property
     * @return iterator over resources
     */
    public ResIterator getConceptsWithRelations();

    /**
     * Returns an iterator over relation statements related to the given concept
     * @param conceptRes
     * @return iterator over statements
     */
    public StmtIterator getRelatedToStatements(Resource conceptRes);

    public ResIterator getConcepts();
}
