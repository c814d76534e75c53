package de.dfki.util.webdav;

import de.dfki.util.resource.AbstractResourceRepository;
import de.dfki.util.resource.RepositoryException;
import de.dfki.util.resource.RepositoryInfo;
import de.dfki.util.resource.RepositoryResource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;

/**
 * This class implements the WebDAV client software. It embeds
 * Jakarta Slide WebDAV client classes and provides the access to 
 * this repository according to ResourceRepository and 
 * DocumentRepository.
 *
 * @see de.dfki.util.resource.ResourceRepository
 * @see de.dfki.util.resource.DocumentRepository
 */
public class WebDAVRepository extends AbstractResourceRepository 
{
    private static final String TEMP_PREFIX = "webdav";

    protected WebdavResource resource;

    public WebDAVRepository(RepositoryInfo repInfo) throws RepositoryException
    {
        super(repInfo);
        try
        {
            HttpURL httpURL = uriToHttpURL(this.getRepositoryURL());
            if (!"".equals(this.getLogin()))
            {
                httpURL.setUserinfo(this.getLogin(), this.getPassword());
            }
            resource = new WebdavResource(httpURL, true);
            startPath = resource.getPath();
        }
        catch (Exception e)
        {
            throw new RepositoryException(e);
        }
    }

    private static HttpURL uriToHttpURL(String uri) throws URIException {
        if (uri.startsWith("http://"))
            return new HttpURL(uri);
        else if (uri.startsWith("https://"))
            return new HttpsURL(uri);
        throw new URIException("Unknown protocol in URL " + uri);
    }


	protected String startPath = null;

	protected StringBuffer log = new StringBuffer();

	

	/**
	 * Retrieves the current path of WedavResource tracer
	 * 
	 * @return current path associated with resource
	 */
	public String getCurrentPath() {
		return resource.getPath(); 
	}

	/**
	 * Retrieves the reference to the current webdav resource
	 * 
	 * @return current resource
	 */
	public WebdavResource getResource() {
		return resource;
	}

	/**
	 * Moves the resource tracer to the given path below the start path.
	 * 
	 * @param fullPath
	 *            path relative to the start path
	 * @return the resource positioned at the path, or null if it cannot be reached
	 */
	public WebdavResource locateFile(String fullPath) {
		try {
			resource.setPath(startPath + "/" + fullPath);
		} catch (Exception e) {
			return null;
		}
		return resource;
	}

	public WebdavResource locateFile(String path, String fileResName)
			throws Exception {
		return locateFile(path + "/" + fileResName);
	}

	/**
	 * Moves the resource tracer to the given path, creating missing
	 * collections along the way.
	 */
	public WebdavResource locateCreatePath(String path) throws Exception {
		resource.setPath(startPath);
		StringTokenizer tnzr = new StringTokenizer(path, "/");
		StringBuffer dynPath = new StringBuffer(startPath);
		while (tnzr.hasMoreTokens()) {
			String token = tnzr.nextToken();
			dynPath.append("/");
			dynPath.append(token);
			String currPath = resource.getPath();
			try {
				resource.setPath(dynPath.toString());
			} catch (HttpException ex) {
				if (ex.getReasonCode() == HttpStatus.SC_NOT_FOUND) {
					resource.setPath(currPath);
					mkCollection(resource, token);
					resource.setPath(dynPath.toString());
				}
			}
		}
		return resource;
	}

	public InputStream getResourceAsStream(String path, String resourceName)
			throws RepositoryException {
		return getResourceAsStream(path + "/" + resourceName);
	}

	public InputStream getResourceAsStream(String relativePath)
			throws RepositoryException {
		WebdavResource resource = locateFile(relativePath);
		if (resource == null)
			throw new RepositoryException("Resource not found: " + relativePath);
		try {
			return resource.getMethodData();
		} catch (Exception e) {
			throw new RepositoryException(e);
		}
	}

	public OutputStream uploadResourceAsStream(String path,
			String resourceName, boolean createIfNotExists)
			throws RepositoryException {
		return uploadResourceAsStream(path + "/" + resourceName,
				createIfNotExists);
	}

	public OutputStream uploadResourceAsStream(String relativePath,
			boolean createIfNotExists) throws RepositoryException {
		try {
			WebdavResource resource;
			String path = "";
			String resourceName = "";
			if (createIfNotExists) {
				int idx = relativePath.lastIndexOf("/");
				if (idx >= 0) {
					path = relativePath.substring(0, idx);
					resourceName = relativePath.substring(idx + 1);
				} else {
					resourceName = relativePath;
				}
				resource = locateCreatePath(path);
				if (resource == null)
					throw new RepositoryException(
							"Path can not be created: " + path);
			} else {
				resource = locateFile(relativePath);
				if (resource == null)
					throw new RepositoryException(
							"Resource not found: " + relativePath);
			}
			// data is buffered in a temporary file and uploaded on close
			File file = File.createTempFile(TEMP_PREFIX, null);
			file.deleteOnExit();
			return new WebDAVOutputStream(file, resource, resourceName);

		} catch (Exception e) {
			throw new RepositoryException(e);
		}
	}

	public void deleteResource(WebdavResource resource) throws Exception {
		if (resource == null)
			return;
		resource.deleteMethod();
	}

	public void deleteResource(String path, String resourceName)
			throws RepositoryException {
		try {
			deleteResource(locateFile(path, resourceName));
		} catch (Exception e) {
			throw new RepositoryException(e);
		}
	}

	public void deleteResource(String relativeResourceName)
			throws RepositoryException {
		try {
			deleteResource(locateFile(relativeResourceName));
		} catch (Exception e) {
			throw new RepositoryException(e);
		}
	}

	public Object clone() {
		return null;
	}

	/**
	 * Creates a sub-collection with the given name if the resource
	 * is a collection.
	 */
	public void mkCollection(WebdavResource resource, String collName)
			throws Exception {
		if (resource == null)
			return;
		if (resource.isCollection()) {
			resource.mkcolMethod(resource.getPath() + "/" + collName);
		}
	}

	/**
	 * Lists the paths of all non-collection resources below the given path.
	 */
	public Collection listResources(String path) throws RepositoryException {
		Collection collectedPaths = new LinkedList();
		WebdavResource r = locateFile(path);
		if (r == null) {
			throw new RepositoryException("WebDAV path '"
					+ this.resolveRelativeResourceLocation(path)
					+ "' not found");
		}
		this.listResources(collectedPaths, r);
		return collectedPaths;
	}

	/**
	 * Recursively collects paths of non-collection children, relative to
	 * the current path.
	 */
	public void listResources(Collection collectedPaths,
			WebdavResource resource) throws RepositoryException {
		WebdavResource children[] = null;
		try {
			children = resource.listWebdavResources();
		} catch (Exception e1) {
			throw new RepositoryException(e1);
		}
		if (children == null)
			return;

		int n = children.length;
		for (int i = 0; i < n; i++) {
			WebdavResource child = children[i];
			try {
				if (child.isCollection()) {
					this.listResources(collectedPaths, child);
				} else {
					String base = getCurrentPath();
					if (!base.endsWith("/")) {
						base = base + "/";
					}
					String path = child.getPath();
					if (path.startsWith(base)) {
						path = path.substring(base.length());
					}
					collectedPaths.add(path);
				}
			} catch (Exception e) {
			}
		}
	}

	public String getStartPath() {
		return startPath;
	}

	public String generatePath(RepositoryResource resource) {
		return "";
	}

}
