/*
 * Reaches repository resources through java.net URLs. A relative name, or a path plus a name, goes
 * to the inherited resolveRelativeResourceLocation, which gives a location string; that string is
 * parsed into a URL and opened as a URLConnection. Reads take the input stream, and writes switch
 * the connection to output mode and take its output stream. Any failure reaches the caller as a
 * RepositoryException wrapping the cause.
 */
package de.dfki.util.resource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

public class URLResourceRepository extends AbstractResourceRepository {

    public URLResourceRepository(RepositoryInfo repInfo) {
        super(repInfo);
    }

    @Override
    public InputStream getResourceAsStream(String relativeResourceName) throws RepositoryException {
        try {
            InputStream is = getURLConnection(relativeResourceName).getInputStream();
            return is;
        }
        catch(Exception e) {
            // Covers both a malformed URL from the URL constructor and an IOException from opening
            // or reading.
            throw new RepositoryException(e);
        }
    }
   
    @Override
    public InputStream getResourceAsStream(String path, String resourceName) throws RepositoryException {
        try {
            InputStream is = getURLConnection(path, resourceName).getInputStream();
            return is;
        }
        catch(Exception e) {
            throw new RepositoryException(e);
        }
    }
  
    public URLConnection getURLConnection(String relativeResourceName) throws Exception {
        // The URL constructor throws MalformedURLException if the resolved string has no known
        // protocol. openConnection does not connect yet.
        URL url = new URL(resolveRelativeResourceLocation(relativeResourceName));

        return url.openConnection();
    }

    public URLConnection getURLConnection(String relativePath, String resourceName) throws Exception {
        URL url = new URL(resolveRelativeResourceLocation(relativePath, resourceName));

        return url.openConnection();
    }

    public OutputStream uploadResourceAsStream(String relativeResourceName, boolean createIfNotExists) throws RepositoryException {
        try {
            URLConnection conn = getURLConnection(relativeResourceName);
            // doOutput must be set before the connection is made; getOutputStream connects, and
            // without this flag it throws instead of returning a stream.
            conn.setDoOutput(true);

            return conn.getOutputStream();
        }
        catch(Exception e) {
            throw new RepositoryException(e);
        }
    }
    
    public OutputStream uploadResourceAsStream(String path, String resourceName, boolean createIfNotExists) throws RepositoryException {
        try {
            URLConnection conn = getURLConnection(path, resourceName);
            conn.setDoOutput(true);

            return conn.getOutputStream();
        }
        catch(Exception e) {
            throw new RepositoryException(e);
        }
    }

    @Override
    public Collection listResources(String relativePath) throws RepositoryException {
        return super.listResources(relativePath);
    }

    public String generatePath(RepositoryResource resource) {
        return null;
    }

}
