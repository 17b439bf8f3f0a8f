package com.hp.ov.nmtopology;

import java.util.List;
import java.util.ListIterator;

public class NmosTopoAPI extends NmosNative {
	/**
	 * These codes must match what initNmos returns, since its result is stored directly as the
	 * init status.
	 */
	public static final int INIT_FAILURE = 0;
	public static final int INIT_SUCCESS = 1;
	public static final int INIT_DUPLICATE = 2;
	public static final int INIT_NONE = 3;

	/**
	 * Shared by all instances; only INIT_FAILURE blocks the query methods, so INIT_NONE and
	 * INIT_DUPLICATE let native calls through.
	 */
	static int myInitStatus = INIT_NONE;

	static String myErrorString = new String();

	// initialize the Toplogy API.  This must be called first before any other methods.
	// there should be just ONE initialization per process.  The port and host of the
	// OV topology server must be passed in.
	public static synchronized int init(int portNum, String serverName) {

		int status;

		if (!myLibStatus) {
			myInitStatus = INIT_FAILURE;
			myErrorString = new String("Failed to load Topology Library");
			return myInitStatus;
		}

		// Reached only when the library loaded; any status other than INIT_FAILURE is stored as
		// is.
		status = initNmos(portNum, serverName);

		if (status == INIT_FAILURE) {
			myErrorString = new String("Failed to initialize NMTopology");
		}

		myInitStatus = status;

		// The cache is shared by every instance and is created at most once here; later calls keep
		// the existing one.
		if (myCache == null) {
			// TODO: For now use default cache size
			myCache = new NmosTopoCache();
		}

		return myInitStatus;
	}

	/**
	 * Sizes the native cache first when the library loaded, then creates or resizes the shared
	 * Java cache to the same size.
	 */
	public static synchronized void initCache(int cacheSize, int iSessions) {
		if (myLibStatus) {
			NmosNative.initNativeCache(cacheSize, iSessions);
		}
		if (myCache == null) {
			myCache = new NmosTopoCache(cacheSize);
		} else {
			myCache.resize(cacheSize);
		}
	}

	public NmosTopoAPI() {
		if (!myLibStatus) {
			myErrorString = new String("Failed to load Topology Library");
			myInitStatus = INIT_FAILURE;
		}
		myAPIStatus = new NmosTopoStatus();
		if (myCache == null) {
			// TODO: For now use default cache size
			myCache = new NmosTopoCache();
		}
	};

	/**
	 * Calls init only on the first construction while status is still INIT_NONE; later instances
	 * reuse the first port and host.
	 */
	public NmosTopoAPI(int port, String host) {
		if (!myLibStatus) {
			myErrorString = new String("Failed to load Topology Library");
			myInitStatus = INIT_FAILURE;
		} else if (myInitStatus == INIT_NONE) {
			myInitStatus = NmosTopoAPI.init(port, host);
		}
		myAPIStatus = new NmosTopoStatus();
		if (myCache == null) {
			myCache = new NmosTopoCache();
		}
	};

	// report back an error message if one occured
	public static String getErrorMsg() {
		// Appends the native reason only after an init failure with the library loaded; the shared
		// message itself is left as is, so repeated calls return the same text.
		String errorMsg = myErrorString;
		if ((myInitStatus == INIT_FAILURE) && (myLibStatus)) {
			String retMsg = NmosTopoAPI.getTopoQueryStatus();

			if (errorMsg.length() > 0) {
				// Native text of one character or less is ignored when a message already exists.
				if ((retMsg != null) && (retMsg.length() > 1)) {
					errorMsg += " - ";
					errorMsg += retMsg;
				}
			} else {
				errorMsg += retMsg;
			}
		}
		return errorMsg;
	}

	// return the overall init status code
	public static int getInitStatus() {
		return myInitStatus;
	}

	// return the API status code of the last Topology call
	public NmosTopoStatus getAPIStatus() {
		return myAPIStatus;
	}

