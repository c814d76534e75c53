/*
 * Backs a document repository with the local file system. Only uploadDocument and uploadUrl
 * produce a value: the first turns the resource's local directory and file name into a file URL
 * string, and the second hands back the URL already stored on the resource. Delete, download,
 * lock, unlock and all four stream methods throw RepositoryException, while getCurrentPath,
 * generatePath and extractProperties return null.
 */
package de.dfki.util.resource;

import java.io.File;
import java.util.Properties;

public class LocalDocumentRepository extends AbstractDocumentRepository implements BookmarkRepository {

    public LocalDocumentRepository(RepositoryInfo repInfo) {
        super(repInfo);
    }

    public void deleteDocument(String path, String resourceName) throws Exception {
        throw new RepositoryException("Not supported");
    }

    public void downloadDocument(String path, String resourceName, java.io.File localFile) throws Exception {
        throw new RepositoryException("Not supported");
    }

    public String getCurrentPath() {
        return null;
    }

    public void lockDocument(String path, String resourceName, int timeout) throws Exception {
        throw new RepositoryException("Not supported");
    }

    public void unlockDocument(String path, String resourceName, int timeout) throws Exception {
        throw new RepositoryException("Not supported");
    }

    /**
     * No bytes are copied anywhere; the returned string only names where the file already sits on
     * disk.
     */
    public Object uploadDocument(RepositoryResource resource) throws Exception {
        String localPath = resource.getLocalFilePath();

        // Adds the platform separator only when it is missing, so the paths "/data" and "/data/"
        // with file name "a.txt" both become "/data/a.txt" before the file URL string is built.
        if (!localPath.endsWith(File.separator)) {
            localPath = localPath + File.separator;
        }

        return new File(localPath + resource.getLocalFileName()).toURL().toString();
    }

    public String generatePath(RepositoryResource resource) {
        return null;
    }

    public java.io.InputStream getResourceAsStream(String relativeResourceName) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public java.io.InputStream getResourceAsStream(String path, String resourceName) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public java.io.OutputStream uploadResourceAsStream(String relativeResourceName, boolean createIfNotExists) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public java.io.OutputStream uploadResourceAsStream(String path, String resourceName, boolean createIdNotExists) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    /**
     * Returns the URL stored on the resource unchanged, which is null if setUrl was never called.
     */
    public Object uploadUrl(RepositoryResource resource) throws Exception {
        return resource.getUrl();
    }

    public Properties extractProperties(RepositoryResource res) {
        return null;
    }

}
