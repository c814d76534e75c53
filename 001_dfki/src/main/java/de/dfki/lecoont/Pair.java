/*
 * Mutable holder for two values of independent types; either one can be replaced after
 * construction, and nothing checks for null.
 */
package de.dfki.lecoont;

public class Pair<Type1,Type2> {
    private Type1 member1;
    private Type2 member2;
    
    public Pair(Type1 __member1, Type2 __member2) {
    	member1 = __member1;
    	member2 = __member2;
    }    

    public Type1 getMember1() {
        return member1;
    }
    
    public void setMember1(Type1 val) {
        member1 = val;
    }

    public Type2 getMember2() {
        return member2;
    }

    public void setMember2(Type2 val) {
        member2 = val;
    }
    
}
