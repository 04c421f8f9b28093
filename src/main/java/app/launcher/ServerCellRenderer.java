/*
 * Paints the server table cells with zebra stripes and a fixed selection colour. One renderer
 * instance serves every cell, and it restyles itself on each call.
 */
package app.launcher;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

final class ServerCellRenderer extends DefaultTableCellRenderer{

	private Color baseBackground = null;
	
	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column){
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	this.setBorder(new EmptyBorder(5, 5, 5, 5));
    	this.setFont(table.getFont());
    	// The table background is captured on first use and kept. Even rows darken it by 15 per
    	// channel, so white (255,255,255) becomes (240,240,240) on rows 0, 2 and 4.
    	if(this.baseBackground == null) this.baseBackground = table.getBackground();
    	
    	
    	if (isSelected){
    		this.setBackground(new Color(80, 150, 255));
    	} else{
	    	if(row % 2 == 0)
	    		this.setBackground(new Color(this.baseBackground.getRed() - 15, this.baseBackground.getGreen() - 15, this.baseBackground.getBlue() - 15));
	    	else
	    		this.setBackground(this.baseBackground);
    	}
    	return this;
    }
}
