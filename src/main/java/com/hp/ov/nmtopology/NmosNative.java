package com.hp.ov.nmtopology;

import java.util.List;

//This class is the native interface class.
//NmosTopoAPI wraps this class.
public class NmosNative {
	/**
	 * Set once when the class loads; callers check it before any native call, since calling a
	 * native method that failed to load throws UnsatisfiedLinkError.
	 */
	protected static boolean myLibStatus = false;

	static { // static block

		String LibName = "NMTopo";

		try {
			// mapLibraryName adds the platform prefix and suffix, e.g. libNMTopo.so on Linux; the
			// library is then loaded by absolute path, not from java.library.path.
			String filename = System.mapLibraryName(LibName);

			String libPath = new String("/opt/OV/lib/");
			libPath = libPath + filename;

			System.load(libPath);

			myLibStatus = true;

		} catch (Exception e) {
			myLibStatus = false;

		} catch (Error e) {
			myLibStatus = false;
		}

	}

	protected native List getConnectivityNative(long[] nodeIDs, boolean isEx,
			NmosTopoCache cache);

	// returns the connections to the neighbors of the node
	protected native List getNodeNeighbors(long nodeID, int maxDepth,
			NmosTopoCache cache);

	// Retrieves the Node object given nodeObjId
	protected native NmosNode getNodeNative(long nodeID, NmosTopoCache cache);

	// Returns the details of the Vlan given the Vlan object ID
	protected native NmosVlan getVlanNative(long vlanObjectID,
			NmosTopoCache cache);

	// Returns a List vlan objectIDs
	protected native List getVlans(NmosTopoCache cache);

	// call to see if a NMOS object is still valid in NNM - returns false for invalid
	protected native boolean isValidNative(String objName, long objTstamp);

	// returns true if the last get vlans call was still valid
	protected native boolean isLastGetVlansValid();

	/**
	 * Returns one of the INIT_ status codes used by NmosTopoAPI.init.
	 */
	protected static native int initNmos(int portNum, String host);

	// returns a string which explained the native status for initNmos
	protected static native String getTopoQueryStatus();

	protected static native void initNativeCache(int cSize, int sessions);

}
