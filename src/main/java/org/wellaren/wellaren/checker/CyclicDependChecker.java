/*
 * Detects dependency cycles among variable data and throws a WellaRenException naming the loop.
 * buildGraph turns each VarData into a Node whose edges are its parameter names and its OrElse
 * alternatives. checkGraph then runs a depth-first search from every node. NodeStatus marks the
 * nodes on the current search path as VISITING, so reaching one of them again proves a cycle.
 * Edges to names outside the given map are ignored.
 */
package org.wellaren.wellaren.checker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.wellaren.wellaren.WellaRenException;
import org.wellaren.wellaren.data.vardata.VarData;
import org.wellaren.wellaren.data.varparam.VarParam;

public class CyclicDependChecker {

    private final Map<String, VarData> mVarMap;

    /**
     * Holds one Node per variable name and is filled by buildGraph; the Nodes also carry the
     * search status, so a checker instance serves a single check.
     */
    private Map<String, Node> mNodeMap;

    public static void check(Map<String, VarData> varMap) {
        new CyclicDependChecker(varMap).checkAction();
    }

    private CyclicDependChecker(Map<String, VarData> varMap) {
        mVarMap = varMap;
    }

    private void checkAction() {
        buildGraph();
        checkGraph();
    }

    private void buildGraph() {
        mNodeMap = new HashMap<>(mVarMap.size());
        for (VarData varData : mVarMap.values()) {
            // Edges point from a variable to everything it may need: its parameter names plus,
            // below, every OrElse alternative, so a cycle that runs through a fallback is also
            // reported.
            List<String> in = varData.getVars().stream().map(VarParam::getName).collect(Collectors.toList());
            Map<String, String[]> orElseMap = varData.getOrElseMap();
            if (orElseMap != null) {
                orElseMap.forEach((k, v) -> in.addAll(Arrays.asList(v)));
            }
            Node node = new Node(varData.getName(), in);
            mNodeMap.put(node.getName(), node);
        }
    }

    /**
     * Starting a search from every node reaches parts of the graph that are not connected; a start
     * node is marked VISITED only after its search found no cycle, so later searches skip it.
     */
    private void checkGraph() {
        for (Node node : mNodeMap.values()) {
            List<String> path = checkNode(node);
            checkFindCyclic(path);
            node.setStatus(NodeStatus.VISITED);
        }
    }

    /**
     * Joins the path with "->" and throws; i counts from 1, so no separator follows the last name.
     * A null path means no cycle and does nothing.
     */
    private void checkFindCyclic(List<String> path) {
        if (path != null) {
            StringBuilder sb = new StringBuilder();
            int i = 1;
            for (String name : path) {
                sb.append(name);
                if (i++ != path.size()) {
                    sb.append("->");
                }
            }
            throw new WellaRenException("find cyclic depend: " + sb.toString());
        }
    }

    /**
     * Depth-first search that returns the cycle path or null. Example: a needs b and b needs a;
     * checkNode(a) marks a VISITING and recurses into b, which reaches a again and gets [a]; b
     * prepends itself to give [b, a], and a prepends to give [a, b, a], reported as a->b->a.
     */
    private List<String> checkNode(Node node) {
        if (node.getStatus() == NodeStatus.VISITED) {
            return null;
        }
        // find cyclic
        if (node.getStatus() == NodeStatus.VISITING) {
            List<String> path = new LinkedList<>();
            path.add(node.getName());
            return path;
        }
        node.setStatus(NodeStatus.VISITING);
        for (String nodeName : node.getIn()) {
            Node n = mNodeMap.get(nodeName);
            // Names that are not in the graph, such as function names, are not followed here.
            if (n != null && n.getStatus() != NodeStatus.VISITED) {
                List<String> path = checkNode(n);
                if (path != null) {
                    path.add(0, node.getName());
                    return path;
                }
            }
        }
        // Going back to NOT_VISIT rather than VISITED means a node finished inside one search can
        // be walked again from a later start.
        node.setStatus(NodeStatus.NOT_VISIT);
        return null;
    }

    private static class Node {
        private final String name;
        private final List<String> in;
        private NodeStatus status = NodeStatus.NOT_VISIT;

        public Node(final String name, final List<String> in) {
            this.name = name;
            this.in = in;
        }

        public String getName() {
            return name;
        }

        public List<String> getIn() {
            return in;
        }

        public NodeStatus getStatus() {
            return status;
        }

        public void setStatus(final NodeStatus status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "CyclicDependChecker.Node(name=" + getName() + ", in=" + getIn() + ", status=" + getStatus() + ")";
        }
    }

    private enum NodeStatus {
        NOT_VISIT,
        VISITING,
        VISITED
    }

}
