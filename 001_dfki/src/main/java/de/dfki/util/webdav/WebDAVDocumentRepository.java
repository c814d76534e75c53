/*
 * Document operations on top of the WebDAV repository, all working through the one resource tracer
 * that the base class moves with setPath. Each path-based overload first positions that shared
 * tracer with locateFile or locateCreatePath. It then hands the resulting resource to the
 * resource-based overload, which issues the WebDAV request. Because the tracer is shared, a
 * returned resource stays valid only until the next locate call. A null resource makes download,
 * delete, lock and unlock return silently, and collections are skipped by download, lock and
 * unlock.
 */
package de.dfki.util.webdav;

import de.dfki.util.resource.DocumentRepository;
import de.dfki.util.resource.RepositoryException;
import de.dfki.util.resource.RepositoryInfo;
import de.dfki.util.resource.RepositoryResource;

import java.io.File;

import org.apache.webdav.lib.WebdavResource;

/**
 * This class defines an implementation of DocumentRepository for
 * a WebDAV-powered resource storage.
 *
 * @see DocumentRepository
 */
public class WebDAVDocumentRepository extends WebDAVRepository implements
		DocumentRepository {
	public WebDAVDocumentRepository(RepositoryInfo repInfo)
			throws RepositoryException {
		super(repInfo);
	}

	/**
	 * Writes the resource body into localFile with a GET. A null resource (for example when
	 * locateFile failed) or a collection does nothing, so the caller cannot tell a skip from a
	 * completed download.
	 */
	public void downloadDocument(WebdavResource resource, File localFile)
			throws Exception {
		if (resource == null)
			return;
		if (!resource.isCollection()) {
			resource.getMethod(localFile);
		}
	}

	public void downloadDocument(String path, String fileResName, File localFile)
			throws Exception {
		// locateFile joins path and name with "/" below the start path and returns null when
		// setPath fails, which the overload above ignores.
		downloadDocument(locateFile(path, fileResName), localFile);
	}

	/**
	 * Uploads a local file into the given collection and returns the
	 * repository URL of the uploaded document, or null if the resource
	 * is not a collection. A refused upload throws.
	 */
	public Object uploadDocument(WebdavResource resource, File localFile)
			throws Exception {
		if (resource.isCollection()) {
			// Joins collection path and file name with exactly one slash, e.g. "/dav/docs" and
			// "a.txt" give "/dav/docs/a.txt".
			String uploadPath = resource.getPath()
					+ (resource.getPath().endsWith("/") ? "" : "/")
					+ localFile.getName();
			if (!resource.putMethod(uploadPath, localFile))
				throw new Exception("Upload to " + uploadPath + " failed: " + resource.getStatusMessage());
			String resPath = uploadPath;
			// Cuts everything up to and including the first occurrence of the start path, so with
			// startPath "/dav" the path "/dav/docs/a.txt" becomes "/docs/a.txt" before it is
			// appended to the repository URL.
			if (resPath.indexOf(this.startPath) > -1)
				resPath = resPath.substring(resPath.indexOf(this.startPath)
						+ this.startPath.length());
			return getRepositoryURL()
					+ (getRepositoryURL().endsWith("/") ? "" : "/") + resPath;
		}
		return null;
	}

	public Object uploadDocument(RepositoryResource resource) throws Exception {
		String localPath = resource.getLocalFilePath();
		// Adds a trailing separator so the file name is not glued onto the last directory name.
		if (!localPath.endsWith(File.separator))
			localPath = localPath + File.separator;
		File localFile = new File(localPath + resource.getLocalFileName());
		// locateCreatePath makes any missing collections of the repository path before the PUT,
		// and leaves the tracer positioned there as the upload target.
		return uploadDocument(locateCreatePath(resource.getPath()), localFile);
	}

	public void deleteDocument(WebdavResource resource) throws Exception {
		if (resource == null)
			return;
		resource.deleteMethod();
	}

	public void deleteDocument(String path, String resourceName)
			throws Exception {
		deleteDocument(locateFile(path, resourceName));
	}

	public void lockDocument(WebdavResource resource, int lockTimeout)
			throws Exception {
		if (resource == null)
			return;
		// Only a document that is not already locked gets a lock, owned by the configured login.
		if (!resource.isCollection() && !resource.isLocked())
			resource.lockMethod(this.getLogin(), lockTimeout);
	}

	public void unlockDocument(WebdavResource resource) throws Exception {
		if (resource == null)
			return;
		// Unlocking is attempted only when the document reports a lock.
		if (!resource.isCollection() && resource.isLocked())
			resource.unlockMethod();
	}

	public void lockDocument(String path, String resourceName, int timeout)
			throws Exception {
		throw new Exception("Not supported yet");
	}

	public void unlockDocument(String path, String resourceName, int timeout)
			throws Exception {
		throw new Exception("Not supported yet");
	}
}
