/*
 * setUp empties KEY through RegEdit's root context, builds the window on the event thread and
 * selects KEY; tearDown disposes whatever window regEdit holds last. onEdt runs a step on the
 * event thread and hands back its result. click queues menu clicks, so the test thread stays free
 * to answer, through dialog and answer, the modal dialog a click opens. The checks read the
 * registry back through root to see what the window wrote.
 */
package com.evlaro.jndi.registry.demo;

import static org.junit.Assert.*;

import com.evlaro.jndi.registry.ByteArray;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives a real RegEdit window (under Xvfb) as a user does; the registry store is under target/.
public class RegEditTest {
  /**
   * Every test works below this key, which setUp deletes with all below it and creates anew.
   */
  static final String KEY = "HKCU\\Software\\RegEditTest";
  Context root;
  RegEdit regEdit;

  @Before
  public void setUp() throws Exception {
    root = RegEdit.getRootContext();
    try {
      root.destroySubcontext(KEY);
    }
    catch (NameNotFoundException e) {}
    root.createSubcontext(KEY);
    // Swing components are built and used on the event dispatch thread, hence onEdt for the window
    // and for every step that touches it.
    regEdit = onEdt(() -> new RegEdit());
    select(KEY);
  }

  @After
  public void tearDown() throws Exception {
    onEdt(() -> { regEdit.dispose(); return null; });
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    // A lambda cannot assign a local, so a one-element array carries the result out. A checked
    // exception is wrapped here; invokeAndWait passes anything thrown in the step to the test
    // thread as InvocationTargetException, so a failed assertion inside a step fails the test.
    Object[] result = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = c.call();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return (T)result[0];
  }

  // clicks later, so that a modal dialog can be answered meanwhile
  static void click(JMenuItem item) {
    // invokeAndWait would block until a modal dialog opened by the click closed. Steps queued
    // afterwards with onEdt run after the click, so onEdt(() -> null) waits for it to finish.
    SwingUtilities.invokeLater(item::doClick);
  }

  static JMenuItem item(MenuElement menu, String text) {
    // Depth first through the menu tree; the first item with exactly that text wins, and null
    // means none.
    for (MenuElement e : menu.getSubElements()) {
      if (e instanceof JMenuItem && text.equals(((JMenuItem)e).getText()))
        return (JMenuItem)e;
      JMenuItem found = item(e, text);
      if (found != null)
        return found;
    }
    return null;
  }

  JMenuItem menu(String text) {
    return item(regEdit.getJMenuBar(), text);
  }

  // right-clicks a component as X11 sends it, and gives the item of the popup that opens
  static JMenuItem popup(JComponent c, JPopupMenu popup, String text) throws Exception {
    onEdt(() -> {
      // A BUTTON3 press with the popup-trigger flag set, as X11 sends it; the assertion checks
      // that the popup opened before its item is sought.
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
      assertTrue(popup.isVisible());
      return null;
    });
    return item(popup, text);
  }

  static <T extends Component> T find(Component c, Class<T> type, String text) {
    // Text is compared only for a JLabel or a JButton, so other types must be sought with null,
    // which matches the first instance in depth-first order.
    if (type.isInstance(c) && (text == null || text.equals(c instanceof JLabel
        ? ((JLabel)c).getText() : ((JButton)c).getText())))
      return (T)c;
    if (c instanceof Container)
      for (Component child : ((Container)c).getComponents()) {
        T found = find(child, type, text);
        if (found != null)
          return found;
      }
    return null;
  }

