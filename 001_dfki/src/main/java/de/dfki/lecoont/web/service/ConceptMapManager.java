/*
 * Keeps the concept maps that are open in memory in two maps keyed by map ID. One holds copies
 * that a single user has write-locked; the other holds shared copies that other users read while
 * that lock is held. getModel either returns the caller's locked copy, falls back to the shared
 * copy, or loads the map from the database and locks it for the caller. The update, add and close
 * methods move copies between the two maps. Where both maps' monitors are held at once,
 * lockedConceptMaps is always taken before sharedConceptMaps. A daemon timer calls run once a day
 * to force-close locked maps whose lock is older than cmLife.
 */
package de.dfki.lecoont.web.service;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.controller.DefaultConceptMapController;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.EdgeData;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.util.ErrorHandlerFactory;
import de.dfki.lecoont.web.model.LeCoOntWebConceptMapModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConceptMapManager extends TimerTask {

    /**
     * Created by the first getInstance call, which also starts the expiry timer.
     */
    private static ConceptMapManager                      instance = null;
   
    /** map that holds the currently open projects with SHARED access*/
    private HashMap<Integer, ConceptMapModel>           sharedConceptMaps;
    /** map that holds the currently open projects */
    private HashMap<Integer, ConceptMapModel>           lockedConceptMaps;    
    
    /** default life time of a project: One days */
    private long                                        cmLife = 1 * 24 * 60 * 60 * 1000; // 24h       
    
    /**
     * The field initializers run before this body, so cmLife is already set when the timer is
     * scheduled. The timer thread is a daemon, so it does not keep the JVM alive.
     */
    private ConceptMapManager() {
        sharedConceptMaps = new HashMap<Integer, ConceptMapModel>();
        lockedConceptMaps = new HashMap<Integer, ConceptMapModel>();
        
        Timer timer = new Timer("ConceptMapManager", true);
        timer.schedule(this, cmLife, cmLife);
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two managers, and so cannot start
     * two timers.
     */
    public static synchronized ConceptMapManager getInstance(){
        if (instance == null){
            instance = new ConceptMapManager();
        }
        return instance;
    }

    
    /**
     * Clears old projects.
     */
    @Override
    public void run() {     
        clearOldConceptMaps();
    }

    /**
     * Because the check runs only once per cmLife, a map locked just after a run is about 23h59m
     * old at the next run and survives it; it is closed at the run after, so a lock can last up to
     * nearly 48h. A map whose lock time is null never expires. Each failure is logged on its own,
     * so one bad map does not stop the rest from being checked.
     */
    private void clearOldConceptMaps() {
        // the age of a map is the time since it was locked
        Date now = new Date();
        synchronized (lockedConceptMaps) {
            // Iterates over a copy of the keys, because closeConceptMapForced removes entries from
            // the map being scanned.
            for (int cmID : new ArrayList<Integer>(lockedConceptMaps.keySet())) {
                Date lockedAt = lockedConceptMaps.get(cmID).getProject().getWriteLockedAt();
                if (lockedAt != null && now.getTime() - lockedAt.getTime() >= cmLife) {
                    try {
                        closeConceptMapForced(cmID);
                    } catch (Exception e) {
                        ErrorHandlerFactory.getErrorHandler().error_log(e);
                    }
                }
            }
        }
    }

    /**
     * Returns the map with the given ID for this session, or null if the database has no such map.
     * If the caller already holds the write lock, they get their locked copy. If another user
     * holds it, the caller gets the shared copy, which is built if absent. Otherwise the map is
     * loaded, locked for the caller, stored and published to DataCenter. Holding lockedConceptMaps
     * across the whole method keeps two users from locking the same unlocked map at once.
     */
    public ConceptMapModel getModel(UserSession us, int cmID) throws Exception {
            System.out.println("Session ID " + us.getSessionID());
        synchronized (lockedConceptMaps) {
            ConceptMap op = null;          
         
            printConceptMapLists("getModel");
        
            ConceptMapModel model = lockedConceptMaps.get(cmID);            
                        
            if (model != null) {
                op = model.getProject();
                if (op != null && us.getUser().equals(op.getWriteLockedBy()))
                    return model;
                else
                    return getSharedModel(op, true);
            }

            // Reached only when no one holds a lock on this ID in memory.
            op = ConceptDBManager.loadProjectMetadata(cmID);

            if (op != null) {
                    model = new LeCoOntWebConceptMapModel(op);
                    DefaultConceptMapController controller = new DefaultConceptMapController(model, us.getUser());
                    // The lock owner and time are set before the graph is loaded, so the
                    // controller works on a project already marked as locked by this user.
                    model.getProject().setWriteLockedBy(us.getUser());
                    model.getProject().setWriteLockedAt(new Date());
                    controller.loadProjectGraph();
                    model.setReadOnly(false);
                if(model.isReadOnly())
                    throw new LeCoOntException("ERR-0008", " CM:" + cmID + " LiCartaUser:" + us.getUser().getLogin());
                lockedConceptMaps.put(cmID, model);
                printConceptMapLists("getModel");
                DataCenter.setProjectData(op);
                return model;
            } else {
                return null;
            }
        }
    }   
    
    /**
     * Looks up the shared copy by the project's ID, narrowed to int to match the map keys. When
     * createNew is true, a missing copy is built and its graph loaded from the database inside the
     * lock, so concurrent callers get the same instance. With createNew false, this returns null
     * when there is no shared copy.
     */
    public ConceptMapModel getSharedModel(ConceptMap op, boolean createNew) throws Exception{
        ConceptMapModel model;
        synchronized (sharedConceptMaps) {
        model = sharedConceptMaps.get((int)op.getId());
        if(model == null && createNew){
            model = new LeCoOntWebConceptMapModel(op);
            ConceptDBManager.loadProjectGraph(model);
            sharedConceptMaps.put((int)op.getId(), model);
        }
        }
        printConceptMapLists("getSharedModel");
        return model;
    }
    
    /**
     * Returns the shared copy only when it exists and has a project; it never creates one, unlike
     * the other overload.
     */
    public ConceptMapModel getSharedModel(int cmID) throws Exception {

        synchronized (sharedConceptMaps) {
            ConceptMap op = null;          

            ConceptMapModel model = sharedConceptMaps.get(cmID);           

            if (model != null) {
                op = model.getProject();
                if (op != null) {
                    return model;                    
                } else {
                    return null;
                }
            } else
                return null;
            
        }     
        
    }     
      
    /**
     * Republishes the locked copy's current state as the shared copy, so readers see the lock
     * holder's edits. It does this only when a shared copy already exists and the session user is
     * the one holding the lock on lockedModel; otherwise it returns false and changes nothing. The
     * old shared model is closed first and then replaced by a fresh model.
     */
    public boolean updateSharedListModel(UserSession us, LeCoOntWebConceptMapModel lockedModel) throws Exception{
        boolean result = false;
        LeCoOntWebConceptMapModel sharedmodel = (LeCoOntWebConceptMapModel) this.getSharedModel(lockedModel.getProject(), false);
        if(sharedmodel != null && sharedmodel instanceof LeCoOntWebConceptMapModel
                && us.getUser().equals(lockedModel.getProject().getWriteLockedBy())){
            this.closeSharedConceptMap((int) sharedmodel.getProject().getId());
            printConceptMapLists("updateSharedListModel");
            LeCoOntWebConceptMapModel newModel = new LeCoOntWebConceptMapModel(lockedModel.getProject());

            // Copies the vertex and edge collections into new lists, so later adds and removes on
            // the locked copy's collections do not change the shared one. The ConceptData and
            // EdgeData objects themselves are the same references.
            ConceptData[] vertex =  lockedModel.getVertices().toArray(new ConceptData[lockedModel.getVertices().size()]);
            newModel.setVertices(new ArrayList<ConceptData>(Arrays.asList( vertex )));

            EdgeData[] edges = (EdgeData[]) lockedModel.getEdges().toArray(new EdgeData[lockedModel.getEdges().size()]);                    
            newModel.setEdges( new ArrayList<EdgeData>(Arrays.asList( edges)));

            newModel.setAddedEdgeList(lockedModel.getAddedEdgeList());
            newModel.setAddedVertexList(lockedModel.getAddedVertexList());
            newModel.setAlteredVertexList(lockedModel.getAlteredVertexList());
            newModel.setRemovedEdgeList(lockedModel.getRemovedEdgeList());
            newModel.setRemovedVertexList(lockedModel.getRemovedVertexList());

            newModel.setLayouts(lockedModel.getLayouts());

            newModel.loadEdgeTypes();                    
            synchronized (sharedConceptMaps) {
                sharedConceptMaps.put((int)lockedModel.getProject().getId(), newModel);
            }
            printConceptMapLists("updateSharedListModel");
            result = true;
        }        
        return result;
    }
    /**
     * Promotes a shared copy to a locked copy owned by the session user, for the case where a
     * reader wants to start editing. It returns false when a locked copy for that ID already
     * exists. On success it also stamps every shared copy of that ID with the new owner and time,
     * so readers can see who holds the lock.
     */
    public boolean addModelToLockedConceptMaps(UserSession us, ConceptMapModel sharedModel) throws Exception{
     
        boolean result = false;
        synchronized (lockedConceptMaps) {
            ConceptMap op = null;          
         
                        
            ConceptMapModel lockedModel = lockedConceptMaps.get((int) sharedModel.getProject().getId());           
                        
            if (lockedModel == null) {
                op = sharedModel.getProject();
                if (op == null) {
                    throw new LeCoOntException("Concept Map is already locked");
                } else {                    
                    // The locked copy is built on a clone of the project, so setting the lock
                    // owner and time below goes to the clone's fields.
                    LeCoOntWebConceptMapModel newModel = new LeCoOntWebConceptMapModel((ConceptMap) op.clone());
                    
                    ConceptData[] vertex =  (ConceptData[]) sharedModel.getVertices().toArray(new ConceptData[sharedModel.getVertices().size()]);
                    newModel.setVertices(new ArrayList<ConceptData>(Arrays.asList( vertex )));

                    EdgeData[] edges = (EdgeData[]) sharedModel.getEdges().toArray(new EdgeData[sharedModel.getEdges().size()]);                    
                    newModel.setEdges( new ArrayList<EdgeData>(Arrays.asList( edges)));
                    
                    newModel.setAddedEdgeList(sharedModel.getAddedEdgeList());
                    newModel.setAddedVertexList(sharedModel.getAddedVertexList());
                    newModel.setAlteredVertexList(sharedModel.getAlteredVertexList());
                    newModel.setRemovedEdgeList(sharedModel.getRemovedEdgeList());
                    newModel.setRemovedVertexList(sharedModel.getRemovedVertexList());
                    
                    newModel.setLayouts(sharedModel.getLayouts());
                    
                    newModel.loadEdgeTypes();
                    newModel.getProject().setWriteLockedAt(new Date());
                    newModel.getProject().setWriteLockedBy(us.getUser());
                    newModel.setReadOnly(false);
                    lockedConceptMaps.put((int)sharedModel.getProject().getId(), newModel);  
                    // Takes the sharedConceptMaps monitor while lockedConceptMaps is still held,
                    // the same order that getModel uses.
                    updateSharedCMsWriteLocks(us, (int)sharedModel.getProject().getId());
                    result = true;
                }
                
            } 
        }
        printConceptMapLists("addModelToLockedConceptMaps");
        return result;
    }

    
    /**
     * Scans every shared entry and compares project IDs instead of using a direct key lookup; for
     * example, with cmID 7 only entries whose project ID is 7 get the new lock time and the
     * session user as lock owner.
     */
    public void updateSharedCMsWriteLocks(UserSession us, int cmID){
        synchronized(sharedConceptMaps){
            for(int key : sharedConceptMaps.keySet()){
                if((int) sharedConceptMaps.get(key).getProject().getId() == cmID){
                    sharedConceptMaps.get(key).getProject().setWriteLockedAt(new Date());
                    sharedConceptMaps.get(key).getProject().setWriteLockedBy(us.getUser());                    
                }
            }
        }    
    }
    /**
     * Returns the live map, not a copy; callers that iterate it should synchronize on it as the
     * methods here do.
     */
    public HashMap<Integer, ConceptMapModel> getSharedConceptMaps() {
        return sharedConceptMaps;
    }

    /**
     * Also returns the live map; changes made through it bypass the lock checks in this class.
     */
    public HashMap<Integer, ConceptMapModel> getLockedConceptMaps() {
        return lockedConceptMaps;
    }
    
    /**
     * Collects every open model whose vertices include the given URI: shared copies first, then
     * locked ones. A map open in both forms therefore appears twice. Only
     * LeCoOntWebConceptMapModel instances are matched, via getVertex.
     */
    public ArrayList<ConceptMapModel> findInModel(UserSession us, String uri) throws Exception{
        ArrayList<ConceptMapModel> ret = new ArrayList<ConceptMapModel>();
        //find in shared first
        synchronized (sharedConceptMaps) {
        for(int key : sharedConceptMaps.keySet()){
            ConceptMapModel model = sharedConceptMaps.get(key);
            Set<ConceptData> temp = model.getVertices();
            ConceptData data = new ConceptData(); data.setUri( uri);
            temp.contains(data);
            if(model instanceof LeCoOntWebConceptMapModel){
                ConceptData tempData = ((LeCoOntWebConceptMapModel) model).getVertex(uri);
                if(tempData != null){
                    ret.add(model);                
                }
            }            
        }
        }
        
        //then find in locked models
        ret.addAll(this.findInLockedConceptModels(us, uri));        
        return ret;
    }
    
    /**
     * Same search as the shared part of findInModel, but only over the locked copies.
     */
    public ArrayList<ConceptMapModel> findInLockedConceptModels(UserSession us, String uri) throws Exception{
        ArrayList<ConceptMapModel> ret = new ArrayList<ConceptMapModel>();
        synchronized (lockedConceptMaps) {
        for(int key : lockedConceptMaps.keySet()){
            ConceptMapModel model = lockedConceptMaps.get(key);
            Set<ConceptData> temp = model.getVertices();
            ConceptData data = new ConceptData(); data.setUri( uri);
            temp.contains(data);
            if(model instanceof LeCoOntWebConceptMapModel){
                ConceptData tempData = ((LeCoOntWebConceptMapModel) model).getVertex(uri);
                if(tempData != null){
                    ret.add(model);                
                }
            }            
        }
        }
        return ret;
    }
    /**
     * Closes and drops a locked copy only if the given user holds its write lock. It returns false
     * when the ID is not open, the model has no project, or another user holds the lock.
     */
    public boolean closeConceptMap(LiCartaUser user, int cmID) throws Exception {
        synchronized (lockedConceptMaps) {
            ConceptMapModel model = lockedConceptMaps.get(cmID);        
            if (model != null) {
                ConceptMap op = model.getProject();
                if (op != null) {
                    if(user.equals(op.getWriteLockedBy())){
                        model.close();
                        lockedConceptMaps.remove(cmID);
                        printConceptMapLists("closeConceptMap");
                        return true;
                    }else{
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * Closes a locked copy with no check of who holds the lock. The timer cleanup and closeAll
     * call it while already holding lockedConceptMaps, so the inner synchronized block simply
     * re-enters that monitor. An unknown ID is ignored.
     */
    private void closeConceptMapForced(int cmID) throws Exception {
            ConceptMapModel model = lockedConceptMaps.get(cmID);        
            if (model != null) {                    
                model.close();
                synchronized (lockedConceptMaps) {
                    lockedConceptMaps.remove(cmID);
                }
            }
    }      

    /**
     * Closes and drops a shared copy with no ownership check; it returns false if the ID has no
     * shared copy or the copy has no project.
     */
    public boolean closeSharedConceptMap(int cmID) throws Exception {
        synchronized (sharedConceptMaps) {
            ConceptMapModel model = sharedConceptMaps.get(cmID);        
            if (model != null) {
                ConceptMap op = model.getProject();
                if (op != null) {
                    model.close();
                    sharedConceptMaps.remove(cmID);
                    printConceptMapLists("closeSharedConceptMap");
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }            
    }

    /**
     * Force-closes every locked copy, whoever holds its lock, and logs each failure so the rest
     * are still closed. Shared copies are left in place.
     */
    public void closeAll() {
        synchronized (lockedConceptMaps) {
            // iterate over a copy, closing removes the entries from the map
            Iterator<Integer> iOp = new ArrayList<Integer>(lockedConceptMaps.keySet()).iterator();
            while (iOp.hasNext()) {
                int cmID = iOp.next();
                try {
                    closeConceptMapForced(cmID);
                } catch (Exception e) {
                    ErrorHandlerFactory.getErrorHandler().error_log(e);
                }
            }
        }
    }
    
    /**
     * Writes both maps to standard output as a debug trace, one line per model, labelled with the
     * calling method's name. The two monitors are taken one after the other, never nested.
     */
    private void printConceptMapLists(String funcName){
        System.out.println(funcName + " --");
        System.out.println("Shared ConceptMaps :");        
        if(sharedConceptMaps.size() <= 0) 
            System.out.println("Empty list");
        synchronized(sharedConceptMaps){
            for(int key : sharedConceptMaps.keySet()){
                ConceptMapModel model = this.sharedConceptMaps.get(key);
                System.out.println("cmID = " + model.getProject().getId() + 
                    " title = " + model.getProject().getProjectTitle() + 
                    " read only = " + model.isReadOnly() +
                    " edges = " + model.getEdges().size() +
                    " vertex = " + model.getVertices().size() +
                    " Locked by = " + (model.getProject().getWriteLockedBy() == null ? null : model.getProject().getWriteLockedBy().getLogin()));                   

            }
        }
        System.out.println("Locked ConceptMaps :");
        if(lockedConceptMaps.size() <= 0) 
            System.out.println("Empty list");
        synchronized(lockedConceptMaps){
           for(int key : lockedConceptMaps.keySet()){
                ConceptMapModel model = this.lockedConceptMaps.get(key);
                System.out.println("cmID = " + model.getProject().getId() + 
                    " title = " + model.getProject().getProjectTitle() + 
                    " read only = " + model.isReadOnly() +
                    " edges = " + model.getEdges().size() +
                    " vertex = " + model.getVertices().size() +
                    " Locked by = " + (model.getProject().getWriteLockedBy() == null ? null : model.getProject().getWriteLockedBy().getLogin()));                   

            }
        }
    }

    
}
