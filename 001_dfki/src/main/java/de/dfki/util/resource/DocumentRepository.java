package de.dfki.util.resource;

import java.io.File;

/**
 * Basic interface for document repositories that provides the basic means needed
 * for making a choice of the storage of the resource.
 */
public interface DocumentRepository extends ResourceRepository {


    /**
     * Returns relative path to the current location defined by the repository. This may be used for the purpose of
     * providing the user a new document with only filename as input
     *
     * @return the relative path
     */
    public String getCurrentPath();

    /**
     * Download a document from the repository.
     *
     * @param repositoryFilePath relativePathToFile
     * @param repositoryFileName filename of the resource
     */
    public void downloadDocument(String repositoryFilePath, String repositoryFileName, File localFile) throws Exception;

    /**
     * Upload a document to the repository.
     *
     * @param resource information stored in the repository resource to upload the file.
     */
    public Object uploadDocument(RepositoryResource resource) throws Exception;

    /**
     * Deletes a resource at the given location inside the actual repository.
     *
     * @param repositoryFilePath relativePathToFile
     * @param repositoryFileName filename of the resource
     */
    public void deleteDocument(String repositoryFilePath, String repositoryFileName) throws Exception;

    /**
     * Locks a resource at the given location inside the actual repository.
     *
     * @param repositoryFilePath relativePathToFile
     * @param repositoryFileName filename of the resource
     */
    public void lockDocument(String repositoryFilePath, String
            repositoryFileName, int timeout) throws Exception;

    /**
     * Unlocks a resource at the given location inside the actual repository.
     *
     * @param repositoryFilePath relativePathToFile
     * @param repositoryFileName filename of the resource
     */
    public void unlockDocument(String repositoryFilePath, String repositoryFileName, int timeout) throws Exception;
}