  static JDialog dialog() throws Exception {
    // Polls 100 times, 50 ms apart, about five seconds in all, for the first showing JDialog.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          return (JDialog)w;
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  // types a name into the dialog that asks for it and presses OK
  static void answer(String text) throws Exception {
    JDialog dialog = dialog();
    onEdt(() -> {
      find(dialog, JTextField.class, null).setText(text);
      find(dialog, JButton.class, "OK").doClick();
      return null;
    });
  }

  // selects the key anew, as a click elsewhere and back does
  void select(String key) throws Exception {
    onEdt(() -> {
      // Clearing first makes restoring the same path a change of selection again.
      regEdit.registryTree.clearSelection();
      regEdit.registryTree.restoreSelectedPath("Registry\\" + key);
      return null;
    });
  }

  List<String> children(String key) throws Exception {
    select(key);
    return onEdt(() -> {
      TreeNode node = (TreeNode)regEdit.registryTree.getSelectionPath().getLastPathComponent();
      List<String> names = new ArrayList<>();
      for (int i = 0; i < node.getChildCount(); i++)
        names.add(node.getChildAt(i).toString());
      return names;
    });
  }

  // the table's rows as "name type value"
  List<String> rows() throws Exception {
    return onEdt(() -> {
      List<String> rows = new ArrayList<>();
      for (int i = 0; i < regEdit.registryTable.getRowCount(); i++)
        rows.add(regEdit.registryTable.getValueAt(i, 0) + " " + regEdit.registryTable.getValueAt(i, 1)
            + " " + regEdit.registryTable.getValueAt(i, 2));
      return rows;
    });
  }

  // double-clicks a cell of the named row, types the text and ends the edit
  void edit(String name, int column, String text) throws Exception {
    onEdt(() -> {
      RegistryTable table = regEdit.registryTable;
      int row = 0;
      // The name must be shown; otherwise the search runs past the last row.
      while (!name.equals(table.getValueAt(row, 0)))
        row++;
      // Click count 2 matches the double-click that starts editing a text cell, and the assertion
      // checks that the edit began. The result of stopCellEditing is returned but not asserted, so
      // rejected input shows only in the later registry reads.
      assertTrue(table.editCellAt(row, column, new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
          0, 0, 0, 0, 2, false, MouseEvent.BUTTON1)));
      ((JTextField)table.getEditorComponent()).setText(text);
      return table.getCellEditor().stopCellEditing();
    });
  }

  Object value(String name) throws Exception {
    // Through root with "@" before the name; value("") names the key's default value.
    return root.lookup(KEY + "\\@" + name);
  }

  @Test
  public void startShowsTheWindowAndRestoresWhatCloseSaved() throws Exception {
    assertEquals("Registry Editor", regEdit.getTitle());
    assertEquals(Arrays.asList("HKCC", "HKCR", "HKCU", "HKLM", "HKU"), children(""));
    assertNotNull(find(regEdit, MemoryStatus.class, null));
    select(KEY);
    onEdt(() -> {
      regEdit.setBounds(new Rectangle(40, 30, 500, 400));
      regEdit.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // the program's own ends the VM
      regEdit.dispatchEvent(new WindowEvent(regEdit, WindowEvent.WINDOW_CLOSING));
      return null;
    });
    // Closing saved the bounds as a Rectangle value under the program's settings key.
    assertEquals(new Rectangle(40, 30, 500, 400), root.lookup("HKCU\\Software\\Scand\\JNDI RegEdit\\@WindowPosition"));
    // With no window manager, X now and then drops the move of a new window, so a working
    // restore is given three starts.
    Rectangle bounds = null;
    for (int i = 0; i < 3 && !new Rectangle(40, 30, 500, 400).equals(bounds); i++) {
      if (bounds != null)
        onEdt(() -> { regEdit.dispose(); return null; });
      regEdit = onEdt(() -> new RegEdit());
      bounds = onEdt(regEdit::getBounds);
    }
    assertEquals(new Rectangle(40, 30, 500, 400), bounds);
    assertEquals("Registry\\" + KEY, onEdt(regEdit.registryTree::saveSelectedPath));
  }

  @Test
  public void browseListsSubkeysAndValuesSorted() throws Exception {
    for (String name : new String[] {"b", "A", "c"})
      root.createSubcontext(KEY + "\\" + name);
    root.bind(KEY + "\\@zeta", "text");
    root.bind(KEY + "\\@Alpha", Long.valueOf(7));
    root.bind(KEY + "\\@mid", new ByteArray(new byte[] {10, -1}));
    root.bind(KEY + "\\@obj", new Rectangle(1, 2, 3, 4));
    // Created as b, A, c but listed as A, b, c: sorted without regard to case.
    assertEquals(Arrays.asList("A", "b", "c"), children(KEY));
    // The default value comes first as not set, then the values, sorted without regard to case. A
    // serialized object shows as REG_BINARY with its class and toString, and a ByteArray as hex.
    assertEquals(Arrays.asList("(Default) REG_SZ (Value not set)", "Alpha REG_DWORD 7",
        "mid REG_BINARY 0A FF", "obj REG_BINARY (java.awt.Rectangle) " + new Rectangle(1, 2, 3, 4),
        "zeta REG_SZ text"), rows());
  }

