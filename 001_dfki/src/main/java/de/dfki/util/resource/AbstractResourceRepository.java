/*
 * Base for resource repositories that wraps a RepositoryInfo and reads id, URL, login and password
 * from it. Relative resource names are turned into locations by joining them to the repository URL
 * with "/", and convertResolvedToRelativeResourceName removes that URL prefix again. Deletion and
 * listing are rejected here.
 */
package de.dfki.util.resource;

import java.util.Collection;

public abstract class AbstractResourceRepository implements ResourceRepository {


    public AbstractResourceRepository(RepositoryInfo info) {
        mRepInfo = info;
    }

    public String getId() {
        return mRepInfo.getName();
    }

    public void validateParameters() throws IllegalRepositoryParameterException {
    }

    public String getRepositoryURL() {
        return mRepInfo.getUrl();
    }

    public String getLogin() {
        return mRepInfo.getLogin();
    }

    public String getPassword() {
        return mRepInfo.getPassword();
    }

    public String resolveRelativeResourceLocation(String relativeResourceName) {
        if (relativeResourceName.startsWith("http:") || relativeResourceName.startsWith("https:")) {
            return relativeResourceName;
        } else {
            String url = getRepositoryURL();

            if (url != null && url.length() > 0) {
                url += "/";
            }
            return url + relativeResourceName;
        }
    }

    @Override
    public String resolveRelativeResourceLocation(String path, String resourceName) {
        String url = getRepositoryURL();

        if (url != null && url.length() > 0) {
            url += "/";
        }
        return url + path + "/" + resourceName;
    }

    public void deleteResource(String relativeResourceName) throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    public void deleteResource(String path, String resourceName) throws RepositoryException {
        throw new UnsupportedOperationException();
    }

    public String convertResolvedToRelativeResourceName(String resolvedLocation) {
        if (resolvedLocation.startsWith(getRepositoryURL())) {
            resolvedLocation = resolvedLocation.substring(getRepositoryURL().length());
        }
        return resolvedLocation;
    }

    @Override
    public Collection listResources(String path) throws RepositoryException {
        throw new RepositoryException("Repository does not support listResources()");
    }

    public boolean isFileRepository() {
        return mRepInfo.isFileRepository();
    }

    public boolean isBookmarkRepository() {
        // A repository counts as a bookmark repository only when its class implements
        // BookmarkRepository and its info also marks it as a URL repository.
        if (BookmarkRepository.class.isAssignableFrom(getClass())) {
            return mRepInfo.isUrlRepository();
        } else {
            return false;
        }
    }
    protected RepositoryInfo mRepInfo;
}
