/*
 * Session-scoped operations that create, edit and revert concepts, attach or detach information
 * items, and manage per-group concept visibility, ownership and rights-request mail. Entries
 * resolve the session ID through UserSessionManager and act as that session's user. The create and
 * alter paths take a locked working copy from DataCenter, overwrite its fields, write it through
 * ConceptDBManager and the concept index, then call publishVertexChanges. The create paths share
 * createConceptInt, which queues relaxed index adds, so its callers follow it with
 * addRelaxedInBatch to flush them. Item and visibility paths first pass the URI through
 * getSecureLecoontUri before touching concept data.
 */
package de.dfki.lecoont.web.concept.service;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.mail.SMTPEmail;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.ConceptStereotype;
import de.dfki.lecoont.model.ConceptStereotypeFactory;
import de.dfki.lecoont.model.ConceptVisibility;
import de.dfki.lecoont.model.D2CRelationType;
import de.dfki.lecoont.model.InfoItem;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.RowState;
import de.dfki.lecoont.web.concept.service.impl.ConceptServiceImpl;
import de.dfki.lecoont.web.integration.service.IntegrationServiceImpl;
import de.dfki.lecoont.web.model.LeCoOntWebConceptMapModel;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.service.ConceptMapManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Holds no fields, so all state it works on lives in DataCenter, the database, the concept index
 * and the session manager.
 */
public class AlterConceptService {

    /**
     * Creates or refreshes a concept in one step, writing the index at once with add rather than
     * addRelaxed and forcing the concept hidden; returns false with no side effects when the
     * session is unknown.
     */
    public boolean newConcept(String sessionID, String uri, int typeID, String label, String altLabel,
            String description, String translation) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            // The fields set below replace whatever the locked working copy held before, so a
            // re-created URI keeps none of its earlier label, description or translations.
            ConceptData temp = DataCenter.getVertexDataWithLock(uri, us.getUser());
            // A bare stereotype carrying only the ID, unlike alterConcept, which asks
            // ConceptStereotypeFactory for one.
            ConceptStereotype st = new ConceptStereotype();
            st.setId(typeID);
            temp.setAltLabel(altLabel);
            temp.setDescription(description);
            temp.setLabel(label);
            temp.setStereotype(st);
            temp.setTranslations(translation);
            temp.setVisible(false);
            Connection conn = DBConnectionProxy.getInstance().getConnection();
            try {
                // The database, not DataCenter, decides between adding and updating in the index:
                // a URI already stored is reindexed under the "all" scope instead of the user's
                // own ID.
                if (!ConceptDBManager.conceptExists(uri, conn)) {
                    DataCenter.getInstance().getConceptIndex().add(temp, "" + us.getUser().getId());
                } else {
                    DataCenter.getInstance().getConceptIndex().update(temp, "all");
                }
            } finally {
                // The connection serves only the existence check; saveConcept below takes no
                // connection argument.
                ConceptDBManager.closeConnection(conn);
            }

            // Persisting comes before publishing, and ownership is recorded last, also when the
            // URI already existed.
            ConceptDBManager.saveConcept(temp, us.getUser());

            DataCenter.publishVertexChanges(uri, us.getUser());