  @Test
  public void newKeyAndDeleteKeyFromTheMenuAndTheTreePopup() throws Exception {
    click(menu("Key..."));
    // The click is queued, so answer can find the name dialog and fill it in.
    answer("Made");
    click(popup(regEdit.registryTree, regEdit.popupForTree, "Create key..."));
    answer("Popped");
    assertEquals(Arrays.asList("Made", "Popped"), children(KEY));
    // Made gets a subkey, so Delete key must remove a key that has keys below it.
    root.createSubcontext(KEY + "\\Made\\Below");
    select(KEY + "\\Made");
    click(menu("Delete key"));
    select(KEY + "\\Popped");
    click(popup(regEdit.registryTree, regEdit.popupForTree, "Delete key"));
    assertEquals(Arrays.asList(), children(KEY));
    // a key gone from the registry, clicked after another, leaves no key for Delete key
    root.createSubcontext(KEY + "\\Kept");
    root.createSubcontext(KEY + "\\Gone");
    onEdt(() -> { regEdit.registryTree.refresh(); return null; });
    select(KEY + "\\Kept");
    root.destroySubcontext(KEY + "\\Gone");
    // The selection moves to a key already deleted from the registry, as a click on a stale tree
    // node after Kept would.
    onEdt(() -> { regEdit.registryTree.restoreSelectedPath("Registry\\" + KEY + "\\Gone"); return null; });
    click(menu("Delete key"));
    // Waits for the queued click to finish before checking that Kept survives.
    onEdt(() -> null);
    assertNotNull(root.lookup(KEY + "\\Kept"));
  }

  @Test
  public void newValuesAreNumberedFromTheMenuAndTheTablePopup() throws Exception {
    click(menu("String"));
    click(menu("String"));
    click(menu("DWORD"));
    click(popup(regEdit.registryTable, regEdit.popupForTable, "Binary"));
    // Each type is numbered on its own, so two Strings become 1 and 2; new values start empty, or
    // 0 for a DWORD, and rows sort by name.
    assertEquals(Arrays.asList("(Default) REG_SZ (Value not set)", "New Binary 1 REG_BINARY ",
        "New DWORD 1 REG_DWORD 0", "New String 1 REG_SZ ", "New String 2 REG_SZ "), rows());
    assertEquals(0, ((ByteArray)value("New Binary 1")).getBytes().length);
  }

  @Test
  public void editValuesInTheirCells() throws Exception {
    root.bind(KEY + "\\@s", "old");
    root.bind(KEY + "\\@n", Long.valueOf(5));
    root.bind(KEY + "\\@b", new ByteArray(new byte[] {1}));
    select(KEY);
    edit("s", 2, "new");
    edit("n", 2, "42");
    // 4x2 is not a number; the later check shows that n keeps 42.
    edit("n", 2, "4x2");
    // Hex pairs parse to the bytes 10, -1 and -128; "0A zz" after it must leave them unchanged.
    edit("b", 2, "0A FF 80");
    edit("b", 2, "0A zz");
    edit("(Default)", 2, "default");
    assertEquals("new", value("s"));
    assertEquals(Long.valueOf(42), value("n"));
    assertArrayEquals(new byte[] {10, -1, -128}, ((ByteArray)value("b")).getBytes());
    assertEquals("default", value(""));
  }

