package de.dfki.lecoont.model;

import de.dfki.lecoont.db.ConceptDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class EdgeTypeFactory {

	/** singleton instance */
	static private EdgeTypeFactory m_instance = null;
  
	private HashMap<Integer, EdgeType> m_edgeTypesMap = null;
  
	private HashMap<String, EdgeType> m_edgeTypesStringMap = null;
  
	private TreeSet<EdgeType> m_edgeTypes = null;
  
	/** whether the caches must be reloaded from the data base */
	private boolean m_reload = true;
  
	/**
	 * create a new instance and initialize internal data stuctures
	 */
	private EdgeTypeFactory(){
		m_edgeTypesMap = new HashMap<Integer, EdgeType>();
		m_edgeTypesStringMap = new HashMap<String,EdgeType>();
		m_edgeTypes = new TreeSet<EdgeType>();
	}
  
	/**
	 * static singleton accessor
	 * @return an instance
	 */
	static public EdgeTypeFactory getInstance(){
		if(m_instance == null)
			m_instance = new EdgeTypeFactory();
		return m_instance;
	}
  
	/**
	 * @return all edge types from the data base
	 * @throws Exception 
	 */
	public ArrayList<EdgeType> getAllEdgeTypes() throws Exception{
		if(m_reload)
			reload();
		ArrayList<EdgeType> result = new ArrayList<EdgeType>();
		result.addAll(m_edgeTypes);
		return result;
	}
  
	/**
	 * @param id the identifier to look up
	 * @return the corresponding edge type or a new one with the given id if nothing is found
	 * @throws Exception
	 */
	public EdgeType getById(int id) throws Exception{
		if(m_reload)
			reload();
		
		EdgeType type = m_edgeTypesMap.get(id);
		if(type == null){
			type = new EdgeType();
			type.setId(id);
		}
			
		return type;
	}
  
	/**
	 * @param name the name to look up
	 * @return the corresponding edge type or a new one with the given labelname if nothing is found
	 * @throws Exception
	 */
	public EdgeType getByName(String name) throws Exception{
		if(m_reload)
			reload();
    
		EdgeType type = m_edgeTypesStringMap.get(name);
		if(type == null){
			type = new EdgeType();
			type.setLabel(name);
			m_edgeTypesStringMap.put(name, type);
		}
		return type;
	}
  
	/**
	 * reload the edge types from the data base
	 * @throws Exception
	 */
	private void reload() throws Exception{
		m_edgeTypes.clear();
		m_edgeTypesMap.clear();
		m_edgeTypesStringMap.clear();
		m_edgeTypes = ConceptDBManager.getAllEdgeTypes();
		//set up maps
		Iterator iter = m_edgeTypes.iterator();
		while(iter.hasNext()){
			EdgeType type = (EdgeType)iter.next();
			m_edgeTypesMap.put(type.getId(), type);      
			m_edgeTypesStringMap.put(type.getLabel(), type);
		}
		m_reload = false;
	}

	/**
	 * @return the reload
	 */
	public boolean isReload()
	{
		return m_reload;
	}

	/**
	 * @param reload the reload to set
	 */
	public void setReload( boolean reload )
	{
		m_reload = reload;
	}
	
	/**
	 * adds an edge type to the collections of all types
	 * @param relationType instance to add
	 */
	public void add(EdgeType relationType){
		m_edgeTypes.add(relationType);
		m_edgeTypesMap.put(relationType.getId(), relationType);
		m_edgeTypesStringMap.put(relationType.getLabel(), relationType);
	}
  
}
