package de.dfki.lecoont.db;

/**
 * RELATION TYPES BETWEEN Concepts and Propositions. Just relation name along with IDs are specified !! 
 */
public enum C2PRelatype {
	Definition(0),
    General(1),
    InstancesOf(2);
	
	private int id;
	
    C2PRelatype(int id){
       this.id = id; 
    }
    
    public int getID(){
    	return id;
    }
    
    public static C2PRelatype byID(int id){
    	switch(id){
    	case 0: return Definition;
    	case 1: return General;
    	case 2: return InstancesOf;
    	default: return General;
    	}
    }
}
