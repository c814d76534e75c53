/*
 * Stand-in for the FlorWebService of DFKI's ALOE platform, which can not be had: the SOAP operations that
 * de.dfki.km.aloe.AloeWSClient calls, on the users and groups of a data file (aloe-data.properties beside this
 * class, or the file that the system property aloe.data names). AloeServer serves it with Axis 1.4.
 */
package de.dfki.km.aloe.stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FlorWebService {

  private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

  /** What was contributed, by id: the metadata of a file or bookmark, then its visibility. */
  private static final Map<String, String[]> contributions = new ConcurrentHashMap<String, String[]>();

  private final Properties data = new Properties();

  public FlorWebService() throws Exception {
    String file = System.getProperty("aloe.data");
    InputStream in = file != null ? new FileInputStream(file) : getClass().getResourceAsStream("aloe-data.properties");
    try {
      data.load(in);
    } finally {
      in.close();
    }
  }

  /** Opens a session for a user of the data file; a wrong password is refused. */
  public String[] login(String userID, String password) throws Exception {
    if (password == null || !password.equals(data.getProperty("user." + userID)))
      throw new Exception("ALOE: wrong login or password for " + userID);
    String sessionID = UUID.randomUUID().toString();
    sessions.put(sessionID, userID);
    return new String[] { sessionID };
  }

  /** The groups of the data file, one row of name, description and creator id each. */
  public String[][] getGroups(String sessionID) throws Exception {
    if (sessionID == null || !sessions.containsKey(sessionID))
      throw new Exception("ALOE: unknown session " + sessionID);
    TreeMap<String, String> groups = new TreeMap<String, String>();
    for (String key : data.stringPropertyNames())
      if (key.startsWith("group."))
        groups.put(key, data.getProperty(key));
    ArrayList<String[]> rows = new ArrayList<String[]>();
    for (String row : groups.values())
      rows.add(row.split("\\|", 3));
    return rows.toArray(new String[0][]);
  }

  /** Stores a file with its metadata (file name, creator, description, license, tags, title); answers its id. */
  public String contributeFile(String sessionID, byte[] file, String[] metadata, String visibility, String[] groups)
      throws Exception {
    return contribute(sessionID, "file", metadata, visibility + ";" + file.length + " bytes");
  }

  /** Stores a bookmark with its metadata (address, creator, description, license, tags, title); answers its id. */
  public String contributeBookmark(String sessionID, String[] metadata, String visibility, String[] groups)
      throws Exception {
    return contribute(sessionID, "bookmark", metadata, visibility);
  }

  private String contribute(String sessionID, String kind, String[] metadata, String details) throws Exception {
    getGroups(sessionID);
    String id = kind + ":" + (contributions.size() + 1);
    String[] entry = java.util.Arrays.copyOf(metadata, metadata.length + 1);
    entry[metadata.length] = details;
    contributions.put(id, entry);
    return id;
  }

  /** A contribution by its id, or null. */
  public static String[] getContribution(String id) {
    return contributions.get(id);
  }

  public void destroySession(String sessionID) {
    if (sessionID != null)
      sessions.remove(sessionID);
  }
}
