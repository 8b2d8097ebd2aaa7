/*
 * Shows the registry's context hierarchy as a lazily loaded, single-selection tree. Each node
 * lists its child contexts through a naming lookup only when its child count is first asked for.
 * It keeps only entries whose class name is the registry context class and inserts them in
 * case-insensitive order. refresh marks loaded nodes unloaded so that the next count reloads them.
 * To keep the user's view, it saves expanded and selected paths as backslash-joined name strings
 * and matches them back to the new nodes by name.
 */
package com.evlaro.jndi.registry.demo;

import java.awt.Cursor;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RegistryTree extends JTree {
  public RegistryTree() {
    super();
    // set the root node for registry
    RegistryTreeNode root = new RegistryTreeNode(this, "Registry");
    setModel(new DefaultTreeModel(root));
    // allows only one selected node
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // the tree is not editable
    setEditable(false);

  }

  // refresh tree
  public void refresh() {
    Cursor oldCursor = getCursor();
    // Paths are kept as strings rather than TreePaths because reloading replaces each node's
    // children with new node objects, so old TreePaths would no longer match.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // 1) save expanded state
    Vector v = saveExpandedState((RegistryTreeNode)this.getModel().getRoot(), new Vector());

    // 2) save selection
    String selectedPath = saveSelectedPath();

    // 3) unload the nodes and reload the tree model
    unloadSubtree((RegistryTreeNode)getModel().getRoot());
    ((DefaultTreeModel)getModel()).reload();

    // 4) restore expanded state
    restoreExpandedState(v);

    // 5) restore selection
    restoreSelectedPath(selectedPath);
    
    setCursor(oldCursor);
  }


  // save the expanded state of the tree
  private Vector saveExpandedState(RegistryTreeNode recursiveRoot, Vector v) {
    TreePath recursivePath = new TreePath(recursiveRoot.getPath());
    // A collapsed node contributes nothing, and only the deepest expanded nodes are stored, since
    // expanding such a path also expands its ancestors. For example, if Registry, Registry\A and
    // Registry\A\B are expanded and B has no expanded child, only "Registry\A\B" is saved.
    if (!isExpanded(recursivePath))
      return v;
    else {
      boolean expandedChildFound = false;
      for (int i = 0; i < recursiveRoot.getChildCount(); i++) {
        if (isExpanded(new TreePath(((RegistryTreeNode)recursiveRoot.getChildAt(i)).getPath()))) {
          expandedChildFound = true;
          saveExpandedState((RegistryTreeNode)recursiveRoot.getChildAt(i), v);
        }
      }
      // If no child is expanded, this node ends an expanded branch, so its own path is stored.
      if (!expandedChildFound)
        v.add(getStringForPath(recursivePath));
    }
    return v;
  }

  // save the selected paths
  String saveSelectedPath() {
    TreePath selectedPath = getSelectionPath();
    // An empty selection is saved as "", which getPathForString turns into the root path, so the
    // root ends up selected after refresh.
    if (selectedPath == null)
      return "";
    else
      return getStringForPath(selectedPath);
  }

  // restore the expanded state of the tree
  private void restoreExpandedState(Vector v) {
    for (int i = 0; i < v.size(); i++) {
      String path = (String)v.get(i);
      expandPath(getPathForString(path));
    }
  }

  // restore the selection paths
  void restoreSelectedPath(String selectedTreeNode) {
    setSelectionPath(getPathForString(selectedTreeNode));
  }

  // return a TreePath for a path expressed in a string
  private TreePath getPathForString(String s) {
    StringTokenizer st = new StringTokenizer(s, "\\");
    TreePath treePath = new TreePath(getModel().getRoot());
    // The first token names the root, which the path already starts with, so it is skipped. A
    // later token with no matching child is passed over, and the next token is matched under the
    // same node.
    if (st.hasMoreTokens())
      st.nextToken();
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      RegistryTreeNode lastTreePathComponent = (RegistryTreeNode)treePath.getLastPathComponent();
      for (int i = 0; i < lastTreePathComponent.getChildCount(); i++) {
        // Reading the child count here loads that node's children from the registry if they are
        // not loaded yet.
        if (((RegistryTreeNode)lastTreePathComponent.getChildAt(i)).getUserObject().equals(token)) {
          treePath = treePath.pathByAddingChild(lastTreePathComponent.getChildAt(i));
          break;
        }
      }
    }
    return treePath;
  }

  // return a string representing the tree path
  private String getStringForPath(TreePath path) {
    // For example, root "Registry" with child "A" and grandchild "B" gives "Registry\A\B". The
    // root name is included here and skipped again when parsing.
    String s ="";
    for (int i = 0; i < path.getPathCount(); i++) {
      s += ((RegistryTreeNode)path.getPathComponent(i)).getUserObject();
      if (i < path.getPathCount() - 1)
        s += "\\";
    }
    return s;
  }

  //  unload the registry tree
  private void unloadSubtree(RegistryTreeNode treeNode) {
    // Unloaded nodes are not recursed into, because asking them for a child count would load them
    // from the registry.
    if (!treeNode.isLoaded())
      return;
    for (int i = 0; i < treeNode.getChildCount(); i++)
      unloadSubtree((RegistryTreeNode)treeNode.getChildAt(i));
    // The children stay attached for now and are discarded and re-listed the next time
    // getChildCount runs on this node.
    treeNode.setLoaded(false);
  }


  /**
   * A registry tree node
   */
  static class RegistryTreeNode extends DefaultMutableTreeNode {
    private boolean loaded;
    private final RegistryTree registryTree;
    // Creates a new instance of RegistryTreeNode 
    RegistryTreeNode(final RegistryTree registryTree, String name) {
      super(name);
      this.registryTree = registryTree;
      loaded = false;
    }

    /**
     * Every node reports itself as a non-leaf, so the tree shows an expand handle before the
     * node's children are loaded.
     */
    public boolean isLeaf() {
      return false;
    }
    
    public boolean getAllowsChildren() {
      return true;
    }
    
    /**
     * The node is inserted before the first child whose name compares greater, ignoring case, or
     * otherwise at the end. For example, "b" added to [A, C] lands at index 1, and an equal name
     * goes after the existing one.
     */
    private void insertSorted(RegistryTreeNode node) {
      if (children == null || children.size() == 0) {
        super.insert(node, 0);
        return;
      }
      for (int i = 0; i < children.size(); i++) {
        if (((String)node.getUserObject()).compareToIgnoreCase((String)((RegistryTreeNode)children.get(i)).getUserObject()) < 0) {
          super.insert(node, i);
          return ;
        }
      }
      super.insert(node, children.size());
    }
    
    public boolean isLoaded() {
      return loaded;
    }
    
    public void setLoaded(boolean loaded) {
      this.loaded = loaded;
    }
    
    // Returns the number of children of this node.
    public int getChildCount() {
      if (!loaded) {
        // Clearing children first drops stale nodes, so the listing starts from empty.
        children = null;
        // load the subdirectories
        String contextName = "";
        // The context name joins the path below the root with backslashes. For the root itself it
        // stays "", which looks up the root context.
        TreeNode[] treeNode = getPath();
        for (int i = 1; i < treeNode.length; i++) { // ignore the root node
          contextName += treeNode[i] + (i < treeNode.length - 1 ? "\\" : "");
        }
        try {
          Context context = (Context)RegEdit.getRootContext().lookup(contextName);
          NamingEnumeration e = context.list("");
          while (e.hasMore()) { // for each name
            NameClassPair p = (NameClassPair)e.next();
            if ("com.evlaro.jndi.registry.RegistryContext".equals(p.getClassName())) // consider only RegistryContext entries
              insertSorted(new RegistryTreeNode(registryTree, p.getName()));
          }
          // loaded is set only after the full listing. If an exception occurs it stays false, so
          // the next call clears any partial children and tries again.
          loaded = true;
        }
        catch (Exception x) {
          System.out.println(x.getMessage());
        }
      }
      return super.getChildCount();
    }
  }
}
