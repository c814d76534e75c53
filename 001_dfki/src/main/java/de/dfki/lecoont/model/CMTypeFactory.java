package de.dfki.lecoont.model;

import de.dfki.lecoont.db.ConceptDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Factory class to create new instances of {@link CMType}s.
 * <p></p>
 * In order to minimize the number of calls to the database, this class uses
 * an internal cache of {@link CMType}s. Thus, use only this factory
 * (respectively via the {@link #getInstance()} method) to retrieve project
 * types from the database to profit from the caching mechanism.
 * 
 */
public class CMTypeFactory {

    private static CMTypeFactory m_instance = null;
    private HashMap<Integer, CMType> m_projectTypesMap = null;
    private HashMap<String, CMType> m_projectTypesStringMap = null;
    private TreeSet<CMType> m_projectTypes = null;
    private boolean m_reload = true;

    private CMTypeFactory() {
        m_projectTypesMap = new HashMap<Integer, CMType>();
        m_projectTypesStringMap = new HashMap<String, CMType>();
        m_projectTypes = new TreeSet<CMType>();
    }

    public static CMTypeFactory getInstance() {
        if (m_instance == null) {
            m_instance = new CMTypeFactory();
        }
        return m_instance;
    }

    public ArrayList<CMType> getAllProjectTypes() throws Exception {
        if (m_reload) {
            reload();
        }

        ArrayList<CMType> result = new ArrayList<CMType>();
        result.addAll(m_projectTypes);

        return result;
    }
    
    public CMType getById(int id) throws Exception {
        if (m_reload) {
            reload();
        }

        CMType type = m_projectTypesMap.get(id);
        if (type == null) {
            type = new CMType();
            type.setId(id);
        }

        return type;
    }

    public CMType getByName(String name) throws Exception {
        if (m_reload) {
            reload();
        }

        CMType type = m_projectTypesStringMap.get(name);
        if (type == null) {
            type = new CMType();
            type.setLabel(name);
        }

        return type;
    }

    private void reload() throws Exception {
        m_projectTypes.clear();
        m_projectTypesMap.clear();
        m_projectTypesStringMap.clear();

        m_projectTypes = ConceptDBManager.loadProjectTypes();
        Iterator iter = m_projectTypes.iterator();
            while (iter.hasNext()) {
                CMType type = (CMType) iter.next();
                m_projectTypesMap.put(type.getId(), type);
                m_projectTypesStringMap.put(type.getLabel(), type);
            }
        m_reload = false;
    }

    public boolean isReload() {
        return m_reload;
    }

    public void setReload(boolean reload) {
        this.m_reload = reload;
    }

}