	public boolean isValid(NmosEntity entity) {
		boolean isObjStillValid = false;

		// Each query resets the per-instance status before calling native code; a failed init
		// leaves it reset and returns the neutral value.
		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {

		} else {
			// Throws NullPointerException when entity is null.
			isObjStillValid = isValidNative(entity.getName(), entity
					.getTimeStamp());
		}
		return isObjStillValid;
	}

	// get the neighbors (connections) of the nodeObjID, with the max depth
	public List getNodeNbrs(long nodeObjID, int nodeDepth) {

		List localnodeList = null;

		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {

		} else {
			localnodeList = getNodeNeighbors(nodeObjID, nodeDepth, myCache);
		}
		return localnodeList;
	}

	// get the connection data for all connections to the list of node IDs.
	// isExclusive means that only connections among the node IDs should be
	// returned.
	// first param is an array of longs
	public List getConnectivity(long[] nodeIDs, boolean isExclusive) {
		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {

			return null;
		}

		return getConnectivityNative(nodeIDs, isExclusive, myCache);
	}

	// get the node data for the given nodeObjID
	public NmosNode getNode(long nodeObjID) {

		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {
			return null;
		}

		return getNodeNative(nodeObjID, myCache);
	}

	// get all the topo vlans.
	public List getAllVlans() {

		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {
			return null;
		}

		return getVlans(myCache);
	}

	// was the last getAllVlans valid?
	public boolean isLastGetAllVlansValid() {

		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {
			return false;
		}

		return isLastGetVlansValid();
	}

	// get the details on the given vlan, given by the Vlan Object ID
	public NmosVlan getVlan(long vlanObjectID) {

		myAPIStatus.reset();

		if (myInitStatus == INIT_FAILURE) {

			return null;
		}

		return getVlanNative(vlanObjectID, myCache);
	}

	private void setAPIStatus(NmosTopoStatus status) {
		myAPIStatus = status;
	}

	private NmosTopoStatus myAPIStatus;
	private static NmosTopoCache myCache = null;

	private NmosTopoCache getCache() {
		return myCache;
	}

	public static void main(String args[]) {

		System.out.println("Executing the initNmos then getNodeNbrs!");

		NmosTopoAPI myAPI = null;

		myAPI = new NmosTopoAPI();
		// Need a way to get the servername and port number
		int status = init(25500, "topo-server.example");
		int DEPTH = 5;
		int NUM_OF_ITER = 65;
		List[] retval1 = new List[NUM_OF_ITER];

		// Busy loop used only as a crude delay before the queries begin.
		for (int sec = 0; sec < 50000000; sec++)
			;

		for (int i = 0; i < NUM_OF_ITER; i++) {
			myAPI = new NmosTopoAPI();

			retval1[i] = myAPI.getNodeNbrs(289, DEPTH);
			System.out.println("GET NODE NBRS DONE");

			if (retval1[i] != null) {

				System.out.println("retval1: numOfElementInList: " + status
						+ ":" + retval1[i].size());

				if (retval1[i].size() != 0) {
					ListIterator lMyList = retval1[i].listIterator();

					while (lMyList.hasNext()) {
						NmosConnection connInfo = (NmosConnection) lMyList
								.next();

						System.out.println(connInfo.toString());

						NmosNode aNmosNode = null;
						aNmosNode = connInfo.getSrcNode();

						NmosNode bNmosNode = null;
						bNmosNode = connInfo.getDestNode();

						System.out.println("Src Node: ");

						System.out.println(aNmosNode.toString());

						System.out.println("Dest Node: ");
						System.out.println(bNmosNode.toString());
					}

				}
			} else {
				System.out.println("Received NULL List back from Get Node Nbrs!");
			}
			// Clears the shared cache after each pass so the next query goes back to the native
			// layer.
			myCache = myAPI.getCache();
			myCache.clearCache();

		}

	}

}
