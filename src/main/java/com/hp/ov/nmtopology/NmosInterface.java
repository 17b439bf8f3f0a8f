/*
 * Adds an interface's place on its device to the entity: parent ID, port, card location, auxiliary
 * port, an NNM object ID and ATM VPI/VCI values. It also keeps a list of connection records that
 * grows after construction. The validity checks treat zero as unset: the auxiliary port alone,
 * card and port together, and VPI and VCI together. toString appends each attached connection
 * record after the interface fields.
 */
package com.hp.ov.nmtopology;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

//One per Interface
public class NmosInterface extends NmosEntity {

    /**
     * ATM values start cleared and change only through the private setATMInfo, which the native
     * library calls.
     */
    public NmosInterface(long id, long parentID, String name, NmosAddr addrObj, String descr,
                         int portNum, int auxPortNum, int cardLoc,
                         long nnmObjID, long timeStamp) {
        super(id, name, addrObj, descr, timeStamp);

        myAuxPortNum = auxPortNum;
        myParentID = parentID;

        myPortNum = portNum;
        myCardLoc = cardLoc;
        // Starts empty. addConnData appends to this list and getConnectionData returns this same
        // list, so changes made through either are seen by both.
        myConnDataList = new Vector<NmosConnData>();

        myNNMObjectID = nnmObjID;

        myVPI = 0;
        myVCI = 0;
        myATMFlag = false;
    }

    public long getParentID() {
        return myParentID;
    }

    public boolean isValidDot1dPortNumber() {
        // Only a nonzero auxiliary port counts: 0 gives false and 7 gives true.
        if (myAuxPortNum == 0) {
            return false;
        }

        else {
            return true;
        }
    }

    public int getAuxPortNumber() {
        return myAuxPortNum;
    }

    public boolean isValidBoardAndPort() {
        // Fails only when both are zero; card 0 with port 3 is still valid.
        if ((myCardLoc == 0) && (myPortNum == 0)) {
            return false;
        }

        else {
            return true;
        }
    }

    public int getPortNumber() {
        return myPortNum;
    }

    public int getCardLocation() {
        return myCardLoc;
    }

    public List getConnectionData() {
        return myConnDataList;
    }

    public int getNNMObjectID() {
        // Narrows the long to int, so an ID beyond int range loses its high bits.
        return (int) myNNMObjectID;
    }

    public boolean isValidATMInterface() {
        if (isATMEnabled() == false) {
            return false;
        }

        // Even with the ATM flag set, VPI 0 with VCI 0 is invalid; VPI 0 with VCI 32 passes.
        if ((myVCI == 0) && (myVPI == 0)) {
            return false;
        }

        return true;
    }

    public int getVPI() {
        return myVPI;
    }

    public int getVCI() {
        return myVCI;
    }

    public String toString() {
        String stt = super.toString();

        stt = stt + "ParentID: " + myParentID + " \n";
        stt = stt + "myPortNum: " + myPortNum + " \n";
        stt = stt + "myCardLoc: " + myCardLoc + " \n";
        stt = stt + "myAuxPortNum: " + myAuxPortNum + " \n";
        stt = stt + "myNNMObjId: " + myNNMObjectID + " \n";
        stt = stt + "myVPI: " + myVPI + " \n";
        stt = stt + "myVCI: " + myVCI + " \n";
        stt = stt + "isATMEnabled: " + myATMFlag + " \n";
        stt = stt + "isValidATMInterface: " + isValidATMInterface() + " \n";

        //Print each ConnData which was added by method addConnData
        if (myConnDataList != null) {
            ListIterator listItr = myConnDataList.listIterator();

            while (listItr.hasNext()) {
                NmosConnData connData = (NmosConnData) listItr.next();
                stt = stt + connData.toString();
            }
        }

        return stt;
    }

    //ConnData list: Not from the DB! - This is a utility type
    public boolean addConnData(NmosConnData connData) {
        // The Vector accepts duplicates and null and keeps insertion order, which toString
        // follows.
        return myConnDataList.add(connData);
    }

    private long myParentID;
    private int myAuxPortNum;
    private int myPortNum;
    private int myCardLoc;
    private int myVPI;
    private int myVCI;
    private boolean myATMFlag;
    private List myConnDataList;
    private long myNNMObjectID;

    private boolean isATMEnabled() {
        return myATMFlag;
    }

    private void setATMInfo(int vpi, int vci, boolean val) {
        myVPI = vpi;
        myVCI = vci;
        myATMFlag = val;
    }

    private NmosInterface() { } /* no default construction allowed! */
}
