/*
 * Checks NmosTopoAPI against topology text files kept in the directory named by the NMTOPO_DIR
 * environment variable, one file per host name. Each test copies or writes a host's file, calls
 * the static init with port 25500 and that host, then queries an instance; several tests rewrite
 * or re-date the file mid-test to check that later calls see the change. init and initCache act on
 * static state, so hosts initialised by one test stay initialised for later tests in the same JVM,
 * and a changed cache size is put back before the test ends.
 */
package com.hp.ov.nmtopology;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// Runs against the topology library stand-in that `make -C stubs/nmtopo install` builds, over
// copies of the sample network in NMTOPO_DIR.
public class NmosTopoAPITest {

    /**
     * The path is relative to the working directory. Tests copy this file rather than edit it, so
     * every host starts from the same network.
     */
    private static final Path SAMPLE = Paths.get("stubs/nmtopo/topo-server.example.topo");

    /**
     * NMTOPO_DIR must be set, or Paths.get fails on a null string. createDirectories does nothing
     * if the directory exists, and host "sample" maps to NMTOPO_DIR/sample.topo.
     */
    private static Path file(String host) throws IOException {
        Path dir = Files.createDirectories(Paths.get(System.getenv("NMTOPO_DIR")));
        return dir.resolve(host + ".topo");
    }

    /**
     * Read with the platform charset; the isValid test edits this text and writes it back.
     */
    private static String sample() throws IOException {
        return new String(Files.readAllBytes(SAMPLE));
    }

    /**
     * Files.write with no options creates or truncates, so the host's whole file is replaced.
     */
    private static void write(String host, String topology) throws IOException {
        Files.write(file(host), topology.getBytes());
    }

    // Initialises the API for host, whose topology file is a copy of the sample network.
    private static NmosTopoAPI open(String host) throws IOException {
        // REPLACE_EXISTING lets reruns and shared hosts overwrite an earlier copy. Only
        // INIT_FAILURE is rejected, because hosts such as "sample" are opened by several tests and
        // a repeat init returns INIT_DUPLICATE.
        Files.copy(SAMPLE, file(host), REPLACE_EXISTING);
        assertNotEquals(NmosTopoAPI.INIT_FAILURE, NmosTopoAPI.init(25500, host));
        return new NmosTopoAPI();
    }

    private static void assertStatus(int code, NmosTopoAPI api) {
        // The aux message is the failure text, so a wrong code shows its reason.
        assertEquals(api.getAPIStatus().getAuxStatusMsg(), code, api.getAPIStatus().getStatus());
    }

    @Test
    public void initSucceedsOnceAndFailsWithTheReason() throws IOException {
        // "init-ok" is used nowhere else, so the first init must succeed and the second, for the
        // same host, must report a duplicate.
        Files.copy(SAMPLE, file("init-ok"), REPLACE_EXISTING);
        assertEquals(NmosTopoAPI.INIT_SUCCESS, NmosTopoAPI.init(25500, "init-ok"));
        assertEquals(NmosTopoAPI.INIT_DUPLICATE, NmosTopoAPI.init(25500, "init-ok"));

        // The second line starts with an unknown keyword; getErrorMsg prefixes the load error with
        // the init failure text and the file's full path.
        write("init-bad", "node 1 289 1000 rtr-core - - Core\nlink rtr-core\n");
        assertEquals(NmosTopoAPI.INIT_FAILURE, NmosTopoAPI.init(25500, "init-bad"));
        assertEquals("Failed to initialize NMTopology - " + file("init-bad")
                + " line 2: unknown keyword 'link'", NmosTopoAPI.getErrorMsg());
    }

    @Test
    public void loadErrorsNameTheLineAndReason() throws IOException {
        String node = "node 1 289 1000 rtr-core - - Core\n";
        String iface = "iface 11 301 1000 rtr-core eth1 1 0 0 - - Uplink\n";
        // Each pair is file text and the expected error after the path. Lines count from 1, blank
        // and comment lines included: in the second case the blank line is 1, the comment 2 and
        // cap 3. "node 2 290 1000" has four fields, too few for a node.
        String[][] cases = {
            {node + "node 2 290 1000\n", "line 2: too few fields for node"},
            {"\n# a comment\ncap sw-dist isATM\n", "line 3: no node 'sw-dist' above"},
            {node + iface + "node 2 290 1000 sw-dist - - Switch\nconn rtr-core eth1 sw-dist eth1\n",
                "line 4: no interface 'eth1' on node 'sw-dist' above"},
            {node + iface + "member 5001 rtr-core eth1\n", "line 3: no vlan '5001' above"},
        };
        // The same host is rewritten each round; the test expects a failed init not to register
        // it, so every round reads the new file rather than reporting a duplicate.
        for (String[] c : cases) {
            write("load-bad", c[0]);
            assertEquals(NmosTopoAPI.INIT_FAILURE, NmosTopoAPI.init(25500, "load-bad"));
            // Unlike getErrorMsg, this status holds only the path and line reason.
            assertEquals(file("load-bad") + " " + c[1], NmosTopoAPI.getTopoQueryStatus());
        }
    }

