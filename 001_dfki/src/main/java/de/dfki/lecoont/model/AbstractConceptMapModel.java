package de.dfki.lecoont.model;

import de.dfki.lecoont.audit.AuditManager;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

abstract public class AbstractConceptMapModel implements ConceptMapModel {

    /** The project, to which the model belongs.
     * @uml.property  name="m_project" multiplicity="(1 1)"
     */
    protected ConceptMap m_project;
    /**
     * List of {@link ConceptData}s, that are yet to be added.
     * @uml.property  name="m_addedVertexList"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.ConceptData"
     */
    protected ArrayList<ConceptData> m_addedVertexList;
    /**
     * List of {@link ConceptData}s, that are yet to be removed.
     * @uml.property  name="m_removedVertexList"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.ConceptData"
     */
    protected ArrayList<ConceptData> m_removedVertexList;
    /**
     * List of {@link ConceptData}s, that have been altered.
     * @uml.property  name="m_alteredVertexList"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.ConceptData"
     */
    protected ArrayList<ConceptData> m_alteredVertexList;
    /**
     * List of {@link EdgeData}s, that are yet to be added.
     * @uml.property  name="m_addedEdgeList"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.EdgeData"
     */
    protected ArrayList<EdgeData> m_addedEdgeList;
    /**
     * List of {@link EdgeData}s, that are yet to be removed.
     * @uml.property  name="m_removedEdgeList"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.EdgeData"
     */
    protected ArrayList<EdgeData> m_removedEdgeList;
    /**
     * Stack to memorize the recently added relations.
     * @uml.property  name="m_recentlyAdded"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.EdgeType"
     */
    protected Stack<EdgeType> m_recentlyAdded = new Stack<EdgeType>();
    /**
     * All relation types used in this project.
     * @uml.property  name="m_edgeType"
     * @uml.associationEnd  multiplicity="(0 -1)" elementType="de.dfki.lecoont.model.EdgeType"
     */
    protected ArrayList<EdgeType> m_edgeType;

    protected ArrayList<CMChangeListener> m_changeListeners = new ArrayList<CMChangeListener>();
    protected ArrayList<ConceptMapStateListener> m_stateListeners = new ArrayList<ConceptMapStateListener>();

    private boolean readOnly = true;
    private boolean dirty = false;

    public AbstractConceptMapModel(ConceptMap project) {
        setProjectQuiet(project);
        this.m_addedVertexList = new ArrayList<ConceptData>();
        this.m_removedVertexList = new ArrayList<ConceptData>();
        this.m_alteredVertexList = new ArrayList<ConceptData>();
        this.m_addedEdgeList = new ArrayList<EdgeData>();
        this.m_removedEdgeList = new ArrayList<EdgeData>();
        this.m_edgeType = new ArrayList<EdgeType>();

        addChangeListener(AuditManager.getInstance());
    }

