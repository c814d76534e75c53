/*
 * Stores files and bookmarks in a remote ALOE service by calling AloeWSClient. Each upload logs in
 * with the repository URL and credentials, builds a six-entry metadata array from the resource,
 * defaults visibility to public, turns the resource path into at most one group, and passes these
 * as the parameter array of one web service call whose result is returned. Deleting, locking,
 * unlocking and stream access throw a "Not supported" exception. getBytesFromFile loads the whole
 * local file into memory for the file upload.
 */
package de.dfki.util.resource;

import de.dfki.km.aloe.AloeWSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ALOEDocumentRepository extends AbstractDocumentRepository implements BookmarkRepository {


    public ALOEDocumentRepository(RepositoryInfo repInfo) {
        super(repInfo);
    }

    public void deleteDocument(String path, String resourceName) throws Exception {
        throw new Exception("Not supported");
    }

    public void downloadDocument(String path, String resourceName, File localFile) throws Exception {
    }

    public String getCurrentPath() {
        return null;
    }

    public void lockDocument(String path, String resourceName, int timeout) throws Exception {
        throw new Exception("Not supported");
    }

    public void unlockDocument(String path, String resourceName, int timeout) throws Exception {
        throw new Exception("Not supported");
    }

    public Object uploadDocument(RepositoryResource resource) throws Exception {
        // A new session is opened for each upload, and its id is passed as the first parameter of
        // the call.
        String sessionId = AloeWSClient.getInstance().login(getRepositoryURL(), getLogin(), getPassword());
        String localPath = resource.getLocalFilePath();
        // Adds a separator so the directory and file name join correctly; for example, "/tmp" and
        // "a.txt" become "/tmp/a.txt".
        if (!localPath.endsWith(File.separator)) {
            localPath += File.separator;
        }
        File file = new File(localPath + resource.getLocalFileName());

        byte[] fileArray = getBytesFromFile(file);
        String[] metadata = generateFileMetadata(resource);
        //check if there is visibility property
        String visibility = resource.getProperties().getProperty(VISIBILITY);
        // When the resource carries no visibility property, "public" is sent.
        if (visibility == null) {
            visibility = "public";
        }
        //check if there are groups associated with the file
        String[] groups = null;
        String path = resource.getPath();
        // A non-blank path becomes a single trimmed group, so " team " gives {"team"}; a null or
        // blank path sends an empty array.
        if ((path != null) && !"".equals(resource.getPath().trim())) {
            groups = new String[]{resource.getPath().trim()};
        } else {
            groups = new String[0];
        }
        //call the webservice method
        Object[] params = new Object[]{sessionId, fileArray, metadata, visibility, groups};
        Object result = AloeWSClient.getInstance().invokeAloeMethod(AloeWSClient.METHOD_CONTRIBUTE_FILE, params);
        return result;
    }

    public InputStream getResourceAsStream(String relativeResourceName) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public InputStream getResourceAsStream(String path, String resourceName) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public OutputStream uploadResourceAsStream(String relativeResourceName, boolean createIfNotExists) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public OutputStream uploadResourceAsStream(String path, String resourceName, boolean createIdNotExists) throws RepositoryException {
        throw new RepositoryException("Not supported");
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // The file length is cast to int, so the whole file must fit in a single array.
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps reading until the
        // array is full or the stream returns -1; a 10-byte file might arrive as 6 bytes and then
        // 4.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    public String generatePath(RepositoryResource resource) {
        return resource.getPath();
    }

    @Override
    public Object uploadUrl(RepositoryResource resource) throws Exception {
        String sessionId = AloeWSClient.getInstance().login(getRepositoryURL(), getLogin(), getPassword());

        //check if there is visibility property
        String visibility = resource.getProperties().getProperty(VISIBILITY);
        if (visibility == null) {
            visibility = "public";
        }
        //check if there are groups associated with the bookmark
        String[] groups = null;
        String path = resource.getPath();
        if ((path != null) && !"".equals(resource.getPath().trim())) {
            groups = new String[]{resource.getPath().trim()};
        } else {
            groups = new String[0];
        }
        //call the webservice method
        Object[] params = new Object[]{sessionId, generateUrlMetadata(resource), visibility, groups};
        Object result = AloeWSClient.getInstance().invokeAloeMethod(AloeWSClient.METHOD_CONTRIBUTE_BOOKMARK, params);
        return result;
    }

    public String[] generateUrlMetadata(RepositoryResource res) {
        // All six slots are overwritten below, so the empty-string starting values are always
        // replaced; the slot order is address, creator, description, license, tags, title.
        String[] result = {"", "", "", "", "", ""};

        result[0] = res.getUrl(); //bookmarkAddress
        result[1] = res.getProperties().getProperty(CREATOR);    //bookmarkCreator
        result[2] = res.getProperties().getProperty(DESCRIPTION);    //bookmarkDescription
        result[3] = res.getProperties().getProperty(LICENSE);    //bookmarkLicense
        result[4] = res.getTags();     //bookmarkTags
        result[5] = res.getResName();     //bookmarkTitle
        return result;
    }

    public String[] generateFileMetadata(RepositoryResource res) {
        // Same six-slot layout as the bookmark metadata, but slot 0 holds the local file name
        // instead of a URL.
        String[] result = {"", "", "", "", "", ""};

        result[0] = res.getLocalFileName(); //fileName
        result[1] = res.getProperties().getProperty(CREATOR);    //fileCreator
        result[2] = res.getProperties().getProperty(DESCRIPTION);    //fileDescription
        result[3] = res.getProperties().getProperty(LICENSE);    //fileLicense
        result[4] = res.getTags();     //fileTags
        result[5] = res.getResName();     //fileTitle
        return result;
    }
    /**
     * Property keys looked up in the resource's properties to fill the creator, license,
     * description and visibility values sent to ALOE.
     */
    public static final String CREATOR = "de.dfki.util.resource.aloe.creator";
    public static final String LICENSE = "de.dfki.util.resource.aloe.license";
    public static final String DESCRIPTION = "de.dfki.util.resource.aloe.description";
    public static final String VISIBILITY = "de.dfki.util.resource.aloe.visibility";

}