    @Test
    public void getNodeBuildsInterfacesAtmAndConnections() throws IOException {
        NmosTopoAPI api = open("sample");

        // Nodes are fetched by their object ID; each interface's parent ID must match the node's
        // own getID.
        NmosNode atm = api.getNode(292);
        assertEquals("atm-edge", atm.getName());
        assertEquals("192.0.2.4", atm.getIPAddr());
        assertFalse(atm.hasPhysAddr());
        assertTrue(atm.isATM());
        NmosInterface trunk = atm.getInterface("atm0/0");
        assertEquals(atm.getID(), trunk.getParentID());
        assertEquals(307, trunk.getNNMObjectID());
        assertTrue(trunk.isValidATMInterface());
        assertEquals(100, trunk.getVCI());
        NmosConnData data = (NmosConnData) trunk.getConnectionData().get(0);
        assertEquals("rtr-core", data.getDestNodeName());
        assertEquals("atm1/0", data.getDestInterfaceName());

        NmosNode sw = api.getNode(290);
        assertFalse(sw.isATM());
        assertEquals(2, sw.getInterfaces().size());
        NmosInterface down = sw.getInterface("ge0/2");
        assertEquals(2, down.getPortNumber());
        assertTrue(down.isValidDot1dPortNumber());
        assertFalse(down.isValidATMInterface());
        assertEquals(1, down.getConnectionData().size());
    }

    @Test
    public void getNodeNbrsWidensWithTheDepth() throws IOException {
        NmosTopoAPI api = open("sample");

        // One hop gives 2 connections, two hops 3, and five hops 4, which is every connection
        // reachable from 289 in the sample.
        List near = api.getNodeNbrs(289, 1);
        assertEquals(2, near.size());
        NmosConnection first = (NmosConnection) near.get(0);
        assertEquals("rtr-core", first.getSrcNode().getName());
        assertEquals("ge0/1", first.getDestInterface().getName());
        assertEquals(3, api.getNodeNbrs(289, 2).size());
        assertEquals(4, api.getNodeNbrs(289, 5).size());
    }

    @Test
    public void getConnectivityExclusiveOrNot() throws IOException {
        NmosTopoAPI api = open("sample");
        long[] ids = {289, 290};

        // Non-exclusive returns the 3 connections touching either node; exclusive keeps only the 1
        // between them.
        assertEquals(3, api.getConnectivity(ids, false).size());
        List among = api.getConnectivity(ids, true);
        assertEquals(1, among.size());
        assertEquals("sw-dist", ((NmosConnection) among.get(0)).getDestNode().getName());
    }

    @Test
    public void isValidFollowsTheFile() throws IOException {
        NmosTopoAPI api = open("valid");
        NmosNode sw = api.getNode(290);
        NmosInterface up = sw.getInterface("ge0/1");
        assertTrue(api.isValid(sw));
        assertTrue(api.isValid(up));

        // Only the node line's fourth field changes, so the node is no longer valid while its
        // interface still is.
        write("valid", sample().replace("node 2 290 1000", "node 2 290 2000"));
        assertFalse(api.isValid(sw));
        assertTrue(api.isValid(up));
    }

    @Test
    public void initCacheSizesTheNodeCache() throws IOException {
        NmosTopoAPI api = open("cache");
        NmosNode node = api.getNode(289);
        assertSame(node, api.getNode(289));

        // a changed file empties the cache
        file("cache").toFile().setLastModified(1000);
        NmosNode reread = api.getNode(289);
        assertNotSame(node, reread);
        assertSame(reread, api.getNode(289));

        // A size of 0 stops caching, so each call builds a new node. The finally block restores
        // 250 so later tests in this JVM keep caching.
        NmosTopoAPI.initCache(0, 1);
        try {
            assertNotSame(api.getNode(289), api.getNode(289));
        } finally {
            NmosTopoAPI.initCache(250, 1);
        }
    }