            // Update concept ownership
            ConceptDBManager.addConceptOwnership(uri, us.getUser().getId());

        }
        // The result only reports whether the session was found; failures in the steps above
        // surface as exceptions.
        return us != null;
    }

    /*
     * create an external concept and record its native uri and source
     */
    public boolean createExtConcept(String sessionID, String lecoontUri, int typeID, String label, String altLabel,
            String description, String translations, String nativUri, int sourceID) throws Exception {

        // If createConceptInt throws, result stays false, yet the finally below still flushes any
        // relaxed index adds already queued.
        boolean result = false;
        try {
            result = createConceptInt(sessionID, lecoontUri, typeID, label, altLabel, description, translations);
        } finally {
            DataCenter.getInstance().getConceptIndex().addRelaxedInBatch();
        }
        if (result) {
            // Native URI and source are recorded only after createConceptInt returned true, that
            // is when the session was valid.
            ConceptDBManager.updateNativUri(lecoontUri, nativUri, sourceID);
            // The cached unmodified copy is patched only if DataCenter already holds this concept,
            // keeping memory in line with the database row.
            if (DataCenter.conceptExists(lecoontUri))
                DataCenter.getUnmodifiedVertexData(lecoontUri).setNativeUri(nativUri);
            return true;
        }
        return false;
    }

    /**
     * Builds the URI as prefix, "#" and suffix, e.g. prefix "onto" and suffix "Car" give
     * "onto#Car".
     */
    public boolean createConcept(String sessionID, String uriPrefix, String uriSuffix, int typeID, String label,
            String altLabel, String description, String translation) throws Exception {
        boolean result = false;
        try {
            result = createConceptInt(sessionID, uriPrefix + "#" + uriSuffix, typeID, label, altLabel, description,
                    translation);
        } finally {
            // always add in relaxed modus everything that has been added using
            // this method
            DataCenter.getInstance().getConceptIndex().addRelaxedInBatch();
        }

        return result;
    }

    /**
     * Same steps as newConcept but with relaxed index adds and without forcing the concept hidden;
     * it leaves index additions unflushed, so any caller must invoke addRelaxedInBatch afterwards
     * as createConcept and createExtConcept do.
     */
    public boolean createConceptInt(String sessionID, String uri, int typeID, String label, String altLabel,
            String description, String translation) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);

        if (us != null) {
            ConceptData temp = DataCenter.getVertexDataWithLock(uri, us.getUser());
            ConceptStereotype st = new ConceptStereotype();
            st.setId(typeID);
            temp.setAltLabel(altLabel);
            temp.setDescription(description);
            temp.setLabel(label);
            temp.setStereotype(st);
            temp.setTranslations(translation);

            Connection conn = DBConnectionProxy.getInstance().getConnection();
            try {
                if (!ConceptDBManager.conceptExists(uri, conn)) {
                    // use relaxed add here: not every single modification is
                    // flushed to disk until #addRelaxedInBatch is called
                    DataCenter.getInstance().getConceptIndex().addRelaxed(temp, "" + us.getUser().getId());
                } else {
                    DataCenter.getInstance().getConceptIndex().update(temp, "all");
                }
            } finally {
                ConceptDBManager.closeConnection(conn);
            }

            ConceptDBManager.saveConcept(temp, us.getUser());

            DataCenter.publishVertexChanges(uri, us.getUser());

            ConceptDBManager.addConceptOwnership(uri, us.getUser().getId());

        }
        return us != null;
    }

    /**
     * Discards the session user's pending changes for namespace#uri; returns true even for an
     * unknown session, in which case nothing is reverted.
     */
    public boolean revertConcept(String sessionID, String namespace, String uri) throws LeCoOntException {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        if (us != null) {
            DataCenter.revertVertexChanges(namespace + "#" + uri, us.getUser());
        }
        return true;
    }

    /**
     * Applies new field values to an existing concept and pushes them into each concept map this
     * session has locked that holds the URI; whether the concept is saved here depends on who
     * write-locks those maps.
     */
    public boolean alterConcept(String sessionID, String namespace, String uri, int typeID, String label,
            String altLabel, String description, String translation) throws Exception {

        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        boolean result = false;
        if (us != null) {

            ConceptData dataNew = DataCenter.getVertexDataWithLock(namespace + "#" + uri, us.getUser());
            dataNew.touchConcept(us.getUser());
            ConceptStereotype st = ConceptStereotypeFactory.getStereotype(typeID);
            dataNew.setStereotype(st);
            dataNew.setAltLabel(altLabel);
            dataNew.setDescription(description);
            dataNew.setLabel(label);
            dataNew.setTranslations(translation);

            // Stays updated while maps are altered and is reset to unmodified only after the save
            // below.
            dataNew.setRowState(RowState.updated);

            boolean toSave = true;
            // With no matching locked maps the loop is skipped and the concept is simply saved and
            // published below.
            ArrayList<ConceptMapModel> modelList
                    = ConceptMapManager.getInstance().findInLockedConceptModels(us, dataNew.getUri());
            for (ConceptMapModel model : modelList) {
                LeCoOntWebConceptMapModel m = (LeCoOntWebConceptMapModel) model;

                // The unmodified copy serves as the old vertex for alterVertex; when DataCenter
                // has none, that map is left untouched and not marked dirty.
                ConceptData dataOld = DataCenter.getUnmodifiedVertexData(namespace + "#" + uri);

                if (dataOld != null) {
                    m.alterVertex(dataOld, dataNew);
                    DataCenter.getInstance().getConceptIndex().update(dataNew, "" + us.getUser().getId());
                    // Three lock cases: no write lock, the session user holds it, or another user
                    // holds it; each case marks the model dirty.
                    if (model.getProject().getWriteLockedBy() == null) {
                        model.setDirty(true);
                    } else if (us.getUser().equals(model.getProject().getWriteLockedBy())) {
                        // map is write-locked by this user: the changes are published,
                        // but the concept is not saved here
                        toSave = false;
                        model.setDirty(true);
                        DataCenter.publishVertexChanges(namespace + "#" + uri, us.getUser());
                    } else {
                        // map is locked by another user: just mark the model as dirty
                        model.setDirty(true);
                    }
                }
            }
            // toSave turns false once any visited map is write-locked by this user, e.g. with two
            // maps where only one is locked by the user, the save is skipped for both.
            if (toSave) {
                ConceptDBManager.saveConcept(dataNew, us.getUser());
                DataCenter.getInstance().getConceptIndex().update(dataNew, "all");

                dataNew.setRowState(RowState.unmodified);

                DataCenter.publishVertexChanges(namespace + "#" + uri, us.getUser());
            }
            result = true;
        }
        return result;
    }

    // TODO : check as it initiates new info item
    public PlainInfoItem addItemToConcept(String sessionID, String namespace, String uri, String name, String repository,
            String infoUrl, String tags, String relation, int relationID) throws Exception {
        // Returns the populated PlainInfoItem that was handed to addItemToConceptImpl, or null for
        // an unknown session.
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        if (us != null) {
            // The namespace#uri string is resolved with the session before lookup, so the concept
            // is fetched under the URI that getSecureLecoontUri yields.
            String lecoontUri = IntegrationServiceImpl.getSecureLecoontUri(namespace + "#" + uri, sessionID);
            // Plain read without the lock that the create and alter paths take.
            ConceptData data = DataCenter.getVertexData(lecoontUri, us.getUser());
            data.touchConcept(us.getUser());
            PlainInfoItem pii = new PlainInfoItem();
            pii.setUrl(infoUrl);
            pii.setResName(name);
            pii.setRepositoryId(repository);
            pii.setTags(tags);
            // The relation to the concept is carried both by its ID and by its name.
            D2CRelationType rel = new D2CRelationType(relationID, relation);
            pii.setRelation2Concept(rel);
            ConceptServiceImpl.addItemToConceptImpl(us, data, pii);
            return pii;
        } else {
            return null;
        }
    }

    /**
     * Identifies the item by two database IDs, set as db_id and db_id_2; the other fields are
     * filled exactly as in addItemToConcept.
     */
    public boolean alterItem4Concept(String sessionID, String namespace, String uri, long infoID, long infoID2,
            String name, String repository, String infoUrl, String tags, String relation, int relationID)
            throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        if (us != null) {
            String lecoontUri = IntegrationServiceImpl.getSecureLecoontUri(namespace + "#" + uri, sessionID);
            ConceptData data = DataCenter.getVertexData(lecoontUri, us.getUser());
            data.touchConcept(us.getUser());
            PlainInfoItem pii = new PlainInfoItem();
            pii.setUrl(infoUrl);
            pii.setResName(name);
            pii.setRepositoryId(repository);
            pii.setTags(tags);
            D2CRelationType rel = new D2CRelationType(relationID, relation);
            pii.setRelation2Concept(rel);
            pii.setDb_id(infoID);
            pii.setDb_id_2(infoID2);
            return ConceptServiceImpl.alterItem4ConceptImpl(us, data, pii);
        } else {
            return false;
        }
    }

    public boolean removeItemFromConcept(String sessionID, String namespace, String uri, long infoID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        if (us != null) {
            String lecoontUri = IntegrationServiceImpl.getSecureLecoontUri(namespace + "#" + uri, sessionID);
            ConceptData data = DataCenter.getVertexData(lecoontUri, us.getUser());
            data.touchConcept(us.getUser());

            // Only the second database ID is set on an otherwise empty item wrapper, so
            // removeItemFromConceptImpl gets nothing else to identify the item.
            InfoItem ii = new InfoItem();
            ConceptInfoItem vii = new ConceptInfoItem(ii);
            vii.setDb_id_2(infoID);
            return ConceptServiceImpl.removeItemFromConceptImpl(us, data, vii);
        } else {
            return false;
        }
    }

    public MultipleReturnData<ConceptVisibility> getConceptVisbillity(String sessionID, String uri, String projectId)
            throws Exception {
        UserSessionManager.getInstance().getSession(sessionID);

        String lecoontUri = IntegrationServiceImpl.getSecureLecoontUri(uri, sessionID);

        // projectId arrives as text and is parsed to long; a non-numeric value throws
        // NumberFormatException.
        return new MultipleReturnData<>(ConceptDBManager.getConceptVisibility(lecoontUri, Long.parseLong(projectId)));
    }

    /**
     * Deletes visibility rows for the listed groups, reloads the project's rows, applies read and
     * write flags parsed from the XML to them, stores the whole set and then mirrors it on the
     * locked concept.
     */
    public MultipleReturnData<ConceptVisibility> insertConceptVisibility(String uri, String projectId, String sessionID,
            String visibilityXML, String visibility, String delGroupIds) throws Exception {
        String lecoontUri = IntegrationServiceImpl.getSecureLecoontUri(uri, sessionID);

        boolean result = false;
        ConceptVisibility[] visbList = null;
        Connection conn = DBConnectionProxy.getInstance().getConnection();
        try {

            // The client sends the XML escaped; only the two angle-bracket entities are turned
            // back, e.g. "&lt;a&gt;" becomes "<a>".
            visibilityXML = visibilityXML.replaceAll("&lt;", "<");
            visibilityXML = visibilityXML.replaceAll("&gt;", ">");

            // An empty string means no groups to delete; otherwise a comma list such as "3,7"
            // becomes [3, 7], and a blank or non-numeric entry throws NumberFormatException.
            if (!"".equals(delGroupIds)) {
                ArrayList<Integer> gIds = new ArrayList<>();
                String[] groupIds = delGroupIds.split(",");
                for (String string : groupIds) {
                    gIds.add(Integer.parseInt(string));
                }

                Integer[] groupIdList = gIds.toArray(new Integer[0]);

                ConceptDBManager.deleteConceptVisibility(lecoontUri, groupIdList, conn);
            }

            UserSession us = UserSessionManager.getInstance().getSession(sessionID);
            // Loaded after the deletion step, on its own lookup rather than the open connection.
            visbList = ConceptDBManager.getConceptVisibility(lecoontUri, Long.parseLong(projectId));

            // Keyed by group ID so each XML entry can find its row; if two rows share a group ID,
            // the later one wins.
            HashMap<Integer, ConceptVisibility> visibilityList = new HashMap<>();
            for (int i = 0; i < visbList.length; i++) {
                visibilityList.put(visbList[i].getGroupId(), visbList[i]);
            }

            SAXBuilder sax = new SAXBuilder();
            // the XML comes from the client: do not resolve external entities
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Expected shape: a root whose ConceptVisibility children each hold entries with
            // groupId, read and write child texts; other root children are ignored.
            Document doc = sax.build(new StringReader(visibilityXML));
            Element element = doc.getRootElement();
            @SuppressWarnings("unchecked")
            Iterator<Element> it = element.getChildren().iterator();

            while (it.hasNext()) {
                Element currentChild = it.next();
                String tag = currentChild.getName();
                if (tag.equals("ConceptVisibility")) {
                    @SuppressWarnings("unchecked")
                    Iterator<Element> childIter = currentChild.getChildren().iterator();
                    System.out.println(childIter.toString());
                    while (childIter.hasNext()) {
                        Element currentChild1 = childIter.next();
                        currentChild1.getChildText("concept");
                        String groupId = currentChild1.getChildText("groupId");
                        // Boolean.parseBoolean gives true only for "true" in any letter case; a
                        // missing or other value gives false.
                        boolean read = Boolean.parseBoolean(currentChild1.getChildText("read"));
                        boolean write = Boolean.parseBoolean(currentChild1.getChildText("write"));

                        // Entries only change rows already loaded; no new group row is created
                        // from the XML.
                        ConceptVisibility vis = visibilityList.get(Integer.parseInt(groupId));
                        vis.setRead(read);
                        vis.setWrite(write);
                    }
                }
            }

            // The whole map, including rows the XML did not mention, is written back.
            result = ConceptDBManager
                    .insertMultiConceptVisibility(lecoontUri, visibilityList);
            if (result) {

                // The in-memory concept is touched only after the database write reported success.
                ConceptData dataNew = DataCenter.getVertexDataWithLock(lecoontUri, us.getUser());
                if (dataNew != null) {
                    dataNew.touchConcept(us.getUser());
                    dataNew.setVisibility(visibilityList.values().toArray(new ConceptVisibility[0]));
                    // The visibility text follows the same parseBoolean rule as read and write.
                    dataNew.setVisible(Boolean.parseBoolean(visibility));

                    dataNew.setRowState(RowState.updated);

                    result = ConceptServiceImpl.updateConceptData(dataNew, us);
                }

            }
        } finally {
            ConceptDBManager.closeConnection(conn);
        }

        // Returns the rows as loaded; the map holds the same objects, so they carry the flags
        // applied from the XML.
        return new MultipleReturnData<>(visbList);
    }

    /**
     * Builds a change-rights message naming the owner, the requesting session user's login, the
     * concept and the map, then sends it by calling run on the current thread; returns true unless
     * an exception is thrown.
     */
    public boolean sendConceptRightRequest(String toEmails, String from, String owner,
            String concept, String conceptMap, String sessionID) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        SMTPEmail mail = new SMTPEmail(toEmails, from);
        mail.procChangeRightsMsg(owner, us.getUser().getLogin(), concept, conceptMap);
        mail.run();
        return true;
    }

    // Transfer the concept ownership from the session user to the new owner
    public boolean updateConceptOwner(String sessionID, String uri, String newowner) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        // The new owner is looked up by the given name through DataCenter, while the session user
        // is passed as the current owner.
        LiCartaUser newOwner = DataCenter.getLecoontUser(newowner);

        // The result is whatever alterConceptOwnership reports.
        return ConceptDBManager.alterConceptOwnership(uri, us.getUser().getId(), newOwner.getId());
    }

}
