/*
 * Builds a ConceptData for a PIMO resource from its native URI. It reuses the LeCoOnt concept
 * mapped to that URI, or creates a new proxy concept under a fresh URI. When the concept has no
 * usable label and the client offers a query API, it checks or renews the PIMO session and fetches
 * the resource. It then fills in the stereotype, main label, alternative label and translations
 * from the resource's types and labels. A session opened only for this lookup is destroyed
 * afterwards.
 */
package de.dfki.lecoont.web.integration.pimo;

import de.dfki.km.pimo.api.PimoLabel;
import de.dfki.km.pimo.api.PimoResource;
import de.dfki.km.pimo.api.client.PimoClient;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptStereotype;
import de.dfki.lecoont.model.ConceptStereotypeFactory;
import de.dfki.lecoont.model.VertexType;
import de.dfki.lecoont.web.integration.IConceptSource;
import de.dfki.lecoont.web.integration.db.IntegrationDBManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.pimo.virt.impl.VirtuosoSessionManager;

import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PimoResourceConvertor {
	/**
	 * Creates a new session with the user's credentials if the given one is
	 * not valid.
	 */
	private static String altLogin(String sessionID, PimoClient client)
			throws Exception {
		// If the session is invalid and no UserSession is registered under that id, the invalid id
		// is returned unchanged and later PIMO calls receive it as is.
		if (!client.getUserApi().validateSession(sessionID)) {
			UserSession us = UserSessionManager.getInstance().getSession(
					sessionID);
			if (us != null)
				sessionID = client.getUserApi().createSession(
						us.getUser().getLogin(), us.getUser().getPasswd());
		}
		return sessionID;
	}

	/**
	 * Creates virtual ConceptProxy() with basic information about PIMO
	 * concept (native URI, type, etc...)
	 */
	public static ConceptData getConceptProxyByUri(String sessionID,
			String nativeUri, PimoClient client, IConceptSource source)
			throws Exception {
		String lcoUri = IntegrationDBManager.lecoontUriByNativeUri(nativeUri);
		ConceptData cd = null;

		// if concept wasn't initialized in LeCoOnt system
		if (lcoUri == null) {
			// No mapping exists yet, so a new URI is made unique by appending a random UUID;
			// native URI "x" gives "x_" followed by the UUID.
			lcoUri = nativeUri + "_" + UUID.randomUUID().toString();
			cd = DataCenter.getVertexData(lcoUri, -1L);
			cd.setType(VertexType.CONCEPT_PROXY);
		} else {
			cd = DataCenter.getVertexData(lcoUri, -1L);
		}

		cd.setNativeUri(nativeUri);
		cd.setExtConceptSource(source);

		if (cd.getStereotype() == null)
			cd.setStereotype(ConceptStereotypeFactory.getStereotype(0));

		// Only concepts whose label is null or blank are looked up remotely; a labeled concept is
		// returned without contacting PIMO.
		if (client.getQueryApi() != null
				&& (cd.getLabel() == null || "".equals(cd.getLabel().trim()))) {

			String virtSessionID = altLogin(sessionID, client);

			PimoResource res = client.getQueryApi().getResource(virtSessionID,
					nativeUri, false, false);

			if (res != null) {
				try {
					resolveLabelsAndTypes(virtSessionID, nativeUri, client, cd);
					cd.setNativeUri(nativeUri);
					cd.setExtConceptSource(source);

					// only a session opened here, not the caller's own
					if (!virtSessionID.equals(sessionID))
						VirtuosoSessionManager.getInstance().destroySession(
								virtSessionID);
				} catch (Exception e) {
					// Failures while resolving types and labels are logged and swallowed, so cd is
					// returned with whatever was set before the failure.
					Logger.getLogger("de.dfki.lecoont.web.integration").log(
							Level.SEVERE, "", e);
				}
			}
		}

		return cd;
	}

	public static ConceptData getAllConceptDataByNativeUri(String sessionID,
			String nativeUri, PimoClient client, IConceptSource source)
			throws Exception {
		ConceptData cd;
		cd = getConceptProxyByUri(sessionID, nativeUri, client, source);
		return cd;
	}

	private static void resolveLabelsAndTypes(String virtSessionID,
			String nativeUri, PimoClient client, ConceptData cd)
			throws Exception {
		PimoResource[] types = client.getQueryApi().getTypes(virtSessionID,
				nativeUri, 0, 0);

		ArrayList<ConceptStereotype> stList = IntegrationDBManager
				.resolveStereotypes(types);

		// With several stereotypes, each one with a non-zero id, a title and a local title other
		// than "custom concept" overwrites the previous choice, so the last qualifying one wins.
		// If none qualifies, the stereotype cd already holds stays, and stList.get(0) is used only
		// when cd has none.
		if (stList.size() > 1) {
			for (ConceptStereotype conceptStereotype : stList) {
				if (conceptStereotype.getId() != 0
						&& conceptStereotype.getTitle() != null
						&& !"custom concept".equals(conceptStereotype
								.getLocalTitle().toLowerCase())) {
					cd.setStereotype(conceptStereotype);
				}
			}

			if (cd.getStereotype() == null)
				cd.setStereotype(stList.get(0));
		} else if (stList.size() == 1) {
			cd.setStereotype(stList.get(0));
		}

		if (cd.getStereotype() == null) {
			cd.setStereotype(ConceptStereotypeFactory.getStereotype(0));
		}

		PimoLabel[] labels = client.getQueryApi().getLabels(virtSessionID,
				nativeUri, 0, 0);

		boolean first = true;
		String mainLabel = null;
		String altLabel = null;
		StringBuffer translations = new StringBuffer();

		if (labels != null) {
			// Trimmed non-blank labels are taken in order. The first becomes the main label, the
			// first one differing from it the alternative label, and later ones differing from the
			// main label are joined with ";". For example, A, A, B, C, D gives main A, alt B and
			// translations "C;D". cd is left untouched when no label is usable.
			for (PimoLabel label : labels) {
				if (label != null && label.getLiteral() != null
						&& !"".equals(label.getLiteral().getStringValue().trim())) {
					String curLabel = label.getLiteral().getStringValue()
							.trim();
					if (mainLabel == null) {
						mainLabel = curLabel;
					} else if (mainLabel != null && !mainLabel.equals(curLabel)) {
						if (altLabel == null) {
							altLabel = curLabel;
						} else {
							if (!first) {
								translations.append(";");
							} else {
								first = false;
							}

							translations.append(curLabel);
						}
					}

					cd.setAltLabel(altLabel);
					cd.setLabel(mainLabel == null ? "" : mainLabel);
					cd.setTranslations(translations.toString());
				}
			}
		}

	}
}
