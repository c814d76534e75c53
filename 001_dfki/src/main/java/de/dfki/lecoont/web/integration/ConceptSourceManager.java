/*
 * Loads concept sources from a directory of XML files and keeps them in one shared list for
 * lookup. For each file, initialize reads an id, a title and a manager_class with a class name and
 * named params. It builds that class through its (String, String, Properties) constructor,
 * registers it, then calls its initialize. Lookups scan the list in load order.
 */
package de.dfki.lecoont.web.integration;

import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConceptSourceManager {
	protected ArrayList<IConceptSource> sources = new ArrayList<IConceptSource>();

	private static ConceptSourceManager _instance;



	/**
	 * Creates the single instance on first call; the protected constructor routes other callers
	 * here.
	 */
	public static ConceptSourceManager getInstance() {
		if (_instance == null) {
			_instance = new ConceptSourceManager();
		}
		return _instance;
	}

	protected ConceptSourceManager() {}

	public void initialize(String extSourcesDirPath) {
		File extSourceDir = new File(extSourcesDirPath);
		// A missing path or a plain file leaves the list unchanged and logs nothing.
		if (extSourceDir.exists() && extSourceDir.isDirectory()) {
			File[] confFiles = extSourceDir.listFiles();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Every directory entry is tried, and any failure for one file is logged before the
			// loop moves on.
			for (File file : confFiles) {
				try {
					String id = "";
					String title = "";
					String managerClass = "";
					Properties params = new Properties();

					// parse xml
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document confDoc = db.parse(file);

					NodeList idNodeList = confDoc.getElementsByTagName("id");
					if (idNodeList.getLength() > 0) {
						Node idNode = idNodeList.item(0);
						id = idNode.getTextContent();
					}

					NodeList titleNodeList = confDoc.getElementsByTagName("title");
					if (titleNodeList.getLength() > 0) {
						Node titleNode = titleNodeList.item(0);
						title = titleNode.getTextContent();
					}

					// get parameters
					NodeList managerClassList = confDoc.getElementsByTagName("manager_class");
					if (managerClassList.getLength() > 0) {
						Node managerClassNode = managerClassList.item(0);
						// Only direct children of the first manager_class element are read; with
						// several name children the last wins, and a param lacking a name
						// attribute fails the file.
						NodeList paramList = managerClassNode.getChildNodes();
						for (int i=0; i<paramList.getLength(); i++) {
							Node paramNode = paramList.item(i);
							if (paramNode.getNodeName().equals("name")) {
								managerClass = paramNode.getTextContent();
							}
							if (paramNode.getNodeName().equals("param")) {
								String paramName = paramNode.getAttributes().getNamedItem("name").getNodeValue();
								String paramValue = paramNode.getTextContent();
								params.put(paramName, paramValue);
							}
						}
					}

					// construct
					@SuppressWarnings("unchecked")
					Class cls = Class.forName(managerClass);
					// With no name child, managerClass stays empty and class loading throws, so
					// the file is skipped.
					Constructor ct = cls.getConstructor(String.class, String.class, Properties.class);
					if (ct != null) {
						IConceptSource source = (IConceptSource) ct.newInstance(id, title, params);
						// The source is registered before its initialize runs, so one whose
						// initialize throws stays listed.
						sources.add(source);

						// initialize afterwards
						source.initialize();
					}
				} catch (Throwable e) {
					ErrorHandlerFactory.getErrorHandler().error_log_quiet(e, "... when parsing file "+extSourcesDirPath);
				}
			}
		}
	}

	public ArrayList<IConceptSource> getSources() {
		return sources;
	}

	public IConceptSource getSource(String ID) {
		for (IConceptSource source : sources) {
			// IDs match ignoring case; the first match in load order wins, and null means none.
			if (source.getID().equalsIgnoreCase(ID)) {
				return source;
			}
		}

		return null;
	}

	public IConceptSource getSource(int dbID) {
		for (IConceptSource source : sources) {
			if (source.getDbID() == dbID) {
				return source;
			}
		}

		return null;
	}

	public List<IConceptSource> getSourcesByUri(String sessionID, String nativUri) throws Exception {
		ArrayList<IConceptSource> uriSources =new ArrayList<IConceptSource>();
		for (IConceptSource source : sources){
			try {
				// A source that throws here counts as not owning the URI; the result can be empty
				// but not null.
				if (source.isConceptOfMine(sessionID, nativUri))
					uriSources.add(source);
			} catch(Exception e) {}
		}
		return uriSources;
	}
}
