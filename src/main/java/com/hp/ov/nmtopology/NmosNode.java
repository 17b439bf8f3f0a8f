package com.hp.ov.nmtopology;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

//One per node in the DB.  Could be an object in a List or Set
public class NmosNode extends NmosEntity {

    /**
     * The interface, Vlan and capability maps start empty; only the private add methods below fill
     * them.
     */
    public NmosNode(long id, String name, NmosAddr addrObj, String description,
                    long nnmObjID, long timeStamp) {
        super(id, name, addrObj, description, timeStamp);

        myNNMObjectId = nnmObjID;

        myInterfaceMap = new HashMap();
        myVlanMap = new HashMap();
        myVlanNmosIdMap = new HashMap();
        myVlanIdMap = new HashMap();
        myCapabilities = new Vector();
    }

    /**
     * Narrowed from long to int, so large IDs wrap like NmosInterface.getNNMObjectID.
     */
    public int getNNMObjectId() {
        return (int) myNNMObjectId;
    }

    public boolean isATM() {
        // Capabilities are matched by string equality, so only the exact text "isATM" counts.
        return (myCapabilities.contains(new String("isATM")));
    }

    public Map getInterfaces() {
        return myInterfaceMap;
    }

    //Given the name (String) of an interface, return the
    //corresponding interface object
    public NmosInterface getInterface(String ifname) {
        NmosInterface ni = null;

        if (ifname != null) {
            ni = (NmosInterface) myInterfaceMap.get(ifname);
        }

        return ni;
    }

    //getVlans - returns array of Vlan IDs, not Vlan Obj ids
    public int[] getVlanIDs() {
        Collection idList = myVlanNmosIdMap.values();

        Iterator itr;
        int[] idArr;

        if (idList.size() == 0) {
            return new int[0];
        }

        idArr = new int[idList.size()];
        itr = idList.iterator();

        int index = 0;

        while (itr.hasNext()) {
            Integer id = (Integer) itr.next();
            idArr[index] = id.intValue();
            index++;
        }

        return idArr;
    }

    //returns a Set of Vlan Object IDs as Long objects
    public Set getVlanObjectIDs() {
        // Returns the live key set, so removing from it removes the Vlan from this node.
        return myVlanMap.keySet();
    }

    //getVlanIDSet
    //Vs. getVlanIDs, this provides the wholeness of VLANs contains by the node interface
    //referenced by "name".
    //Meaning: myVlanMap has many Vlan Objects in it that contain ifNames
    //This function pulls the entire set of VlanIds for any Vlan Objects
    //ie interface
    //which contain name
    //Returns a Set, which contains the Vlan IDs of the vlans attached to the interface

    public Set getVlanIDSet(String interfaceName) {
        Set vlanIDSet = new HashSet();

        //Retrieves the vlan obj IDs which this node knows about
        Set keySet = myVlanMap.keySet();
        Iterator itr = keySet.iterator();

        while (itr.hasNext()) {
            Long curKey = (Long) itr.next();
            List containedIFList = (List) myVlanMap.get(curKey);

            if (containedIFList.contains(interfaceName)) {
                // Vlans with an object ID but no recorded Vlan number are skipped.
                Integer vlanID = (Integer) myVlanNmosIdMap.get(curKey);

                if (vlanID != null) {
                    vlanIDSet.add(vlanID);
                }
            }
        }

        return vlanIDSet;
    }

    //getVlanInfo: get the Vlan info from the object id
    public NmosVlanInfo getVlanInfo(long vlanObjectID) {
        List ifNames = (List) myVlanMap.get(new Long(vlanObjectID));

        if (ifNames == null) {
            return null;
        }

        ListIterator lMyList = ifNames.listIterator();

        NmosVlanInfo myInfo = new NmosVlanInfo(this, vlanObjectID);

        while (lMyList.hasNext()) {
            String strInterfaceName = (String) lMyList.next();
            NmosInterface nIF = getInterface(strInterfaceName);

            if (nIF != null) {
                myInfo.addInterface(nIF);
            }
        }

        return myInfo;
    }

    /**
     * Two lookups: Vlan number to object ID through myVlanIdMap, then object ID to interfaces;
     * null if either step finds nothing.
     */
    public List getInterfacesForVlan(int vlanID) {
        List nmosIFList = null;

        Integer IVlanID = new Integer(vlanID);
        Long vlanObjID = (Long) myVlanIdMap.get(IVlanID);

        if (vlanObjID == null) {
            return nmosIFList;
        }

        NmosVlanInfo myInfo = getVlanInfo(vlanObjID.longValue());

        if (myInfo == null) {
            return nmosIFList;
        }

        nmosIFList = myInfo.getInterfaceList();

        return nmosIFList;
    }

    public String toString() {
        String stt = super.toString();

        stt = stt + "NNMObjId: " + myNNMObjectId + " \n";
        stt = stt + "isATM: " + isATM() + " \n";

        if (myInterfaceMap != null) {
            Collection ifColl = myInterfaceMap.values();
            Iterator inItr = ifColl.iterator();

            while (inItr.hasNext()) {
                NmosInterface nmosIF = (NmosInterface) inItr.next();
                stt = stt + nmosIF.toString();
            }
        }

        stt = stt + "Associated Vlan IDs: ";

        Collection vids = myVlanNmosIdMap.values();
        Iterator vitr;

        for (vitr = vids.iterator(); vitr.hasNext(); ) {
            Integer Vi = (Integer) vitr.next();
            stt = stt + Vi + " ";
        }

        stt = stt + " \n";

        return stt;
    }


    private long myNNMObjectId;

    //Not from the DB
    private Map myInterfaceMap; //ifName, iface
    private List myCapabilities; //name
    /**
     * These maps must stay in step: an object ID in myVlanMap needs a Vlan number in
     * myVlanNmosIdMap for the Vlan-ID lookups to find it.
     */
    private Map myVlanMap; //VlanObjectID, List of ifNames namely: interface names
    private Map myVlanNmosIdMap; //VlanObjectID, VlanID
    private Map myVlanIdMap; //Vlan ID, Object ID

    /**
     * Keyed by name, so a second interface with the same name replaces the first.
     */
    private void addInterface(NmosInterface iface) {
        myInterfaceMap.put(iface.getName(), iface);
    }

    private void addVlanData(long vlanObjectID, List ifNames) {
        myVlanMap.put(new Long(vlanObjectID), ifNames);
    }

    /**
     * Keeps both directions in step; reusing a Vlan number for another object ID repoints
     * myVlanIdMap but leaves the old entry in myVlanNmosIdMap.
     */
    private void addVlanID(long vlanObjectID, int vlanNmosID) {
        myVlanNmosIdMap.put(new Long(vlanObjectID), new Integer(vlanNmosID));
        myVlanIdMap.put(new Integer(vlanNmosID), new Long(vlanObjectID));
    }

    private void addCapability(String capability) {
        myCapabilities.add(capability);
    }


    private NmosNode() { } /* no default construction allowed! */
}