    // A second class loader cannot load the library again, so its NmosTopoAPI runs as if the
    // library had failed to load.
    @Test
    public void initCacheWithoutTheLibrarySizesOnlyTheJavaCache() throws Exception {
        // Calling getInitStatus first makes this class loader load the native library. A loader
        // with no parent then defines its own NmosTopoAPI from the same location; a JVM lets only
        // one loader hold a native library, so that copy's init fails while initCache still runs.
        // Reflection is needed because that class differs from the one compiled here.
        NmosTopoAPI.getInitStatus();
        URL classes = NmosTopoAPI.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
            Class<?> api = loader.loadClass(NmosTopoAPI.class.getName());
            api.getMethod("initCache", int.class, int.class).invoke(null, 10, 1);
            assertEquals(NmosTopoAPI.INIT_FAILURE,
                    api.getMethod("init", int.class, String.class).invoke(null, 25500, "none"));
        }
    }

    @Test
    public void getAllVlansIsValidUntilTheFileChanges() throws IOException {
        NmosTopoAPI api = open("vlans");
        // No getAllVlans call yet, so nothing counts as valid.
        assertFalse(api.isLastGetAllVlansValid());

        assertEquals(Arrays.asList(5001L, 5002L), api.getAllVlans());
        assertTrue(api.isLastGetAllVlansValid());
        file("vlans").toFile().setLastModified(1000);
        assertFalse(api.isLastGetAllVlansValid());
    }

    @Test
    public void getVlanListsItsNodesAndInterfaces() throws IOException {
        NmosTopoAPI api = open("sample");

        // The lookup key 5001 differs from the VLAN's own getVlanID of 10.
        NmosVlan vlan = api.getVlan(5001);
        assertEquals(10, vlan.getVlanID());
        assertEquals("Office users", vlan.getDescr());
        assertTrue(api.isValid(vlan));
        List nodes = vlan.getVlanNodeList();
        assertEquals(2, nodes.size());
        assertEquals("sw-access", ((NmosNode) nodes.get(1)).getName());
        NmosVlanInfo info = (NmosVlanInfo) vlan.getVlanInfoList().get(0);
        assertEquals("sw-dist", info.getNode().getName());
        assertEquals("ge0/2", ((NmosInterface) info.getInterfaceList().get(0)).getName());
        // getVlanInfo takes a node's object ID, here 291 for sw-access.
        NmosVlanInfo access = vlan.getVlanInfo(291);
        assertEquals("fa0/1", ((NmosInterface) access.getInterfaceList().get(0)).getName());
    }

    @Test
    public void connectionsAndNodesCarryTheirVlans() throws IOException {
        NmosTopoAPI api = open("sample");

        List conns = api.getNodeNbrs(289, 5);
        // Connections come in the order of getNodeNbrs at five hops; the first carries VLAN ID 0
        // and the third 10.
        assertEquals(0, ((NmosConnection) conns.get(0)).getVlanID());
        NmosConnection shared = (NmosConnection) conns.get(2);
        assertEquals(10, shared.getVlanID());

        NmosNode sw = shared.getSrcNode();
        int[] ids = sw.getVlanIDs();
        // Sorted because the order of getVlanIDs is not asserted.
        Arrays.sort(ids);
        assertEquals("[10, 20]", Arrays.toString(ids));
        List up = sw.getInterfacesForVlan(20);
        assertEquals(1, up.size());
        assertEquals("ge0/1", ((NmosInterface) up.get(0)).getName());
    }

    @Test
    public void errorsSetTheStatus() throws IOException {
        NmosTopoAPI api = open("errors");

        // Each bad call returns null and sets the status; the successful call on 293 resets it to
        // success, so the status reflects only the latest call.
        assertNull(api.getNode(999));
        assertStatus(NmosTopoStatus.NMOS_API_NODE_INVALID_ID, api);
        assertEquals("nnmObjectID 999", api.getAPIStatus().getAuxStatusMsg());
        assertNull(api.getNodeNbrs(289, 0));
        assertStatus(NmosTopoStatus.NMOS_API_NBR_INVALID_HOP, api);
        assertNull(api.getNodeNbrs(999, 1));
        assertStatus(NmosTopoStatus.NMOS_API_NBR_INVALID_NODE, api);
        assertNull(api.getVlan(9999));
        assertStatus(NmosTopoStatus.NMOS_API_VLAN_INVALID_VLAN_ID, api);
        assertNull(api.getConnectivity(null, false));
        assertStatus(NmosTopoStatus.NMOS_API_CONN_INVALID_IDLIST, api);
        assertNull(api.getConnectivity(new long[0], false));
        assertStatus(NmosTopoStatus.NMOS_API_CONN_INVALID_IDLIST, api);
        assertNull(api.getConnectivity(new long[] {289, 999}, false));
        assertStatus(NmosTopoStatus.NMOS_API_CONN_INVALID_NODE, api);
        assertEquals("nnmObjectID 999", api.getAPIStatus().getAuxStatusMsg());
        assertEquals(1, api.getNodeNbrs(293, 1).size());
        assertStatus(NmosTopoStatus.NMOS_API_SUCCESS, api);

        // An unloadable file makes the next query fail as not ready, the aux message carrying the
        // load error.
        write("errors", "bogus\n");
        assertNull(api.getNode(289));
        assertStatus(NmosTopoStatus.NMOS_API_DB_NOT_READY, api);
        assertEquals(file("errors") + " line 1: unknown keyword 'bogus'",
                api.getAPIStatus().getAuxStatusMsg());
    }
}