  @Test
  public void renameAndDeleteValues() throws Exception {
    root.bind(KEY + "\\@s", "one");
    root.bind(KEY + "\\@t", "two");
    select(KEY);
    edit("s", 0, "t"); // taken, so the rename fails
    assertEquals(Arrays.asList("(Default) REG_SZ (Value not set)", "s REG_SZ one", "t REG_SZ two"), rows());
    edit("s", 0, "renamed");
    assertEquals("one", value("renamed"));
    // Selecting again reloads the rows, so row 1 is "renamed"; after its deletion row 1 is "t",
    // which is deleted through the popup.
    select(KEY);
    onEdt(() -> { regEdit.registryTable.setRowSelectionInterval(1, 1); return null; });
    click(menu("Delete entry"));
    onEdt(() -> { regEdit.registryTable.setRowSelectionInterval(1, 1); return null; });
    click(popup(regEdit.registryTable, regEdit.popupForTable, "Delete entry"));
    assertEquals(Arrays.asList("(Default) REG_SZ (Value not set)"), rows());
  }

  @Test
  public void refreshShowsChangesAndKeepsExpansionAndSelection() throws Exception {
    root.createSubcontext(KEY + "\\Sub");
    // Expands KEY so that Sub shows; F5 must then refresh without collapsing it or losing the
    // selection.
    onEdt(() -> { regEdit.registryTree.expandPath(regEdit.registryTree.getSelectionPath()); return null; });
    root.createSubcontext(KEY + "\\New");
    root.bind(KEY + "\\@v", "x");
    onEdt(() -> {
      regEdit.registryTree.dispatchEvent(new KeyEvent(regEdit.registryTree, KeyEvent.KEY_PRESSED,
          System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
      assertTrue(regEdit.registryTree.isExpanded(regEdit.registryTree.getSelectionPath()));
      return null;
    });
    assertEquals(Arrays.asList("(Default) REG_SZ (Value not set)", "v REG_SZ x"), rows());
    root.unbind(KEY + "\\@v");
    click(popup(regEdit.registryTable, regEdit.popupForTable, "Refresh"));
    assertEquals(Arrays.asList("(Default) REG_SZ (Value not set)"), rows());
    assertEquals(Arrays.asList("New", "Sub"), children(KEY));
  }

  @Test
  public void lookAndFeelSwitchesTheFrameAndBothPopups() throws Exception {
    // The current look and feel is put back in finally, through the menu item bearing its name, so
    // later tests run under it.
    String metal = UIManager.getLookAndFeel().getName();
    try {
      click(menu("Nimbus"));
      onEdt(() -> {
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        for (JComponent c : new JComponent[] {regEdit.registryTree, regEdit.popupForTree, regEdit.popupForTable})
          assertTrue(c.getUI().getClass().getName().contains("Synth"));
        return null;
      });
    }
    finally {
      click(menu(metal));
      onEdt(() -> null);
    }
  }

  @Test
  public void memoryMeterShowsTheHeapAndTrashCollectsGarbage() throws Exception {
    MemoryStatus status = find(regEdit, MemoryStatus.class, null);
    Thread.sleep(1500);
    assertTrue(onEdt(find(status, JProgressBar.class, null)::getString).matches("\\d+Kb of \\d+Kb"));
    JButton trash = find(status, JButton.class, null);
    // A private field of the button's class, read by reflection to check that the trash image is
    // set.
    Field image = trash.getClass().getDeclaredField("image");
    image.setAccessible(true);
    assertNotNull(image.get(trash));
    long before = collections();
    // The click must raise the summed count of collections across all collectors.
    onEdt(() -> { trash.doClick(); return null; });
    assertTrue(collections() > before);
  }

  static long collections() {
    long n = 0;
    for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
      n += gc.getCollectionCount();
    return n;
  }

  @Test
  public void aboutBoxShowsPictureAndCopyrightAndOkClosesIt() throws Exception {
    click(menu("About..."));
    JDialog about = dialog();
    assertNotNull(find(about, ImagePanel.class, null));
    assertNotNull(find(about, JLabel.class, "Copyright(c) 2003 Acme Soft"));
    onEdt(() -> { find(about, JButton.class, "OK").doClick(); return null; });
    // After OK the dialog is no longer displayable, so it was disposed, not just hidden.
    assertFalse(onEdt(about::isDisplayable));
  }
}
