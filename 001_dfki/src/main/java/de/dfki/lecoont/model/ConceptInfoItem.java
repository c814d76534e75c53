package de.dfki.lecoont.model;

/**
 * This is the link between a concept and one info item, carrying the relation type and whether it
 * is the main item.
 */
public class ConceptInfoItem implements Comparable<ConceptInfoItem> {

    /** Whether this is the main or a subsidiary info item of the concept. */
    private InfoItemType m_mainItem = InfoItemType.subsidiaryItem;
    /** Relation between concept and info item. */
    private D2CRelationType m_relation2Concept = null;

    /** db id, -1 if not set. */
    private long m_db_id_2 = -1;

    /** The InfoItem. */
    private InfoItem m_infoItem = null;

    private RowState m_state = RowState.unmodified;

    /**
     * The relation defaults to the type with id 0, and any exception from the factory propagates.
     */
    public ConceptInfoItem(InfoItem ii) throws Exception {
        this.m_infoItem = ii;

        // default relation type
        m_relation2Concept = D2CRelationTypeFactory.getInstance().getById(0);
    }

    public InfoItem getInfoItem() {
        return m_infoItem;
    }

    public D2CRelationType getRelation2Concept() {
        return m_relation2Concept;
    }

    public void setRelation2Concept(D2CRelationType relation2Concept) {
        this.m_relation2Concept = relation2Concept;
    }

    /**
     * @return the m_mainItem
     */
    public InfoItemType getMainItem() {
        return m_mainItem;
    }

    /**
     * @param mainItem the m_mainItem to set
     */
    public void setMainItem(InfoItemType mainItem) {
        this.m_mainItem = mainItem;
    }

    /**
     * @return the db_id_2
     */
    public long getDb_id_2() {
        return m_db_id_2;
    }

    /**
     * @param db_id_2 the db_id_2 to set
     */
    public void setDb_id_2(long db_id_2) {
        this.m_db_id_2 = db_id_2;
    }

    /**
     * @return the m_state
     */
    public RowState getState() {
        return m_state;
    }

    /**
     * @param state the m_state to set
     */
    public void setState(RowState state) {
        this.m_state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ConceptInfoItem) {
            // Only the db id counts here. Unsaved items all keep -1 and are therefore equal, so a
            // hash set keeps just one of them.
            if (((ConceptInfoItem) o).getDb_id_2() == m_db_id_2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_db_id_2);
    }

    /**
     * Ordering is delegated to InfoItem, so two items can compare as equal and still not be equal.
     */
    public int compareTo(ConceptInfoItem o) {
        return getInfoItem().compareTo(o.getInfoItem());
    }

    @Override
    public String toString() {
        return getInfoItem().toString();
    }
}
