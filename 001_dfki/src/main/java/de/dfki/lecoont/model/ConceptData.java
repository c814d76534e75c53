package de.dfki.lecoont.model;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.web.integration.IConceptProxy;
import de.dfki.lecoont.web.integration.IConceptSource;

import java.util.ArrayList;

/**
 * A single vertex (concept) of a {@link ConceptGraph}.
 */
public class ConceptData extends SimpleLockableObject implements Comparable<ConceptData>, Cloneable, IConceptProxy {

    /** URI of the concept.
     */
    private String m_uri;


    /** Primary label of the concept.
     */
    private String m_label;


    /** Label(s) of the concept, except the primary label.
     */
    private String m_altLabel;

    /** Description/definition of the concept.
     */
    private String m_description;

    /** Translations of the concept.
     */
    private String m_translations;

    /**
     * Null until setStereotype is called.
     */
    private ConceptStereotype m_stereotype;
    /**
     * New vertices are concepts unless setType changes this.
     */
    private VertexType m_type = VertexType.CONCEPT;

    /**
     * Owner of the vertex.
     */
    private LiCartaUser owner = null;

    /**
     * Null until setVisibility is called. This is independent of isVisible.
     */
    private ConceptVisibility[] visibility = null;
    private boolean isVisible;

    /** Info items of the concept.
     */
    private ArrayList<ConceptInfoItem> m_infoItems = new ArrayList<ConceptInfoItem>();

    // allow to get project(s) for this concept
    private ArrayList<ConceptMap> m_projects = new ArrayList<ConceptMap>();

    // persistence state of this concept
    private RowState m_rowState = RowState.unmodified;

    private IConceptSource source;


    private String nativeUri;


    public IConceptSource getExtConceptSource() {
        return source;
    }

	public void setExtConceptSource(IConceptSource source) {
		this.source = source;		
	}

	public String getNativeUri() {
		return nativeUri;
	}

	public void setNativeUri(String nativeUrl) {
		this.nativeUri = nativeUrl;		
	}

    /** List of property values of the concept.
     */
    private ArrayList<ConceptProperty> m_propValues =
            new ArrayList<ConceptProperty>();

    public RowState getRowState() {
        return m_rowState;
    }

    public void setRowState(RowState rowState) {
        m_rowState = rowState;
    }


    public String getAltLabel() {
        return m_altLabel;
    }

    public void setAltLabel(String altLabel) {
        this.m_altLabel = altLabel;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }

    /**
     * This returns the live list, so changes made by callers alter this concept.
     */
    public ArrayList<ConceptInfoItem> getInfoItems() {
        return m_infoItems;
    }

    public void setInfoItems(ArrayList<ConceptInfoItem> infoItems) {
        this.m_infoItems = infoItems;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String label) {
        this.m_label = label;
    }
    public String getTranslations() {
        return m_translations;
    }

    public void setTranslations(String translations) {
        this.m_translations = translations;
    }
    public String getUri() {
        return m_uri;
    }

    public void setUri(String uri) {
        this.m_uri = uri;
    }

    public VertexType getType() {
        return m_type;
    }

    public void setType(VertexType type) {
        this.m_type = type;
    }

    /**
     * Compare is done with what is shown to user as a vertex.
     */
    public int compareTo(ConceptData o) {
        // If either label is null, the result is -1 whichever argument order is used.
        if (this.m_label == null || o.m_label == null) {
            return -1;
        }

        // The operands are reversed, so sorting is by descending label. For example, "b" sorts
        // before "a".
        return o.getLabel().compareTo(this.getLabel());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the URI, not the label. Two distinct instances with a null URI
        // are never equal, which matches hashCode returning 0.
        if (obj instanceof ConceptData) {
            // URI is considered to be "globally unique"
            return this == obj || (this.m_uri != null && this.m_uri.equals(((ConceptData) obj).m_uri));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return m_uri == null ? 0 : m_uri.hashCode();
    }

    /**
     * Returns the label, or the URI if no label is set.
     */
    @Override
    public String toString() {
        if (m_label != null) {
            return getLabel();
        } else {
            return this.m_uri;
        }
    }

    /**
     * Get all {@link ConceptMap}s, this {@link ConceptData} belongs to.
     * @return the concept maps of this concept
     */
    public ArrayList<ConceptMap> getProjects() {
        return m_projects;
    }

    /**
     * @return Stereotype of this concept.
     */
    public ConceptStereotype getStereotype() {
        return m_stereotype;
    }

    /**
     * Set the stereotype of this concept.
     * @param stereotype
     */
    public void setStereotype(ConceptStereotype stereotype) {
        this.m_stereotype = stereotype;
    }

    /**
     * Checks that the concept is not write-locked by another user.
     * @param user The user that tries to modify the concept.
     * @throws de.dfki.lecoont.LeCoOntException In case the concept is
     * write-locked by a different user.
     */
    public void touchConcept(LiCartaUser user) throws LeCoOntException {
        // do not allow updates, if another user is working on
        // this concept
        if (getWriteLockedBy() != null
                && !user.equals(getWriteLockedBy())) {
            // user must not be null when the concept is write-locked, because equals is called on
            // it. An unlocked concept, or one locked by the same user, passes.
            throw new LeCoOntException("ERR-0007", "uri:" + m_uri + " user:" + user.getLogin());
        }

    }

    @Override
    public ConceptData clone() throws CloneNotSupportedException {
        // This method copies nothing itself, so the info item, project and property lists are not
        // duplicated here.
        ConceptData clone = (ConceptData) super.clone();
        return clone;
    }

    /**
     * @return the owner
     */
    public LiCartaUser getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(LiCartaUser owner) {
        this.owner = owner;
    }

    /**
     * @return the isVisible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * @param isVisible the isVisible to set
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public ConceptVisibility[] getVisibility() {
        return visibility;
    }

    public void setVisibility(ConceptVisibility[] visibility) {
        this.visibility = visibility;
    }

    /**
     * This returns the live list, like getInfoItems and getProjects.
     */
    public ArrayList<ConceptProperty> getPropValues() {
        return m_propValues;
    }
}
