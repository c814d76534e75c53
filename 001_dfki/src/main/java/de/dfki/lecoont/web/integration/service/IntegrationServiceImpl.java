/*
 * Maps concept URIs between native and LeCoOnt form through IntegrationDBManager. When a native
 * concept has no LeCoOnt entry yet, it builds a local external concept from a source's remote
 * proxy. getSecureLecoontUri turns the input into a native URI, asks ConceptSourceManager which
 * sources hold that URI for the session, and calls rebearExternalConcept on them.
 * rebearExternalConcept needs a live user session; it then loads the concept's vertex data for
 * that user.
 */
package de.dfki.lecoont.web.integration.service;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.VertexType;
import de.dfki.lecoont.web.concept.service.AlterConceptService;
import de.dfki.lecoont.web.integration.ConceptSourceManager;
import de.dfki.lecoont.web.integration.IConceptSource;
import de.dfki.lecoont.web.integration.db.IntegrationDBManager;
import de.dfki.lecoont.web.integration.orig.EnCaSaConceptManager;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.util.List;

public class IntegrationServiceImpl {
	public static boolean isOriginalConcept(
			String lecoontUri)
			throws Exception {
		return IntegrationDBManager.isOriginalConcept(lecoontUri);
	}

	public static String nativeUriByLeCoOntUri(String lecoontOrNativeUri)
			throws Exception {
		return IntegrationDBManager.nativeUriByLeCoOntUri(lecoontOrNativeUri);
	}

	public static String lecoontUriByNativeUri(String lecoontUri)
			throws Exception {
		return IntegrationDBManager.lecoontUriByNativeUri(lecoontUri);
	}

	public static String getSecureLecoontUri(String lecoontOrNativeUri,
			String sessionID) throws Exception {
		// Input with no native mapping is treated as already native, so callers may pass either
		// URI form.
		String nativeUri = nativeUriByLeCoOntUri(lecoontOrNativeUri);

		if (nativeUri == null) {
			nativeUri = lecoontOrNativeUri;
		}

		List<IConceptSource> sources = ConceptSourceManager.getInstance()
				.getSourcesByUri(sessionID, nativeUri);

		ConceptData vdata = null;

		// The first non-EnCaSa source that yields data wins; later sources are still visited but
		// not queried once vdata is set.
		for (IConceptSource iConceptSource : sources) {
			if (vdata == null
					&& !(iConceptSource instanceof EnCaSaConceptManager))
				vdata = rebearExternalConcept(sessionID, nativeUri,
						iConceptSource.getID());
		}

		if (vdata != null)
			return vdata.getUri();

		// The input comes back unchanged when the list is empty or no source yields data.
		return lecoontOrNativeUri;
	}

	public static ConceptData rebearExternalConcept(String sessionID,
			String nativeUri, String sourceID) throws Exception {

		UserSession us = UserSessionManager.getInstance().getSession(sessionID);

		if (us != null) {
			boolean orig = isOriginalConcept(nativeUri);
			String lecoontUri = null;

			// An original concept's native URI is already its LeCoOnt URI, so the mapping lookup
			// is skipped.
			if (orig) {
				lecoontUri = nativeUri;
			} else {
				lecoontUri = lecoontUriByNativeUri(nativeUri);
			}

			if (lecoontUri == null) {
				// if concept wasn't initialized in LeCoOnt system
				IConceptSource source = ConceptSourceManager.getInstance()
						.getSource(sourceID);

				if (source != null) {
					ConceptData cProxy = source.getRemoteConceptProxy(
							sessionID, nativeUri);

					// Only a proxy of type CONCEPT_PROXY with a URI is turned into a local
					// concept. Its URI becomes the LeCoOnt URI, linked to the native URI and the
					// source's database ID.
					if (cProxy != null && cProxy.getUri() != null
							&& cProxy.getType() == VertexType.CONCEPT_PROXY) {
						new AlterConceptService().createExtConcept(sessionID,
								cProxy.getUri(), cProxy.getStereotype().getId(),
								cProxy.getLabel(), cProxy.getAltLabel(),
								cProxy.getDescription(),
								cProxy.getTranslations(), nativeUri,
								source.getDbID());
						lecoontUri = cProxy.getUri();
					}
				}
			}

			// lecoontUri can still be null here when no source or usable proxy was found; it is
			// passed on as is.
			ConceptData cd = DataCenter.getVertexData(lecoontUri,
					us.getUser().getId());
			cd.setNativeUri(nativeUri);

			return cd;
		} else {
			return null;
		}
	}

}
