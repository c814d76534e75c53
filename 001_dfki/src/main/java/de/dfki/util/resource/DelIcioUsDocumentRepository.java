/*
 * Document repository that also takes on the bookmark contract, though every operation here either
 * returns null or returns without acting. Callers therefore get no upload result, path or stream,
 * and no exception is raised.
 */
package de.dfki.util.resource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DelIcioUsDocumentRepository extends AbstractDocumentRepository implements BookmarkRepository {


    public DelIcioUsDocumentRepository(RepositoryInfo repInfo) {
        super(repInfo);
    }

    public Object uploadUrl(RepositoryResource resource) throws Exception {
        return null;
    }

    /**
     * Delete, download, lock and unlock have empty bodies, so the local file passed to download is
     * left untouched.
     */
    public void deleteDocument(String path, String resourceName) throws Exception {
    }

    public void downloadDocument(String path, String resourceName, File localFile) throws Exception {
    }

    public String getCurrentPath() {
        return null;
    }

    public void lockDocument(String path, String resourceName, int timeout) throws Exception {

    }

    public void unlockDocument(String path, String resourceName, int timeout) throws Exception {
    }

    public Object uploadDocument(RepositoryResource resource) throws Exception {
        return null;
    }

    public String generatePath(RepositoryResource resource) {
        return null;
    }

    /**
     * Both stream getters return null rather than throwing RepositoryException, so a caller
     * reading from the result must check for null first.
     */
    public InputStream getResourceAsStream(String relativeResourceName) throws RepositoryException {
        return null;
    }

    public InputStream getResourceAsStream(String path, String resourceName) throws RepositoryException {
        return null;
    }

    /**
     * Upload streams are null as well, whatever createIfNotExists says.
     */
    public OutputStream uploadResourceAsStream(String relativeResourceName, boolean createIfNotExists) throws RepositoryException {
        return null;
    }

    public OutputStream uploadResourceAsStream(String path, String resourceName, boolean createIdNotExists) throws RepositoryException {
        return null;
    }
}
