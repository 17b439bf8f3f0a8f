package com.hp.ov.nmtopology;

import java.util.Iterator;
import java.util.Set;

//This could be an element in a List or Set, one per Connection
// Not from the DB, this is a utility type
public class NmosConnection {

    //Add two Node Objects and one ConnData
    //One Connection exists over two Interfaces
    //The name ID in the two interfaces are both in ConnData
    //and uniquely describe the interfaces of this connection
    public NmosConnection(NmosNode srcNmosNode, NmosNode destNmosNode, NmosConnData connData) {
        mySrcNode = srcNmosNode;
        myDestNode = destNmosNode;
        myConnData = connData;
        // -1 marks the Vlan as not yet computed; getVlanID replaces it with 0 or a real ID and
        // caches the result.
        myVlanID = -1; //not set yet
    }

    public NmosNode getSrcNode() {
        return mySrcNode;
    }

    public NmosNode getDestNode() {
        return myDestNode;
    }

    //Retrieves Interface object from the Src node based upon the
    //myConnData.getSrcInterfaceName
    public NmosInterface getSrcInterface() {
        NmosInterface nmosInterface;

        // Look up the interface which we filled in during the Create
        if ((mySrcNode != null) && (myConnData != null)) {
            nmosInterface = mySrcNode.getInterface(myConnData.getSrcInterfaceName());
        }

        else {
            nmosInterface = null;
        }

        return nmosInterface;
    }

    //Retrieves Interface object from the dest node based upon the
    //myConnData.getDestInterfaceName
    public NmosInterface getDestInterface() {
        NmosInterface nmosInterface;

        // Look up the interface which we filled in during the Create
        if ((myDestNode != null) && (myConnData != null)) {
            nmosInterface = myDestNode.getInterface(myConnData.getDestInterfaceName());
        }

        else {
            nmosInterface = null;
        }

        return nmosInterface;
    }

    //returns the Vlan ID associated with this Connection if it exists, 0 if not
    public int getVlanID() {
        //This value is pre-set by the Constructor, so it must be -1.
        //Otherwise, getVlanID has already been called
        if (myVlanID != -1) {
            return myVlanID;
        }

        // Set to 0 before any early return so a failed lookup is cached as no Vlan instead of
        // being retried.
        myVlanID = 0;

        // a connection missing an end or its data has no Vlan
        if ((mySrcNode == null) || (myDestNode == null) || (myConnData == null)) {
            return myVlanID;
        }

        Set srcNodeVlansIDs = mySrcNode.getVlanIDSet(myConnData.getSrcInterfaceName());
        Set destNodeVlansIDs = myDestNode.getVlanIDSet(myConnData.getDestInterfaceName());

        if ((srcNodeVlansIDs == null) || (destNodeVlansIDs == null)) {
            return myVlanID;
        }

        // Returns the first ID found in both sets; with several shared Vlans the choice depends on
        // HashSet iteration order, e.g. source {10, 20} and destination {20, 10} may yield either.
        Iterator objItr = srcNodeVlansIDs.iterator();

        while (objItr.hasNext()) {
            Integer objVlanID = (Integer) objItr.next();

            if (destNodeVlansIDs.contains(objVlanID) == true) {
                //Means: we found the VlanID in both srcNode and destNode
                myVlanID = objVlanID.intValue();
                return myVlanID;
            }
        }

        return myVlanID;
    }

    public String toString() {
        String stt = new String();

        if (mySrcNode != null) {
            stt = stt + "SrcNode: " + mySrcNode.getName();

            if (getSrcInterface() != null) {
                stt = stt + " -  Interface: " + getSrcInterface().getName() + " \n";
            }

            else {
                stt = stt + " -  Interface: null \n";
            }
        }

        else {
            stt = stt + "SrcNode: null \n";
            stt = stt + " -  Interface: null \n";
        }

        if (myDestNode != null) {
            stt = stt + "DestNode: " + myDestNode.getName();

            if (getDestInterface() != null) {
                stt = stt + " -  Interface: " + getDestInterface().getName() + " \n";
            }

            else {
                stt = stt + " -  Interface: null \n";
            }
        }

        else {
            stt = stt + "DestNode: null \n";
            stt = stt + " -  Interface: null \n";
        }

        if (myConnData != null) {
            stt = stt + myConnData.toString();
        }

        else {
            stt = stt + "ConnData: null \n";
        }

        // toString triggers the Vlan computation, so printing a connection also fixes its cached
        // Vlan ID.
        if (myVlanID == -1) {
            // Find out the vlan ID if inquired
            getVlanID();
        }

        if (myVlanID != 0) {
            stt = stt + "Connection Vlan ID: " + myVlanID;
        }

        else {
            stt = stt + "Connection Vlan ID: NONE ";
        }

        return stt;
    }

    private NmosNode mySrcNode;
    private NmosNode myDestNode;
    private NmosConnData myConnData;
    private int myVlanID;


    private NmosConnection() { } /* no default construction allowed! */
}
