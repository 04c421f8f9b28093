/*
 * Paints a launcher splash: a gradient background and a title, drawn into a half-size
 * VolatileImage and scaled up two times. While percent is at least 0, it also draws a message, a
 * progress bar and a status line at full size. Each setter stores its value and repaints. A
 * negative percent, which is the starting value of -1, hides the bar.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.VolatileImage;

import javax.swing.JPanel;

public final class ProgressPanel extends JPanel{
	private String title = "Cliff Blaster Launcher";
	private VolatileImage buffer;
	private int percent = -1;
	private String message = "";
	private String status = "";
	
	@Override
	public final void paintComponent(Graphics g0){
		// the background and title are drawn at half size and scaled up
		int width = getWidth() / 2, height = getHeight() / 2;
		// The buffer is recreated when it is missing, its contents were lost, or the panel size
		// changed.
		if(buffer == null || buffer.contentsLost() || buffer.getWidth(this) / 2 != width || buffer.getHeight(this) / 2 != height){ 
			buffer = this.createVolatileImage(width, height);
		}
		Graphics2D g = (Graphics2D)buffer.getGraphics();
		
		//background
    	g.setPaint(new GradientPaint(0f, 0f, Color.BLACK, 0f, height, new Color(0x303060)));
    	g.fillRect(0, 0, width, height);
    	g.setPaint(null);
    	
    	
    	int contentTop;
    	// With no bar and some child components, the title is placed relative to the topmost
    	// child. Child y values are in full-size pixels, so after halving and scaling back up, the
    	// title baseline lands about 10 px above that child.
    	if(percent < 0 && getComponents().length > 0){
    		contentTop = getComponents()[0].getY() - 10;
        	for(Component com : getComponents()){
        		if(contentTop > com.getY() - 10){
        			contentTop = com.getY() - 10;
        		}
        	}    
    	} else{
    		// Without children, or while progress shows, a 600 px tall panel gives height 300 and
    		// contentTop 200. titleY is then 100 in the buffer, which is 200 on screen, a third of
    		// the way down.
    		contentTop = (int)(height / 1.5f);
    	}    	
    	int titleY = contentTop / 2;
    	

    	//title
    	g.setColor(Color.WHITE);
    	g.setFont(new Font(null, Font.BOLD, 20));
    	g.drawString(title, width / 2 - g.getFontMetrics().stringWidth(title) / 2, titleY);
    	
    	g0.drawImage(buffer, 0, 0, width * 2, height * 2, this);
    	
    	//progressbar/message
    	if(percent >= 0){
    		int progressY = (int)(getHeight() / 1.5f);
	    	g0.setColor(Color.WHITE);
	    	g0.setFont(new Font(null, Font.PLAIN, 20));
	    	g0.drawString(message, width - g.getFontMetrics().stringWidth(message) / 2, progressY);
	    	
	    	g0.setColor(Color.GRAY);
	    	// The 384 px bar is centred on width, which is half the panel width and so its centre.
	    	// A percent of 50 fills 192 px.
	    	g0.fillRect(width - 192, progressY + 25, 384, 10);
	    	
	    	g0.setColor(new Color(0x66FF66));
	    	g0.fillRect(width - 192, progressY + 25, (int)(percent / 100f * 384f), 10);
	    	
	    	// The status is a second, smaller line of text under the bar.
	    	g0.setColor(Color.WHITE);
	    	g0.setFont(new Font(null, Font.PLAIN, 14));
	    	g0.drawString(status, width - g0.getFontMetrics().stringWidth(status) / 2, progressY + 60);
    	}
    	g.dispose();
	}
	
	public final void setTitle(String title){
		this.title = title;
		this.repaint();
	}
	
	public final void setMessage(String message){
		this.message = message;
		this.repaint();
	}
	
	public final void setStatus(String status){
		this.status = status;
		this.repaint();
	}
	
	public final void setProgress(int percent){
		// Only the top is clamped. Any negative value hides the bar.
		this.percent = Math.min(100, percent);
		this.repaint();
	}
}
