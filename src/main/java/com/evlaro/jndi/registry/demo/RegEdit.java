/*
 * A Swing editor for registry-style keys reached through JNDI: a static initializer builds the
 * root context, the tree on the left picks a key, and the selection listener looks that key up,
 * keeps it in the shared static currentContext and fills the table on the right with the key's
 * non-key bindings. Menu and popup actions create or delete keys and entries relative to
 * currentContext, then refresh the tree or re-run the listener to rebuild the table. Entry names
 * carry a prefix read from the context environment, which getEntryName adds and the listener
 * strips. Window bounds and the selected tree path are saved as entries when the window closes and
 * read back at startup.
 */
package com.evlaro.jndi.registry.demo;

import com.evlaro.jndi.registry.ByteArray;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RegEdit extends JFrame
{
	/**
	 * Set only by the selection listener: the context of the selected key, or null when nothing is
	 * selected or the lookup failed; every editing action returns early on null.
	 */
	static Context currentContext;
	/**
	 * Assigned once in the static initializer and left null if creating the initial context
	 * throws; key paths for lookups, saves and deletes are resolved against it.
	 */
	static Context rootContext;

	private JSplitPane jSplitPane;
	RegistryTree registryTree;
	RegistryTable registryTable;
	JPopupMenu popupForTree;
	JPopupMenu popupForTable;

	/**
	 * Besides receiving tree events, the actions call this with a null event to rebuild the table,
	 * which works because valueChanged ignores its argument.
	 */
	MyTreeSelectionListener myTreeSelectionListener = new MyTreeSelectionListener();

	/**
	 * Starting the application
	 */
	public static void main(String[] args)
	{
		new RegEdit();
	}

	/**
	 * Runs once when the class loads, before main, so the root context exists before any window
	 * code; the entry prefix "@" set here is what getEntryName and the listener later read back
	 * from the context environment.
	 */
	static
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
			"com.evlaro.jndi.registry.RegistryInitialContextFactory");
		env.put("com.evlaro.jndi.registry.initialKey", "");
		env.put("com.evlaro.jndi.registry.entryPrefix", "@");
		env.put("com.evlaro.jndi.registry.forceStringSerialization","false");
		try
		{
			rootContext = new InitialContext(env);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	public RegEdit()
	{
		// Frame title
		super("Registry Editor");

		// Set icon
		try
		{
			URL imgURL = RegEdit.class.getResource("/com/evlaro/jndi/registry/demo/images/Icon.gif");
			setIconImage(new ImageIcon(imgURL).getImage());
		}
		catch (Exception e)
		{
			System.out.println("Cannot find Icon.gif");
			System.out.println(e.getMessage());
		}

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Must run before the restore steps below, which use registryTree and jSplitPane.
		initControls();

		pack();

		// On closing, the parent keys are created one level at a time, with
		// NameAlreadyBoundException ignored so existing keys are reused; any other failure
		// abandons the save silently.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				// Saving of the window position and selected path
				try
				{
					// With an empty name this yields just the prefix, e.g. "@", so the saved
					// values become entries such as "@WindowPosition" rather than subkeys.
					String entryPrefix = getEntryName("");
					try
					{
						rootContext.createSubcontext(
							"HKCU\\Software\\Scand");
					}
					catch (NameAlreadyBoundException naa) {}
					try
					{
						rootContext.createSubcontext(
							"HKCU\\Software\\Scand\\JNDI RegEdit");
					}
					catch (NameAlreadyBoundException naa) {}
					// rebind replaces a value saved by an earlier run, where bind would fail on
					// the existing name.
					rootContext.rebind("HKCU\\Software\\Scand\\JNDI RegEdit\\" +
						entryPrefix + "WindowPosition", RegEdit.this.getBounds());
					rootContext.rebind("HKCU\\Software\\Scand\\JNDI RegEdit\\" +
						entryPrefix + "SelectedPath",
						registryTree.saveSelectedPath());
				}
				catch (Exception e) {}
			}
		});

		String entryPrefix = getEntryName("");

		// Restoring of the window position
		try
		{
			// On first run, or if the stored value is missing or is not a Rectangle, the catch
			// falls back to a 640x480 window centered on screen.
			Rectangle bounds = (Rectangle)rootContext.lookup(
				"HKCU\\Software\\Scand\\JNDI RegEdit\\" +
				entryPrefix + "WindowPosition");
			setBounds(bounds);
		}
		catch (Exception e)
		{
			setSize(640, 480);
			centerOnScreen(this);
		}

		// Restoring of the selected path
		try
		{
			registryTree.restoreSelectedPath(
				(String)rootContext.lookup(
				"HKCU\\Software\\Scand\\JNDI RegEdit\\" +
				entryPrefix + "SelectedPath"));
			// Scrolls only when the restore actually produced a selection.
			if (registryTree.getSelectionPath() != null)
				registryTree.scrollPathToVisible(
					registryTree.getSelectionPath());
		}
		catch (Exception e) {}

		// The proportional location is computed from the split pane's current size, so it has to
		// come after pack and setBounds.
		jSplitPane.setDividerLocation(0.4);

		show();
	}

	public static Context getRootContext()
	{
		return rootContext;
	}

	public static Context getCurrentContext()
	{
		return currentContext;
	}

	static String getEntryName(String name)
	{
		try
		{
			String entryName = null;
			if (currentContext != null)
				entryName = (String)currentContext.getEnvironment().get(
					"com.evlaro.jndi.registry.entryPrefix");
			else
				entryName = (String)rootContext.getEnvironment().get(
					"com.evlaro.jndi.registry.entryPrefix");
			if (!"(Default)".equals(name))
				entryName += name;
			return entryName;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return name;
	}

	/**
	 * Controls initialization
	 */
	private void initControls()
	{
		registryTree = new RegistryTree();

		JPanel jPanelMain = new JPanel(new BorderLayout());

		jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jSplitPane.setLeftComponent(new JScrollPane(registryTree));

		registryTable = new RegistryTable();

		JScrollPane jScrollPaneTable = new JScrollPane(registryTable);
		jSplitPane.setRightComponent(jScrollPaneTable);

		jPanelMain.add(jSplitPane, BorderLayout.CENTER);

		JPanel jPanelStatusBar = new JPanel(new BorderLayout());

		jPanelStatusBar.add(new MemoryStatus(), BorderLayout.EAST);

		// Empty bevelled label that fills the rest of the status bar.
		JLabel jLabelVoid = new JLabel();
		jLabelVoid.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelStatusBar.add(jLabelVoid, BorderLayout.CENTER);
		jPanelMain.add(jPanelStatusBar, BorderLayout.SOUTH);

		getContentPane().add(jPanelMain);

		// Creating of main menu
		createMainMenu();
		// Creating of popup menu for tree
		createPopupForTree();
		// Creating of popup menu for table
		createPopupForTable();

		// Registered last, since valueChanged uses registryTable and the popups must already
		// exist.
		registryTree.getSelectionModel().addTreeSelectionListener(myTreeSelectionListener);
	}

	/**
	 * Displays input window on the  screen center
	 * @param comp Input window component
	 */
	static void centerOnScreen(Component comp)
	{
		// The size is first clipped to the screen so the computed corner is never negative; e.g. a
		// 640x480 window on a 1920x1080 screen goes to (640, 300).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension mySize = comp.getSize();
		if (mySize.height > screenSize.height)
			mySize.height = screenSize.height;
		if (mySize.width > screenSize.width)
			mySize.width = screenSize.width;
		comp.setSize(mySize);
		comp.setLocation((screenSize.width - mySize.width) / 2,
			(screenSize.height - mySize.height) / 2);
	}

	private void createMainMenu()
	{
		JMenuBar jMenuBar = new JMenuBar();

		// "File" menu
		JMenu jMenuFile = new JMenu("File");

		// "File/Exit" menu item
		JMenuItem jMenuItemExit = new JMenuItem(
			new AbstractAction("Exit")
			{
				public void actionPerformed(ActionEvent e)
				{
					System.exit(0);
				}
			}
		);
		jMenuFile.add(jMenuItemExit);
		jMenuBar.add(jMenuFile);

		// "Edit" menu
		JMenu jMenuEdit = new JMenu("Edit");

		// "Edit/New" menu
		JMenu jMenuNew = new JMenu("New");
		// "Edit/New/Key..." menu
		jMenuNew.add(newKeyAction("Key..."));
		jMenuNew.addSeparator();
		// "Edit/New/String" menu
		jMenuNew.add(newStringAction());
		// "Edit/New/DWORD" menu
		jMenuNew.add(newDWORDAction());
		// "Edit/New/Binary" menu
		jMenuNew.add(newBinaryAction());

		jMenuEdit.add(jMenuNew);
		jMenuEdit.addSeparator();
		// "Edit/Delete key" menu
		jMenuEdit.add(deleteKeyAction());
		// "Edit/Delete entry" menu
		jMenuEdit.add(deleteEntryAction());

		jMenuBar.add(jMenuEdit);

		// "View" menu
		JMenu jMenuView = new JMenu("View");

		final JMenu jMenuLAF = new JMenu("Look&Feel");
		final UIManager.LookAndFeelInfo[] lnfInfo = UIManager.getInstalledLookAndFeels();
		ButtonGroup buttonGroup = new ButtonGroup();
		// One radio item per installed look and feel, grouped so only one is checked, starting
		// with the one active now.
		for (int i = 0; i < lnfInfo.length; i++)
		{
			JMenuItem miLAF = new JRadioButtonMenuItem(lnfInfo[i].getName());
			jMenuLAF.add(miLAF);
			buttonGroup.add(miLAF);
			if (UIManager.getLookAndFeel().getName().equals(
				lnfInfo[i].getName()))
			{
				miLAF.setSelected(true);
			}
			miLAF.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// Reset menu item backgrounds and apply the chosen look and feel
						for (int i = 0; i < lnfInfo.length; i++)
						{
							// getItem(i) lines up with lnfInfo[i] because this menu holds exactly
							// these items in the same order; the chosen look and feel is matched
							// by the action command, which is the item's text.
							jMenuLAF.getItem(i).setBackground(
								jMenuLAF.getBackground());
							if (lnfInfo[i].getName().equals(
								ae.getActionCommand()))
							{
								try
								{
									UIManager.setLookAndFeel(
										lnfInfo[i].getClassName());
									SwingUtilities.updateComponentTreeUI(
										RegEdit.this);
									// Popups are updated separately because they sit outside the
									// frame's component tree while hidden.
									SwingUtilities.updateComponentTreeUI(
										popupForTable);
									SwingUtilities.updateComponentTreeUI(
										popupForTree);
								}
								catch (Exception e)
								{
									System.out.println(e.getMessage());
								}
							}
						}
					}
				});
		}
		jMenuView.add(jMenuLAF);
		jMenuView.addSeparator();

		JMenuItem jMenuItemRefresh = new JMenuItem(refreshAction());
		// Only this main-menu item carries F5; the popup refresh items have no accelerator.
		jMenuItemRefresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5,0));
		jMenuView.add(jMenuItemRefresh);

		jMenuBar.add(jMenuView);

		// "Help" menu
		JMenu jMenuHelp = new JMenu("Help");
		// "Help/About..." menu
		jMenuHelp.add(aboutAction());
		jMenuBar.add(jMenuHelp);

		setJMenuBar(jMenuBar);
	}

	private void createPopupForTable()
	{
		popupForTable = new JPopupMenu();

		// "New" menu
		JMenu jMenuNew = new JMenu("New");
		popupForTable.add(jMenuNew);
		// "New/String" menu
		JMenuItem jMenuItemString = new JMenuItem(newStringAction());
		jMenuNew.add(jMenuItemString);
		// "New/DWORD" menu
		JMenuItem jMenuItemDWORD = new JMenuItem(newDWORDAction());
		jMenuNew.add(jMenuItemDWORD);
		// "New/Binary" menu
		JMenuItem jMenuItemBinary = new JMenuItem(newBinaryAction());
		jMenuNew.add(jMenuItemBinary);

		popupForTable.addSeparator();

		// "Delete" menu
		JMenuItem jMenuItemDelete = new JMenuItem(deleteEntryAction());
		popupForTable.add(jMenuItemDelete);

		popupForTable.addSeparator();

		JMenuItem jMenuItemRefresh = new JMenuItem(refreshAction());
		popupForTable.add(jMenuItemRefresh);

		registryTable.addMouseListener(new MouseAdapter()
		{
			// The popup trigger comes with the press on some systems (X11), with the release on others.
			public void mousePressed(MouseEvent me) {
				mouseReleased(me);
			}
			public void mouseReleased(MouseEvent me) {
				// The popup appears only when the table has rows, the listener's rebuild always
				// adding at least the "(Default)" row once a key is selected.
				if (me.isPopupTrigger() && registryTable.getRowCount() != 0)
				{
					popupForTable.show(registryTable, me.getX(),
						me.getY());
				}
			}
		});

		// The table's parent is the viewport and its grandparent the scroll pane set up in
		// initControls; listening there brings up the popup on a right-click in the empty area
		// below the rows, shown at that pane's own event coordinates.
		if (registryTable.getParent()!=null && registryTable.getParent().getParent() instanceof JScrollPane)
		{
			registryTable.getParent().getParent().addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent me) {
					mouseReleased(me);
				}
				public void mouseReleased(MouseEvent me) {
					if (me.isPopupTrigger() && registryTable.getRowCount() != 0)
					{
						popupForTable.show(registryTable.getParent().getParent(), me.getX(),
							me.getY());
					}
				}
			});
		}
	}

	private void createPopupForTree()
	{
		popupForTree = new JPopupMenu();

		JMenuItem jMenuItemNewKey = new JMenuItem(newKeyAction("Create key..."));
		popupForTree.add(jMenuItemNewKey);

		JMenuItem jMenuItemDelete = new JMenuItem(deleteKeyAction());
		popupForTree.add(jMenuItemDelete);

		popupForTree.addSeparator();

		JMenuItem jMenuItemRefresh = new JMenuItem(refreshAction());
		popupForTree.add(jMenuItemRefresh);

		registryTree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me) {
				mouseReleased(me);
			}
			public void mouseReleased(MouseEvent me) {
				// Unlike the table popup this one has no row check; its actions still act on
				// currentContext, the selected key.
				if (me.isPopupTrigger())
				{
					popupForTree.show(registryTree, me.getX(),
						me.getY());
				}
			}
		});
	}

	private Action newKeyAction(String name)
	{
		return new AbstractAction(name)
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (currentContext == null)
					return;
				// A cancelled dialog returns null and creates nothing; the new key is created
				// under the selected key and the tree is reloaded to show it.
				String keyName = (String)JOptionPane.showInputDialog(
					RegEdit.this, "Key name:", "Create key...",
					JOptionPane.PLAIN_MESSAGE, null, null, "New Key");
				if (keyName == null)
					return;
				try
				{
					currentContext.createSubcontext(keyName);
					registryTree.refresh();
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private Action deleteKeyAction()
	{
		return new AbstractAction("Delete key")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Context cannot be found
				if (currentContext == null)
					return;
				try
				{
					// The key's full name is cut to a name relative to the root by removing the
					// root's name and one separator; e.g. root "A" and key "A\B" give "B". With an
					// empty root name the full name is used as is.
					String name = currentContext.getNameInNamespace();
					if (rootContext.getNameInNamespace().length() > 0)
						name = name.substring(
							rootContext.getNameInNamespace().length() + 1);
					rootContext.destroySubcontext(name);
					registryTree.refresh();
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private Action newStringAction()
	{
		return new AbstractAction("String")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Context cannot be found
				if (currentContext == null)
					return;
				try
				{
					int k = 1;
					boolean added = false;
					// Probes "New String 1", "New String 2", and so on until bind succeeds; with 1
					// and 2 taken it binds "@New String 3". Any error other than
					// NameAlreadyBoundException leaves the loop through the outer catch.
					while (!added)
					{
						try
						{
							currentContext.bind(
								getEntryName("New String " + k), "");
							added = true;
						}
						catch (javax.naming.NameAlreadyBoundException e)
						{
							k++;
						}
					}
					// Rebuilds the table so the new entry appears.
					myTreeSelectionListener.valueChanged(null);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private Action newDWORDAction()
	{
		return new AbstractAction("DWORD")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Context cannot be found
				if (currentContext == null)
					return;
				try
				{
					int k = 1;
					boolean added = false;
					while (!added)
					{
						try
						{
							// A Long is shown by the listener as REG_DWORD, so the new entry
							// starts as DWORD 0.
							currentContext.bind(
								getEntryName("New DWORD " + k), new Long(0));
							added = true;
						}
						catch (javax.naming.NameAlreadyBoundException e)
						{
							k++;
						}
					}
					myTreeSelectionListener.valueChanged(null);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private Action newBinaryAction()
	{
		return new AbstractAction("Binary")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Context cannot be found
				if (currentContext == null)
					return;
				try
				{
					int k = 1;
					boolean added = false;
					while (!added)
					{
						try
						{
							// An empty ByteArray is listed by the listener as REG_BINARY with no
							// bytes.
							currentContext.bind(
								getEntryName("New Binary " + k),
									new ByteArray(new byte[0]));
							added = true;
						}
						catch (javax.naming.NameAlreadyBoundException e)
						{
							k++;
						}
					}
					myTreeSelectionListener.valueChanged(null);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private Action deleteEntryAction()
	{
		return new AbstractAction("Delete entry")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Context cannot be found
				if (currentContext == null)
					return;
				// No selected entries in table
				if (registryTable.getSelectedRow() == -1)
					return;
				try
				{
					String entryName = null;
					// The name column is found by header rather than position, so the lookup keeps
					// working if columns are reordered; getColumnName, getValueAt and
					// getSelectedRow all use view indices, so they stay consistent. The shown name
					// goes back through getEntryName to get the stored name.
					for (int i = 0; i < registryTable.getColumnCount(); i++)
					{
						if (RegistryTable.tableColumnNames.get(0).equals(registryTable.getColumnName(i)))
						{
							entryName = getEntryName((String)registryTable.getValueAt(
								registryTable.getSelectedRow(), i));
							break;
						}
					}

					currentContext.unbind(entryName);
					myTreeSelectionListener.valueChanged(null);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		};
	}

	private Action refreshAction()
	{
		return new AbstractAction("Refresh")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Reloads the tree and then rebuilds the table from the current selection.
				registryTree.refresh();
				myTreeSelectionListener.valueChanged(null);
			}
		};
	}

	private Action aboutAction()
	{
		return new AbstractAction("About...")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Centered before showing, using the box's current size.
				AboutBox aboutBox = new AboutBox(RegEdit.this);
				centerOnScreen(aboutBox);
				aboutBox.show();
			}
		};
	}

	class MyTreeSelectionListener implements TreeSelectionListener
	{
		public void valueChanged(TreeSelectionEvent tse)
		{
			String fullName = "";

			TreePath selectedPath = registryTree.getSelectionPath();

			// No selection clears currentContext and empties the table.
			if (selectedPath == null)
			{
				currentContext = null;
				registryTable.setModel(new DefaultTableModel());
				return;
			}

			// Starts at 1 to skip the tree's root node and joins the rest with backslashes; e.g.
			// root > HKCU > Software gives "HKCU\Software", the name looked up against
			// rootContext.
			for (int i = 1; i < selectedPath.getPathCount(); i++)
			{
				String name = (String)((DefaultMutableTreeNode)
					selectedPath.getPathComponent(i)).getUserObject();
				fullName += name + (i < selectedPath.getPathCount() - 1
					? "\\" : "");
			}

			Vector rows = new Vector();

			try
			{
				// A key whose lookup fails leaves no current context, not the one selected before.
				currentContext = null;
				currentContext = (Context)rootContext.lookup(fullName);

				String entryPrefix = (String)currentContext.getEnvironment().get("com.evlaro.jndi.registry.entryPrefix");

				boolean defaultAdded = false;

				NamingEnumeration e = currentContext.listBindings("");
				while (e.hasMore())
				{
					Binding binding = (Binding)e.next();
					// Bound contexts are subkeys, which belong to the tree, not the table.
					if (binding.getObject() instanceof Context)
						continue;
					Vector row = new Vector();
					String name = binding.getName();
					// Strips the prefix: "@Foo" becomes "Foo", and the bare "@" becomes "", shown
					// as "(Default)".
					name = name.substring(entryPrefix.length());
					if ("".equals(name))
					{
						name = "(Default)";
						defaultAdded = true;
					}
					row.add(name);
					// Each row is name, type label, value. Types outside String, Long and
					// ByteArray get their class name in the label; e.g. the saved window bounds
					// show as "REG_BINARY (java.awt.Rectangle)".
					if (binding.getObject() instanceof String)
					{
						row.add("REG_SZ");
					}
					else if (binding.getObject() instanceof Long)
					{
						row.add("REG_DWORD");
					}
					else if (binding.getObject() instanceof ByteArray)
					{
						row.add("REG_BINARY");
					}
					else
					{
						row.add("REG_BINARY (" +
							binding.getObject().getClass().getName() + ")");
					}
					row.add(binding.getObject());
					rows.add(row);
				}

				// A key with no unsuffixed entry still shows a "(Default)" placeholder row, as
				// registry editors do.
				if (!defaultAdded)
				{
					Vector row = new Vector();
					row.add("(Default)");
					row.add("REG_SZ");
					row.add("(Value not set)");
					rows.add(row);
				}
			}
			catch (Exception e)
			{
				// Rows gathered before a failure are still sorted and shown below.
				System.out.println(e.getMessage());
			}

			// Sorting
			Collections.sort(rows, new Comparator()
			{
				// Case-insensitive order on the name column; "(Default)" starts with '(' and so
				// sorts before names beginning with letters or digits.
				public int compare(Object o1, Object o2)
				{
					String name1 = (String)((Vector)o1).get(0);
					String name2 = (String)((Vector)o2).get(0);
					return name1.compareToIgnoreCase(name2);
				}

				public boolean equals(Object object)
				{
					return false;
				}
			});

			// The column headers come from RegistryTable.tableColumnNames, whose first element is
			// the name column that deleteEntryAction searches for.
			registryTable.setModel(
				new DefaultTableModel(rows, RegistryTable.tableColumnNames));
		}
	}
}
