/*
 * Bridges the web layer to a group repository and a per-user favourites table. getAloeGroupsImpl
 * logs in with the repository configured under the key "aloe" and copies each returned group into
 * a PlainGroup. Adding and removing favourites both parse an XML concept list through getUrlList
 * into "namespace#uri" keys. They then run one statement per key on a single connection, which is
 * closed in a finally block.
 */
package de.dfki.lecoont.web.info.service.impl;

import de.dfki.km.aloe.AloeWSClient;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.web.model.PlainGroup;
import de.dfki.util.resource.RepositoryBroker;
import de.dfki.util.resource.RepositoryInfo;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class InfoServiceImpl {

	/**
	 * Reloads the broker configuration and logs in on every call before fetching groups. The array
	 * keeps the order getGroups returns and has length zero when there are no groups.
	 */
	public static PlainGroup[] getAloeGroupsImpl() throws Exception {
		RepositoryBroker.loadFromConfiguration();
		RepositoryInfo repInfo = RepositoryBroker.getRepositoryInfos().get("aloe");
		AloeWSClient.getInstance().login(repInfo.getUrl(), repInfo.getLogin(), repInfo.getPassword());
		ArrayList<PlainGroup> ret = new ArrayList<PlainGroup>();
		PlainGroup nullGroup = new PlainGroup();
		nullGroup.setCreatorId("");
		nullGroup.setDescription("");
		nullGroup.setName("");

		for (AloeWSClient.Group g : AloeWSClient.getInstance().getGroups()) {
			PlainGroup temp = new PlainGroup();
			temp.setCreatorId(g.creatorId);
			temp.setDescription(g.description);
			temp.setName(g.name);
			ret.add(temp);
		}
		return ret.toArray(new PlainGroup[0]);
	}

	/**
	 * Deletes only rows matching both the key and the user, so unknown keys change nothing. The
	 * result is always true, and failures surface only as exceptions.
	 */
	public static boolean removeUserFavouriteImp(long userID, String concepts) throws Exception {
		ArrayList<String> uris = getUrlList(concepts);

		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			for (String uri : uris) {
				PreparedStatement ps = conn.prepareStatement("delete from user_favourites where uri = ? and user_id = ?");
				ps.setString(1, uri);
				ps.setLong(2, userID);
				ps.executeUpdate();
				ps.close();
			}
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return true;
	}

	public static boolean addUserFavouriteImp(long userID, String concepts) throws Exception {
		ArrayList<String> uris = getUrlList(concepts);

		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			for (String uri : uris) {
				// The id is recomputed for each key from the column maximum read on the same
				// connection, so consecutive inserts continue upward: a maximum of 41 gives 42,
				// then 43.
				int id = ConceptDBManager.maxNumber("user_favourites", "id", conn) + 1;
				PreparedStatement ps = conn.prepareStatement("INSERT INTO user_favourites (id, user_id, uri) VALUES (?,?,?)");
				ps.setInt(1, id);
				ps.setLong(2, userID);
				ps.setString(3, uri);
				ps.executeUpdate();
				ps.close();
			}
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return true;
	}

	public static ArrayList<String> getUrlList(String concepts) throws Exception {
		ArrayList<String> ret = new ArrayList<String>();
		if (!concepts.equals("")) {
			SAXBuilder sax = new SAXBuilder();
			// reject DOCTYPE declarations to prevent external entity resolution
			sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = sax.build(new StringReader(concepts));
			Element element = doc.getRootElement();

			Iterator<Element> it = element.getChildren().iterator();

			while (it.hasNext()) {
				Element currentChild = it.next();
				String tag = currentChild.getName();
				if (tag.equals("concept")) {
					String namespace = currentChild.getChildText("namespace");
					String uri = currentChild.getChildText("uri");
					// Each key is passed to loadVertexData before it is added, and an exception
					// there aborts the whole parse.
					ConceptDBManager.loadVertexData(namespace + "#" + uri);
					ret.add(namespace + "#" + uri);
				}
			}
		}
		return ret;
	}

}
