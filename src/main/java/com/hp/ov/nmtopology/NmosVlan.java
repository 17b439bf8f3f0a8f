package com.hp.ov.nmtopology;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class is an Nmos object corresponding to a Vlan.
 * 
 */
public class NmosVlan extends NmosEntity implements Comparable
{
    private int myVlanId;
 
    private List myVlanNodeList;//List of NmosNodes
    private List myVlanInfoList;//List of NmosVlanInfo

    private NmosVlan()
    {
    }
    
    /**
     * Constructor for the NmosVlan class
     * 
     */
    public NmosVlan(long id, String vlanName, String comment, int vid, long creation)
    {
    	super(id, vlanName, new NmosAddr(), comment, creation);
        this.myVlanId = vid;
        this.myVlanNodeList = new Vector();
        this.myVlanInfoList = new Vector();
    }
    
	/**
	 * Implementation of Comparable Interface Method
	 * 
	 * Orders by the Vlan ID
	 * 
	 */
	public int compareTo(Object otherObject)
	{
        NmosVlan otherVlan = (NmosVlan)otherObject;
		// Subtraction is used for ordering; it stays correct only while the difference of two VLAN
		// IDs fits in an int.
		return (this.getVlanID() - otherVlan.getVlanID());
	}
	 
    public int getVlanID()
    {
        return myVlanId;
    }
 
    public List getVlanNodeList()
    {
        return this.myVlanNodeList;
    }
 
    /**
     * Gets the Vlan information of all nodes in this Vlan.
     */
    public List getVlanInfoList()
    {
        // Fill the vlan info list if it is not populated yet
        if (this.myVlanInfoList.isEmpty())
        {
            // Built lazily once from the node list; after that, nodes added to the node list are
            // not reflected, because the list is only filled while empty.
            ListIterator lIt = this.myVlanNodeList.listIterator();
            while (lIt.hasNext())
            {
                NmosNode mNode = (NmosNode) lIt.next();
                // Looked up by this entity's myID, not by the VLAN number in myVlanId.
                NmosVlanInfo vlanInfo = mNode.getVlanInfo(this.myID);
                // Nodes without information for this VLAN are skipped, so the info list can be
                // shorter than the node list.
                if(vlanInfo != null)
                {
                    this.myVlanInfoList.add(vlanInfo);
                }
            }
        }
        return this.myVlanInfoList;
    }
 
    /**
     * Get the vlan information on the for the node with given id.
     * 
     * @param nnmObjectId
     *            nnmObjectId for which vlan is requested
     * @return NmosVlanInfo for the given nnmObjectId if there is vlan
     *         information
     */
    public NmosVlanInfo getVlanInfo(long nnmObjectId)
    {
        NmosVlanInfo vinfo = null;
 
        // Calling this can populate the info list as a side effect.
        List vlanInfoList = getVlanInfoList();
        if (vlanInfoList.isEmpty())
        {
            return vinfo;
        }
 
        ListIterator lIt = vlanInfoList.listIterator();
        while (lIt.hasNext())
        {
            NmosVlanInfo vInfo = (NmosVlanInfo) lIt.next();
            NmosNode node = vInfo.getNode();
            // The first matching entry wins; duplicates for the same object ID after it are not
            // returned.
            if (node.getNNMObjectId() == nnmObjectId)
            {
                vinfo = vInfo;
                break;
            }
        }
        return vinfo;
    }
 
    public String toString()
    {
        String val = super.toString();
 
        val += "VlanID: " + this.myVlanId + " \n";
 
        // toString also triggers the lazy population of the info list.
        ListIterator lIt = getVlanInfoList().listIterator();
        while (lIt.hasNext())
        {
            NmosVlanInfo vInfo = (NmosVlanInfo) lIt.next();
            val += vInfo.toString();
        }
        return val;
    }
    
    //TODO
    //May need to be private
    public boolean addVlanInfo(NmosVlanInfo vinfo)
    {
        //TODO put this in a thread safe method
        return this.myVlanInfoList.add(vinfo);
    }
    
    private boolean addNode(NmosNode node)
    {
        //TODO put this in a thread safe method
        return this.myVlanNodeList.add(node);
    }
 
}
