/*
 * Holds a labelled type with an id and three sorted edge-type collections, which the getters
 * return live so callers fill and read them in place.
 */
package de.dfki.lecoont.model;

import java.util.TreeMap;
import java.util.TreeSet;

public class CMType implements Comparable<CMType> {
    private int m_id = -1;
    private String m_label = "";
    /**
     * A second edge type put under the same integer replaces the first; this map and the reverse
     * one below are not kept in step here.
     */
    private TreeMap<Integer, EdgeType> m_impEdgeTypeMap = new TreeMap<Integer, EdgeType>();
    private TreeMap<EdgeType, Integer> m_etypeImpMap = new TreeMap<EdgeType, Integer>();
    private TreeSet<EdgeType> m_edgeTypeSet = new TreeSet<EdgeType>();

    public CMType() {
        
    }
    
    public CMType(int id, String label) {
        this.m_id = id;
        this.m_label = label;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String label) {
        this.m_label = label;
    }

    /**
     * Orders by label only, so equal labels with different ids compare equal.
     */
    public int compareTo(CMType o) {
        return m_label.compareTo(o.getLabel());
    }

    @Override
    public String toString() {
        return m_label;
    }

    public TreeSet<EdgeType> getEdgeTypeSet() {
        return m_edgeTypeSet;
    }

    public TreeMap<Integer, EdgeType> getImpEdgeTypeMap() {
        return m_impEdgeTypeMap;
    }

    public TreeMap<EdgeType, Integer> getEtypeImpMap() {
        return m_etypeImpMap;
    }
    
    
}