    protected void setProjectQuiet(ConceptMap project) {
        m_project = project;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ConceptMap getProject() {
        return m_project;
    }

    public void setProject(ConceptMap project) throws Exception {
        m_project = project;
    }

    public void setModified(boolean modified, GraphModelEvent event) {
        // mark the project and pass the event on to all change listeners
        m_project.setModified(modified);
        for (CMChangeListener listener : m_changeListeners) {
            listener.modelChanged(event);
        }
    }

    public void setModified(boolean modified) {
        this.setModified(modified, new GraphModelEvent());
    }

    public boolean isModified() {
        return m_project.isModified();
    }

    /**
     * Adds a relation to the list of all relations used in this project and
     * optionnally remembers it as being recently used.
     * 
     * @param edgeType Type of the relation to be added.
     * @param recentlyAdded Whether to remember the relation as being recently
     *                      added.
     */
    public void addRelationType(EdgeType edgeType, boolean recentlyAdded) {
        // add relation to full available list if necessary
        if (!m_edgeType.contains(edgeType)) {
            m_edgeType.add(edgeType);
        }

        if (recentlyAdded) {
            // add relation to recent stack unconditionally
            // if relation was on stack previously, remove old one from stack
            int oldidx = m_recentlyAdded.lastIndexOf(edgeType);
            if (oldidx > -1) {
                m_recentlyAdded.remove(oldidx);
            }
            m_recentlyAdded.push(edgeType);
        }
    }

    @Override
    public void addChangeListener(CMChangeListener pmcl) {
        m_changeListeners.add(pmcl);
    }

    @Override
    public void removeChangeListener(CMChangeListener pmcl) {
        m_changeListeners.remove(pmcl);
    }

    @Override
    public void addStateListener(ConceptMapStateListener cmsl) {
        m_stateListeners.add(cmsl);
    }

    @Override
    public void removeStateListener(ConceptMapStateListener cmsl) {
        m_stateListeners.remove(cmsl);
    }

    /**
     * Creates a list containing all the relations of this project.
     * 
     * @param sortingMode The sorting mode to use. Permitted values are:
     *              0: Alphabetic sorting; 1: Recently added first, then
     *              alphabetic; 2: Most important first, then alphabetic.
     * 
     * @return a sorted list containing all relations of this project.
     */
    public ArrayList<EdgeType> getRelationNames(int sortingMode) {
        // sort according to sortingMode
        if (sortingMode == 0) {
            // alphabetically
            Collections.sort(m_edgeType);
        } else if (sortingMode == 1) {
            // recently added first, then alphabetically
            Collections.sort(m_edgeType, new Comparator<EdgeType>() {

                public int compare(EdgeType o1, EdgeType o2) {
                    int r1 = m_recentlyAdded.indexOf(o1);
                    int r2 = m_recentlyAdded.indexOf(o2);

                    // method returns a negative integer, zero, or a positive
                    // integer as the first argument is less than, equal to, or
                    // greater than the second.
                    if (r1 == r2) {
                        // alphabetically
                        return o1.compareTo(o2);
                    }

                    // intentionally reversed, list sorting!
                    return r2 - r1;
                }
            });
        } else if (sortingMode == 2) {
            // most important first, then alphabetically
            Collections.sort(m_edgeType, new Comparator<EdgeType>() {

                public int compare(EdgeType o1, EdgeType o2) {
                    try {
                    // get importance map for the type of the current project
                    CMType ptype = CMTypeFactory.getInstance().getById(m_project.getProjectType());
                    TreeMap<EdgeType, Integer> impTypeMap = ptype.getEtypeImpMap();

                    Integer importanceO1 = impTypeMap.get(o1);

                    importanceO1 = importanceO1 == null ? 0 : importanceO1;
                    Integer importanceO2 = impTypeMap.get(o2);
                    importanceO2 = importanceO2 == null ? 0 : importanceO2;

                    // method returns a negative integer, zero, or a positive
                    // integer as the first argument is less than, equal to, or
                    // greater than the second.
                    if (importanceO1.intValue() == importanceO2.intValue()) {
                        // alphabetically
                        return o1.compareTo(o2);
                    }

                    // intentionally reversed, list sorting!
                    return importanceO2 - importanceO1;
                    } catch(Exception e) {
                        ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
                    }
                    return 0;
                }
            });
        }

        return this.m_edgeType;
    }

    /**
     * Retrieve the edge types from the database, then add them to this map's
     * list of edge types.
     * @throws java.lang.Exception
     */
    public void loadEdgeTypes() throws Exception {
        m_edgeType.clear();
        m_edgeType.addAll(ConceptDBManager.loadProjectEdgeTypes(m_project));

        // add all edge types of the project's type
        CMType ptype = CMTypeFactory.getInstance().getById(m_project.getProjectType());
        TreeSet<EdgeType> etypes = ptype.getEdgeTypeSet();
        for (EdgeType type : etypes) {
            // not remembered as recently added
            addRelationType(type, false);
        }
    }

    @Override
    public void touchVertex(ConceptData data, long userID) {
        if (!m_alteredVertexList.contains(data)) {
            m_alteredVertexList.add(data);
        }
        data.setRowState(RowState.updated);

        // vertex was modified => modify project model
        this.setModified(true, GraphModelEvent.getInstance(userID, data, LeCoOntEventType.VertexUpdated));
    }

    public ArrayList<EdgeData> getAddedEdgeList() {
        return m_addedEdgeList;
    }

    public void setAddedEdgeList(ArrayList<EdgeData> addedEdgeList) {
        this.m_addedEdgeList = addedEdgeList;
    }

    public ArrayList<ConceptData> getAddedVertexList() {
        return m_addedVertexList;
    }

    public void setAddedVertexList(ArrayList<ConceptData> addedVertexList) {
        this.m_addedVertexList = addedVertexList;
    }

    public ArrayList<ConceptData> getAlteredVertexList() {
        return m_alteredVertexList;
    }

    public void setAlteredVertexList(ArrayList<ConceptData> alteredVertexList) {
        this.m_alteredVertexList = alteredVertexList;
    }

    public ArrayList<EdgeData> getRemovedEdgeList() {
        return m_removedEdgeList;
    }

    public void setRemovedEdgeList(ArrayList<EdgeData> removedEdgeList) {
        this.m_removedEdgeList = removedEdgeList;
    }

    public ArrayList<ConceptData> getRemovedVertexList() {
        return m_removedVertexList;
    }

    public void setRemovedVertexList(ArrayList<ConceptData> removedVertexList) {
        this.m_removedVertexList = removedVertexList;
    }

    public Stack<EdgeType> getRecentlyAdded() {
        return m_recentlyAdded;
    }

    /**
     * Clear the model, remove all change listeners and maps, empty all lists.
     */
    public void close() {
        this.m_addedVertexList.clear();
        this.m_removedVertexList.clear();
        this.m_alteredVertexList.clear();
        this.m_addedEdgeList.clear();
        this.m_removedEdgeList.clear();
        this.m_recentlyAdded.clear();
        this.m_edgeType.clear();

        // remove all change listeners from this model
        this.m_changeListeners.clear();

        // remove all state listeners from this model and inform them about
        // the close
        for (ConceptMapStateListener stl : this.m_stateListeners) {
            stl.modelClosed();
        }
        this.m_stateListeners.clear();

        // invalidate project
        this.m_project = null;
    }

    /**
     * Checks, whether this project is marked as dirty.
     * 
     * @return <code>true</code>, when the project is marked as dirty,
     *    <code>false</code> otherwise.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Mark this project as dirty or not.
     * 
     * @param dirty whether the project is dirty.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
