package com.evlaro.jndi.registry.demo;

import com.evlaro.jndi.registry.ByteArray;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RegistryTable extends JTable {
  
  static Vector tableColumnNames = new Vector();

  static {
    tableColumnNames.add("Name");
    tableColumnNames.add("Type");
    tableColumnNames.add("Value");
  }
  
  public RegistryTable() {
    super();
    setColumnSelectionAllowed(false);
    setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
  }

  // The type column is not editable; values only for String, Long and ByteArray
  public boolean isCellEditable(int row, int column) {
    // Columns are recognised by header text, not index, so these checks still hold if the user
    // reorders columns.
    if (tableColumnNames.get(1).equals(getColumnName(column)))
      return false; // non editable
    else if (tableColumnNames.get(2).equals(getColumnName(column))) {
      Object o = getValueAt(row, column);
      if (!(o instanceof String) 
          && !(o instanceof Long)
          && !(o instanceof ByteArray))
        return false;
    }
    // The Name column and any other column stay editable.
    return true;
  }

  // Use the byte array renderer for binary values
  public TableCellRenderer getCellRenderer(int row, int column) {
    // Chosen by value type, so ByteArray values render as bytes in whichever column they appear.
    if (getValueAt(row, column) instanceof ByteArray)
      return byteArrayCellRenderer;
    else
      return super.getCellRenderer(row, column);
  }

  // Set the value column editors
  public TableCellEditor getCellEditor(int row, int column) {
    if (tableColumnNames.get(2).equals(getColumnName(column))) {
      if (getValueAt(row, column) instanceof String)
        return stringCellEditor;
      else if (getValueAt(row, column) instanceof Long)
        return longCellEditor;
      else if (getValueAt(row, column) instanceof ByteArray)
        return byteArrayCellEditor;
    } else if (tableColumnNames.get(0).equals(getColumnName(column)))
      return entryNameCellEditor;
    // A Value cell of any other type, and every column except Name and Value, gets the default
    // editor.
    return super.getCellEditor(row, column);
  }

  /**
   * These fields initialise before the constructor body runs, and one editor instance serves every
   * row.
   */
  private EntryNameCellEditor entryNameCellEditor = new EntryNameCellEditor(this);
  private StringCellEditor stringCellEditor = new StringCellEditor(this);
  private LongCellEditor longCellEditor = new LongCellEditor(this);
  private ByteArrayCellRenderer byteArrayCellRenderer = new ByteArrayCellRenderer(this);
  private ByteArrayCellEditor byteArrayCellEditor = new ByteArrayCellEditor(this);

  /**
   * Edits an entry name and renames the binding in the current context when editing stops.
   */
  static class EntryNameCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final RegistryTable registryTable;

    EntryNameCellEditor(final RegistryTable registryTable) {
      super();
      this.registryTable = registryTable;
    }

    private JTextField jTextField;
    private String oldName;
    private static final int clickCountToStart = 2;

    // prepare the string cell editor component: a JTextField
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Captured when editing starts, because by the time stopCellEditing renames, the text field
      // holds the new name. Values in the Name column must be Strings.
      oldName = RegEdit.getEntryName((String)value);
      jTextField = new JTextField();
      jTextField.setText(value.toString());
      return jTextField;
    }

    // get the number of mouse clicks for starting the cell editor
    public boolean isCellEditable(EventObject anEvent) {
      // Mouse edits start on a double click; keyboard and programmatic starts begin at once.
      if (anEvent instanceof MouseEvent)
        return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
      return true;
    }

    // get the new value in the textfield
    public Object getCellEditorValue() {
      return jTextField.getText();
    }

    // set the new entry name
    public boolean stopCellEditing() {
      // With no current context nothing is renamed and editing ends; when rename throws, the edit
      // is cancelled, so the table keeps the name the registry keeps.
      if (RegEdit.getCurrentContext() != null) {
        String entryName = null;
        try {
          entryName = RegEdit.getEntryName(jTextField.getText());
          RegEdit.getCurrentContext().rename(oldName, entryName);
        }
        catch (Exception x) {
          System.out.println(x.getMessage());
          cancelCellEditing(); // the registry is unchanged, so the table is too
          return true;
        }
      }
      return super.stopCellEditing();
    }
  }

  /**
   * Edits a String value and rebinds it under the row's entry name when editing stops.
   */
  static class StringCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final RegistryTable registryTable;

    StringCellEditor(final RegistryTable registryTable) {
      super();
      this.registryTable = registryTable;
    }
    private JTextField jTextField;
    private static final int clickCountToStart = 2;
    // prepare the string cell editor component: a JTextField
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      jTextField = new JTextField();
      jTextField.setText(value.toString());
      return jTextField;
    }
    // get the number of mouse clicks for starting the cell editor
    public boolean isCellEditable(EventObject anEvent) {
      if (anEvent instanceof MouseEvent)
        return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
      return true;
    }
    // get the new value in the textfield
    public Object getCellEditorValue() {
      return jTextField.getText();
    }
    // set the string value
    public boolean stopCellEditing() {
      if (RegEdit.getCurrentContext() != null) {
        String entryName = null;
        try {
          for (int i = 0; i < registryTable.getColumnCount(); i++) {
            if (tableColumnNames.get(0).equals(registryTable.getColumnName(i))) {
              // The entry name comes from the Name column of the row being edited; if no column
              // has that header, entryName stays null when rebound.
              entryName = RegEdit.getEntryName((String)registryTable.getValueAt(registryTable.getEditingRow(), i));
              break;
            }
          }
          // rebind replaces whatever is already bound under the name.
          RegEdit.getCurrentContext().rebind(entryName, getCellEditorValue());
        }
        catch (Exception x) {
          System.out.println(x.getMessage());
          cancelCellEditing(); // the registry is unchanged, so the table is too
          return true;
        }
      }
      return super.stopCellEditing();
    }
  }

  /**
   * Edits a Long value; the text must parse as a decimal long.
   */
  static class LongCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final RegistryTable registryTable;
    LongCellEditor(final RegistryTable registryTable) {
      super();
      this.registryTable = registryTable;
    }
    private JTextField jTextField;
    private Long oldData;
    private static final int clickCountToStart = 2;

    // prepare the long cell editor component: a JTextField
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      oldData = (Long)value;
      jTextField = new JTextField();
      jTextField.setText(value.toString());
      return jTextField;
    }
    // get the number of mouse clicks for starting the cell editor
    public boolean isCellEditable(EventObject anEvent) {
      if (anEvent instanceof MouseEvent)
        return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
      return true;
    }
    // get the resulting long value
    public Object getCellEditorValue() {
      // Text such as "12a" or " 5" fails to parse, so the previous Long is returned and rebound.
      try {
        return new Long(jTextField.getText()); // convert and check format
      }
      catch (Exception x) {
        // keep the old value on invalid input
        System.out.println("Invalid Long number.");
        return oldData;
      }
    }
    public boolean stopCellEditing() {
      if (RegEdit.getCurrentContext() != null) {
        String entryName = null;
        try {
          for (int i = 0; i < registryTable.getColumnCount(); i++) {
            if (tableColumnNames.get(0).equals(registryTable.getColumnName(i))) {
              entryName = RegEdit.getEntryName((String)registryTable.getValueAt(registryTable.getEditingRow(), i));
              break;
            }
          }
          RegEdit.getCurrentContext().rebind(entryName, getCellEditorValue());
        }
        catch (Exception x) {
          System.out.println(x.getMessage());
          cancelCellEditing(); // the registry is unchanged, so the table is too
          return true;
        }
      }
      return super.stopCellEditing();
    }
  }

  static class ByteArrayCellRenderer extends DefaultTableCellRenderer {
    private final RegistryTable registryTable;
    ByteArrayCellRenderer(final RegistryTable registryTable) {
      super();
      this.registryTable = registryTable;
    }
    // show the bytes separated by spaces
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      byte[] data = ((ByteArray)value).getBytes();
      // Without this text a zero-length value would render as an empty cell.
      if (data.length == 0)
        setText("(zero-length binary value)");
      else {
        StringBuffer bytesData = new StringBuffer();
        // Bytes are joined with single spaces and no trailing space, the same text the editor
        // starts from.
        for (int i = 0; i < data.length; i++)
          bytesData.append(ByteArray.byteToASCII(data[i]) + (i < data.length - 1 ? " " : ""));
        setText(bytesData.toString());
      }
      return this;
    }
  }

  /**
   * Edits binary values as space-separated hex byte tokens.
   */
  static class ByteArrayCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final RegistryTable registryTable;
    ByteArrayCellEditor(final RegistryTable registryTable) {
      super();
      this.registryTable = registryTable;
    }
    private JTextField jTextField;
    private ByteArray oldData;
    private static final int clickCountToStart = 2;

    // prepare the bytes array cell editor component: a JTextField
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      oldData = (ByteArray)value;
      jTextField = new JTextField();
      StringBuffer bytesData = new StringBuffer();
      byte[] data = ((ByteArray)value).getBytes();
      for (int i = 0; i < data.length; i++)
        bytesData.append(ByteArray.byteToASCII(data[i]) + (i < data.length - 1 ? " " : ""));
      jTextField.setText(bytesData.toString());
      return jTextField;
    }
    // get the number of mouse clicks for starting the cell editor
    public boolean isCellEditable(EventObject anEvent) {
      if (anEvent instanceof MouseEvent)
        return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
      return true;
    }
    // get the resulting byte array from the hex tokens
    public Object getCellEditorValue() {
      // Any token that is not hex makes the whole edit return the previous ByteArray, which
      // stopCellEditing then rebinds.
      try {
        StringTokenizer st = new StringTokenizer(jTextField.getText(), " ");
        Vector v = new Vector();
        while (st.hasMoreTokens()) {
          // Tokens are hex, split on spaces, and runs of spaces give no empty tokens. Values above
          // 127 are shifted down by 256, so "0A FF 80" becomes 10, -1, -128. Empty text yields a
          // zero-length array.
          int n = Integer.parseInt(st.nextToken(), 16);
          if (n > Byte.MAX_VALUE)
            n -= 256;
          v.add(new Byte((byte)n));
        }
        byte[] data = new byte[v.size()];
        for (int i = 0; i < v.size(); i++)
          data[i] = ((Byte)v.get(i)).byteValue();
        return new ByteArray(data);
      }
      catch (Exception x) {
        // keep the old value on invalid input
        System.out.println("Invalid bytes data.");
        return oldData;
      }
    }
    public boolean stopCellEditing() {
      if (RegEdit.getCurrentContext() != null) {
        String entryName = null;
        try {
          for (int i = 0; i < registryTable.getColumnCount(); i++) {
            if (tableColumnNames.get(0).equals(registryTable.getColumnName(i))) {
              entryName = RegEdit.getEntryName((String)registryTable.getValueAt(registryTable.getEditingRow(), i));
              break;
            }
          }
          RegEdit.getCurrentContext().rebind(entryName, getCellEditorValue());
        }
        catch (Exception x) {
          System.out.println(x.getMessage());
          cancelCellEditing(); // the registry is unchanged, so the table is too
          return true;
        }
      }
      return super.stopCellEditing();
    }
  }
}
