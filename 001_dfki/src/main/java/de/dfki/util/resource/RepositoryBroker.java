/*
 * Keeps a process-wide registry of repository objects, built lazily from the "repository" resource
 * bundle. On a lookup that misses the cache, the bundle's comma-separated id list is read once and
 * each id's prefixed keys become a RepositoryInfo. The manager class named in that info is then
 * instantiated reflectively with it, validated and cached under its id. Changing login details
 * edits the stored info and drops the cached instance, so the next lookup rebuilds it. All state
 * is static and shared by every caller.
 */
package de.dfki.util.resource;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepositoryBroker {
    
    public static final String MODULE_NAME              = "RepositoryBroker";
    public static final String REPOSITORIES             = "repository.list";

    /**
     * Configuration per repository id, filled from the bundle; setLoginInfo edits these entries in
     * place.
     */
    private static Hashtable<String, RepositoryInfo> mRepositoryInfos = new Hashtable<String, RepositoryInfo>();
    /**
     * Live instances keyed by their own getId(), not by the id the caller looked up.
     */
    private static Hashtable mRepositories = new Hashtable();

    /**
     * Set only after a successful load; if loading fails it stays false, so the next cache miss
     * tries again.
     */
    private static boolean mConfigAlreadyLoaded = false;

    private static RepositoryInfo getRepositoryInfo(String repositoryId) {
        RepositoryInfo repInfo = mRepositoryInfos.get(repositoryId);
        return repInfo;
    }

    public static ResourceRepository getResourceRepository(String repositoryId) throws RepositoryException {
        ResourceRepository repository = (ResourceRepository) mRepositories.get(repositoryId);

        if (repository != null) {
            return repository;
        }

        RepositoryInfo repInfo = null;

        try {
            // a reload would replace the login info that was set since
            if (!mConfigAlreadyLoaded)
                loadFromConfiguration();

            repInfo = getRepositoryInfo(repositoryId);

            if (repInfo == null) {
                throw new RepositoryException("Repository '" + repositoryId + "' not found.");
            }

            Class[] params = new Class[] { RepositoryInfo.class };
            // The manager class needs a public constructor taking exactly one RepositoryInfo,
            // because getConstructor finds only public ones.
            Constructor cons = Class.forName(repInfo.getManagerClass()).getConstructor(params);

            Object[] initValues = new Object[] { repInfo };
            repository = (ResourceRepository) cons.newInstance(initValues);

            repository.validateParameters();

            registerResourceRepository(repository);
        }
        catch(Exception e) {
            // This also catches the not-found exception thrown above, so callers receive it
            // wrapped inside another RepositoryException.
            throw new RepositoryException(e);
        }

        return repository;
    }

    /**
     * Skips the configuration and the cache check and lets reflection errors escape unwrapped; a
     * duplicate id fails only after the instance is built.
     */
    public static ResourceRepository createResourceRepository(String managerClassName, RepositoryInfo repInfo) throws Exception {
        Class[] paramClasses = new Class[] { RepositoryInfo.class };
        Class repoCls = Class.forName(managerClassName);

        Constructor cons = repoCls.getConstructor(paramClasses);

        Object[] initValues = new Object[] { repInfo };
        ResourceRepository repository = (ResourceRepository) cons.newInstance(initValues);

        repository.validateParameters();
        registerResourceRepository(repository);

        return repository;
    }

    /**
     * The cast throws ClassCastException, which is not wrapped, when the configured manager is not
     * a DocumentRepository.
     */
    public synchronized static DocumentRepository getDocumentRepository(String repositoryId) throws RepositoryException {
        return (DocumentRepository) getResourceRepository(repositoryId);
    }

    public static void registerResourceRepository(ResourceRepository repository) throws RepositoryException {
        String id = repository.getId();

        // Duplicates are rejected rather than replaced; setLoginInfo removes an entry so it can be
        // registered again.
        if (mRepositories.containsKey(id)) {
            throw new RepositoryException("Repository with id '" + id + "' already exists.");
        }

        mRepositories.put(id, repository);
    }

    public static void loadFromConfiguration() {
        try {
            mRepositoryInfos.putAll(loadRepositories());
            mConfigAlreadyLoaded = true;
        } catch (Exception exc) {
            // The error is logged and swallowed, so callers then see "not found" for every id.
            Logger.getLogger(RepositoryBroker.class.getName()).log(Level.SEVERE, "", exc);
        }
    }

    private static Map loadRepositories() throws Exception {
        Map<String, RepositoryInfo> repositories = new HashMap<String, RepositoryInfo>();

        // getBundle and getString throw MissingResourceException when the bundle or the list key
        // is absent.
        ResourceBundle bundle = ResourceBundle.getBundle("repository");
        String repositoryList = bundle.getString(REPOSITORIES);

        if (repositoryList != null) {
            // "a,b" yields the ids "a" and "b"; tokens are not trimmed, so "a, b" yields " b".
            StringTokenizer tkzr = new StringTokenizer(repositoryList, ",");

            while (tkzr.hasMoreTokens()) {
                String repositoryId = tkzr.nextToken();

                RepositoryInfo ri = loadRepositoryInfo(repositoryId, bundle);
                repositories.put(repositoryId, ri);
            }
        }

        return repositories;
    }

    private static RepositoryInfo loadRepositoryInfo(String repositoryId, ResourceBundle bundle) {
        Properties riProps = new Properties();
        Iterator<String> iter = bundle.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();

            if (key.startsWith(repositoryId)) {
                // Strips the id and the following dot, so for id "files" the key "files.url" is
                // stored as "url".
                riProps.setProperty(key.substring(repositoryId.length() + 1), bundle.getString(key));
            }
        }

        // A missing "<id>.manager.class" entry throws here and aborts loading of every repository.
        RepositoryInfo ri = new RepositoryInfo(repositoryId, riProps, bundle.getString(repositoryId + "." + ResourceRepository.MANAGER_CLASS));
        return ri;
    }

    public static Hashtable<String, RepositoryInfo> getRepositoryInfos() {
        // Returns the live table, so changes made by callers affect later lookups.
        return mRepositoryInfos;
    }

    public static void setLoginInfo(String reposID, String user, String passwd) {
        RepositoryInfo ri = mRepositoryInfos.get(reposID);

        if (ri != null) {
            ri.getParameters().setProperty("login", user);
            ri.getParameters().setProperty("password", passwd);
        }

        // Removal happens even when the id has no info, so the next getResourceRepository rebuilds
        // the instance with the new credentials.
        mRepositories.remove(reposID);
    }

}
