/*
 * Repository backed by a local directory whose root is the repository URL. Every read, write,
 * lookup and delete passes its relative path through resolveFile, which builds a File under that
 * root and rejects any path that escapes it. Read and write hand back raw file streams for the
 * caller to close, and failures surface as RepositoryException.
 */
package de.dfki.util.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class FileSystemResourceRepository extends AbstractResourceRepository {


    private static final long serialVersionUID = -4940366220304922675L;

    public FileSystemResourceRepository(RepositoryInfo repInfo) {
        super(repInfo);
    }

    /**
     * A missing file is reported as not found before any stream is opened.
     */
    public InputStream getResourceAsStream(String relativePath) throws RepositoryException {
        File resource = locateFile(relativePath);
        if (resource == null) {
            throw new RepositoryException("Resource not found: " + relativePath);
        }
        try {
            FileInputStream fis = new FileInputStream(resource);
            return fis;
        } catch (Exception e) {
            throw new RepositoryException(e);
        }

    }

    /**
     * Joins with a slash, so "docs" and "a.txt" become "docs/a.txt".
     */
    public InputStream getResourceAsStream(String path, String resourceName) throws RepositoryException {
        return getResourceAsStream(path + "/" + resourceName);
    }

    public OutputStream uploadResourceAsStream(String relativePath, boolean createIfNotExists) throws RepositoryException {
        try {
            String path = "";
            File resource = null;

            if (createIfNotExists) {
                //resource path should be created under root and content
                //should be placed into the file
                int idx = relativePath.lastIndexOf("/");
                // With no slash, such as "a.txt", path stays empty and only the root itself is
                // created.
                if (idx >= 0) {
                    path = relativePath.substring(0, idx);
                }
                locateCreatePath(path);
                resource = resolveFile(relativePath);
            } else {
                resource = locateFile(relativePath);
                if (resource == null) {
                    throw new RepositoryException("Resource not found: " + relativePath);
                }
            }
            // Opening the stream replaces any existing content of the file.
            FileOutputStream fos = new FileOutputStream(resource);
            return fos;
        } catch (Exception e) {
            throw new RepositoryException(e);
        }
    }

    public OutputStream uploadResourceAsStream(String path, String resourceName, boolean createIfNotExists) throws RepositoryException {
        return uploadResourceAsStream(path + "/" + resourceName, createIfNotExists);
    }

    /**
     * An absent file gives null instead of an exception, but a path outside the root still throws.
     */
    public File locateFile(String fullRelativePath) throws RepositoryException {
        try {
            File file = resolveFile(fullRelativePath);
            if (!file.exists()) {
                return null;
            } else {
                return file;
            }
        } catch (Exception e) {
            throw new RepositoryException(e);
        }
    }

    public File locateCreatePath(String relativePath) throws Exception {
        File path = resolveFile(relativePath);
        path.mkdirs();
        return path;
    }

    public void deleteResource(String fullRelativePath) throws RepositoryException {
        try {
            resolveFile(fullRelativePath).delete();
        } catch (Exception e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Set after the superclass constructor finishes, then fixed for the instance; it must be a
     * file: URI because resolveFile builds Files from it.
     */
    protected String m_startPath = getRepositoryURL();

    private File resolveFile(String relativePath) throws Exception {
        // The root is canonicalised so links and dot segments compare the same way as the target
        // path.
        File baseFile = new File(new URI(m_startPath).normalize()).getCanonicalFile();
        File file = new File(new URI(m_startPath + "/" + relativePath).normalize());
        String filePath = file.getCanonicalPath();
        String basePath = baseFile.getPath();
        // The trailing separator stops a sibling like /repo2 passing as inside /repo, and "../x"
        // under /repo normalises to /x and is rejected.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
            throw new RepositoryException("Resource outside of repository: " + relativePath);
        }
        return file;
    }

    public String generatePath(RepositoryResource resource) {
        return null;
    }
}
