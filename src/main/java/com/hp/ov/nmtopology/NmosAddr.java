/*
 * Holds one IP address and one physical address as strings. The constructors turn null into an
 * empty string, so the getters never return null and the has-methods test for non-empty text.
 */
package com.hp.ov.nmtopology;

//This is a utility class, one per Address
public class NmosAddr {

    public NmosAddr(String ipAddr, String physAddr) {

        if (ipAddr == null) {
            myIPAddr = new String();
        }

        else {
            myIPAddr = ipAddr;
        }

        if (physAddr == null) {
            myPhysAddr = new String();
        }

        else {
            myPhysAddr = physAddr;
        }
    }

    public NmosAddr() {
        myIPAddr = new String();
        myPhysAddr = new String();
    }

    public String getIPAddr() {
        return myIPAddr;
    }

    public String getPhysAddr() {
        return myPhysAddr;
    }

    /**
     * An empty string means the address is absent; a null field cannot occur here.
     */
    public boolean hasIPAddr() {
        if (myIPAddr.length() == 0) {
            return false;
        }

        else {
            return true;
        }
    }

    public boolean hasPhysAddr() {
        if (myPhysAddr.length() == 0) {
            return false;
        }

        else {
            return true;
        }
    }

    private String myIPAddr;
    private String myPhysAddr;
}
