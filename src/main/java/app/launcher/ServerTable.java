/*
 * A JTable whose cells all refuse editing, so the server rows stay read-only.
 */
package app.launcher;

import javax.swing.JTable;

final class ServerTable extends JTable {

	ServerTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}
	
	@Override
	public final boolean isCellEditable(int row, int column) {                
    	return false;               
	};

}
