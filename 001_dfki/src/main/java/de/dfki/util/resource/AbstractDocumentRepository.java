/*
 * Abstract base combining resource repository behaviour with the document repository contract.
 */
package de.dfki.util.resource;

public abstract class AbstractDocumentRepository extends AbstractResourceRepository implements DocumentRepository {


    protected AbstractDocumentRepository(RepositoryInfo repInfo) {
        super(repInfo);
    }

}
