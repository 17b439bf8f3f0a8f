package com.hp.ov.nmtopology;

/**
 *  This class bundles returned status information from the API to describe what happened.
 *   A status message can be associated with any value that fits in an int
 */
public class NmosTopoStatus
{
	// A list of default status values
	public static final int NMOS_API_SUCCESS = 0x0000;                // DEFAULT
	/**
	 * Values run from 0x0001 to 0x000a; callers compare getStatus() against these, so existing
	 * values should not be renumbered.
	 */
	public static final int NMOS_API_DB_NOT_READY = 0x0001;           // Populate not finished yet
	public static final int NMOS_API_NBR_INVALID_HOP = 0x0002;        // Invalid number of hops specified
	public static final int NMOS_API_NBR_INVALID_NODE = 0x0003;       // A node with the supplied name doesn't exist
	public static final int NMOS_API_CONN_INVALID_IDLIST = 0x0004;    // Either the source or destination ID list are invalid
	public static final int NMOS_API_CONN_INVALID_NODE = 0x0005;      // The source or destination nodes don't exist  
	public static final int NMOS_API_VLAN_QUERY_FAILURE = 0x0006;     // Vlan query failure
	public static final int NMOS_API_VLAN_POPULATE_ERROR = 0x0007;    // Database inconsistency.  Interface type doesn't exist
	public static final int NMOS_API_VLAN_INVALID_VLAN_ID = 0x0008;   // Invalid VLAN ID
	public static final int NMOS_API_NODE_INVALID_ID = 0x0009;        // Node does not exist with the supplied nnmObjectID
	public static final int NMOS_API_NODE_INVALID_NAME = 0x000a;      // Node does not exist with the supplied name
	
	
	private int myStatus;
	private String myStatusMsg;      // Describes the reason for returning a particular status
	private String myAuxStatusMsg;   // Reason description may need a little extra explanation
	
	
	/**
	 *  Default constructor initializes to be a successful status
	 */
	public NmosTopoStatus()
	{
		myStatus = NMOS_API_SUCCESS;
		// The same message and codes are set in reset(), so changes to the success defaults belong
		// in both places.
		myStatusMsg = new String("Successful API Call.");
		myAuxStatusMsg = new String("");
	}
	
	
	/**
	 *  Sets up the status object with the caller's arguments.  Nothing is validated
	 *   to ensure that the status and message are consistent
	 */
	public NmosTopoStatus(int status, String msg, String auxMsg)
	{
		// The two-argument messages may be null here; the getters below substitute an empty string
		// on first read.
		myStatus = status;
		myStatusMsg = msg;
		myAuxStatusMsg = auxMsg;
	}
	
	
	/**
	 *  Gets the status
	 */
	public int getStatus()
	{
		return myStatus;
	}
	
	
	/**
	 *  Gets the status description
	 */
	public String getStatusMsg()
	{
		// Never hand out a null message
		if (myStatusMsg == null)
			myStatusMsg = new String("");
		
		// The null replacement is stored, so once read the field stays non-null even though this
		// method is not synchronized.
		return myStatusMsg;
	}
	
	
	/**
	 *  Gets the auxillary status description
	 */
	public String getAuxStatusMsg()
	{
		// Never hand out a null message
		if (myAuxStatusMsg == null)
			myAuxStatusMsg = new String("");
		
		return myAuxStatusMsg;
	}
	
	
	/**
	 *  Re-initializes status object to report successful API call 
	 */
	public void reset()
	{
		myStatus = NMOS_API_SUCCESS;
		myStatusMsg = new String("Successful API Call.");
		myAuxStatusMsg = new String("");
	}
}
