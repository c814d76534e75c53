/*
 * Holds one repository's name, manager class name and parameter Properties. Login, password, URL
 * and the two repository-kind flags are read from those parameters by the ResourceRepository key
 * constants.
 */
package de.dfki.util.resource;

import java.util.Properties;

public class RepositoryInfo {
    private Properties  mParameters = new Properties();
    private String      mManagerClass;
    private String      mName;

    public RepositoryInfo(String name, Properties parameters, String managerClass) {
        mName = name;
        // Replaces the default empty Properties. Every getter reads this same object, so later
        // changes a caller makes to it show up in every getter.
        mParameters = parameters;
        mManagerClass = managerClass;
    }

    public String getLogin() {
        return mParameters.getProperty(ResourceRepository.LOGIN);
    }

    public String getManagerClass() {
        return mManagerClass;
    }

    public String getName() {
        return mName;
    }
    
    public Properties getParameters() {
        return mParameters;
    }

    public String getPassword() {
        return mParameters.getProperty(ResourceRepository.PASSWORD);
    }

    public String getUrl() {
        return mParameters.getProperty(ResourceRepository.URL);
    }

    public boolean isFileRepository() {
        // True only for "yes" in any letter case; a missing key gives null, which equalsIgnoreCase
        // treats as false.
        return "yes".equalsIgnoreCase(mParameters.getProperty(ResourceRepository.FILE_REPOSITORY));
    }

    public boolean isUrlRepository() {
        return "yes".equalsIgnoreCase(mParameters.getProperty(ResourceRepository.URL_REPOSITORY));
    }

}
