/*
 * Contract for repository managers that the broker builds reflectively from a RepositoryInfo: it
 * calls validateParameters right after construction, then registers the instance under getId.
 * Resources are addressed relative to the repository root, either as one name or as a path plus a
 * name. They are read and written as streams, deleted and listed.
 */
package de.dfki.util.resource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public interface ResourceRepository {

    /**
     * In the bundle, MANAGER_CLASS follows the repository id and a dot; that prefix is stripped
     * when parameters are copied, so URL, LOGIN and PASSWORD name entries in the repository's
     * parameters.
     */
    public static final String URL               = "url";
    public static final String LOGIN             = "login";
    public static final String PASSWORD          = "password";
    public static final String MANAGER_CLASS     = "manager.class";
    public static final String FILE_REPOSITORY   = "files";
    public static final String URL_REPOSITORY    = "urls";

    /**
     * Throwing here stops the broker from registering the new instance.
     */
    public void validateParameters() throws IllegalRepositoryParameterException;

    /**
     * Serves as the registry key and must be unique among registered repositories, or registration
     * throws.
     */
    public String getId();

    public String getRepositoryURL();

    public String getLogin();
    public String getPassword();

    public boolean isFileRepository();
    public boolean isBookmarkRepository();

    public String resolveRelativeResourceLocation(String relativeResourceName);
    public String resolveRelativeResourceLocation(String relativePath, String resourceName);

    public String convertResolvedToRelativeResourceName(String resolvedName);

    public InputStream getResourceAsStream(String relativeResourceName) throws RepositoryException;
    public InputStream getResourceAsStream(String relativePath, String resourceName) throws RepositoryException;

    public OutputStream uploadResourceAsStream(String relativeResourceName, boolean createIfNotExists) throws RepositoryException;
    public OutputStream uploadResourceAsStream(String relativePath, String resourceName, boolean createIfNotExists) throws RepositoryException;

    public void         deleteResource(String relativeResourceName) throws RepositoryException;
    public void         deleteResource(String relativePath, String resourceName) throws RepositoryException;

    public Collection   listResources(String relativePath) throws RepositoryException;

    public String generatePath(RepositoryResource resource);
    
}
