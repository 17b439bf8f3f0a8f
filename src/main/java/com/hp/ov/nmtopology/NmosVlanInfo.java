/*
 * Records one node's membership in one VLAN: the node, the VLAN id, and the node's interfaces on
 * that VLAN, which are appended through addInterface and rendered by toString.
 */
package com.hp.ov.nmtopology;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Vlan specific information for a node.
 * 
 */
public class NmosVlanInfo
{
    private long myVlanId;
    private NmosNode myNode;
    private List myInterfaceList;
 
    private NmosVlanInfo()
    {
 
    }
 
    /**
     * The node must be non-null, because toString reads its name.
     */
    public NmosVlanInfo(NmosNode node, long vlanId)
    {
        this.myVlanId = vlanId;
        this.myNode = node;
        this.myInterfaceList = new Vector();
    }
 
    public NmosNode getNode()
    {
        return this.myNode;
    }

    public List getInterfaceList()
    {
        return this.myInterfaceList;
    }

    /**
     * Appends without checking for duplicates, so the same interface added twice is listed twice.
     */
    public boolean addInterface(NmosInterface iface)
    {
        //TODO put this in a thread safe method
        return this.myInterfaceList.add(iface);
    }
 
	
	/**
	 *  For informative purposes.
	 */
    public String toString()
    {
        
    	String str;
 
        str = "VlanID: " + this.myVlanId + "\n";
        str += " NodeName: " + this.myNode.getName() + "\n";
 
        // With interfaces named eth0 and eth1, this line and the loop produce "  Interfaces(2):
        // eth0 eth1".
        str += "  Interfaces(" + myInterfaceList.size() + "):";
        ListIterator lIt = this.myInterfaceList.listIterator();
        while (lIt.hasNext())
        {
            NmosInterface nIface = (NmosInterface) lIt.next();
            str += " " + nIface.getName();
        }
 
        str += "\n";
        return str;
    }
}
