/*
 * Base for node and interface records. The constructor sets an ID, name, address pair, description
 * and timestamp, and address queries are delegated to the NmosAddr. Entities are ordered by name,
 * not by ID.
 */
package com.hp.ov.nmtopology;

//Parent class for Node and Interface
public class NmosEntity implements Comparable {
    public NmosEntity(long id, String name, NmosAddr addrObj, String descr, long timeStamp) {
        myID = id;
        myName = name;
        myAddr = addrObj;
        myDescr = descr;
        myTimeStamp = timeStamp;
    }

    /**
     * The argument is cast, so comparing with a non-entity throws ClassCastException. A null name
     * on this side throws NullPointerException.
     */
    public int compareTo(Object obj) {
        NmosEntity otherEntity = (NmosEntity) obj;
        return getName().compareTo(otherEntity.getName());
    }

    public long getID() {
        return myID;
    }

    public String getName() {
        return myName;
    }

    /**
     * These four delegates dereference myAddr without a check, so the constructor must receive a
     * non-null address object.
     */
    public String getIPAddr() {
        return myAddr.getIPAddr();
    }

    public String getPhysAddr() {
        return myAddr.getPhysAddr();
    }

    public boolean hasIPAddr() {
        return myAddr.hasIPAddr();
    }

    public boolean hasPhysAddr() {
        return myAddr.hasPhysAddr();
    }

    public String getDescr() {
        return myDescr;
    }

    public long getTimeStamp() {
        return myTimeStamp;
    }

    public String toString() {
        String stt = new String();

        stt = stt + "ID: " + myID + "\n";
        stt = stt + "Name: " + myName + "\n";

        // Address lines appear only when non-empty, so an entity without an IP address prints no
        // IP line at all.
        if (hasIPAddr() == true) {
            stt = stt + "IP Address: " + getIPAddr() + "\n";
        }

        if (hasPhysAddr() == true) {
            stt = stt + "Physical Address: " + getPhysAddr() + "\n";
        }

        stt = stt + "Descr: " + myDescr + "\n";
        stt = stt + "TimeStamp: " + myTimeStamp + "\n";

        return stt;
    }

    protected long myID;
    protected String myName;
    protected NmosAddr myAddr;
    protected String myDescr;
    protected long myTimeStamp;

    protected NmosEntity() { } /* no default construction allowed! */
}
