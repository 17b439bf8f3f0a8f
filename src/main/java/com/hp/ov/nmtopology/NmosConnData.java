/*
 * Record naming both ends of a link: the source node and interface names, and the destination node
 * and interface names. toString gives a multi-line dump of all four.
 */
package com.hp.ov.nmtopology;

//this is a utility class, one per ConnData
public class NmosConnData {

    /**
     * Arguments come in the order source node, source interface, destination node, destination
     * interface.
     */
    public NmosConnData(String srcNode, String srcIF, String destNode, String destIF) {
        mySrcNodeName = srcNode;
        myDestNodeName = destNode;
        mySrcInterfaceName = srcIF;
        myDestInterfaceName = destIF;
    }

    public String getSrcNodeName() {
        return mySrcNodeName;
    }

    public String getDestNodeName() {
        return myDestNodeName;
    }

    public String getSrcInterfaceName() {
        return mySrcInterfaceName;
    }

    public String getDestInterfaceName() {
        return myDestInterfaceName;
    }

    public String toString() {
        String stt = new String();

        // Values are printed as given, so a null name appears as the text null.
        stt = stt + "SrcNodeName: " + mySrcNodeName + " \n";
        stt = stt + "SrcInterfaceName: " + mySrcInterfaceName + " \n";
        stt = stt + "DestNodeName: " + myDestNodeName + " \n";
        stt = stt + "DestInterfaceName: " + myDestInterfaceName + " \n";

        return stt;
    }

    private String mySrcNodeName;
    private String myDestNodeName;
    private String mySrcInterfaceName;
    private String myDestInterfaceName;

    private NmosConnData() { } /* no default construction allowed! */
}
