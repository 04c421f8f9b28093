/*
 * Stand-in for the game, which can't be had here: it shows the launch parameters the launcher
 * hands it and prints them once, and does nothing more. Packed into stubs/target/client/vallabex.jar.
 */
package com.vallabex.game;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;

public class VallaBexApplet extends Applet {
	private static final String[] PARAMETERS = { "username", "sessionid", "serverip", "serverport", "mppass", "protocol" };

	@Override
	public void init() {
		setBackground(Color.BLACK);
		for (String name : PARAMETERS)
			System.out.println(name + "=" + getParameter(name));
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(Color.WHITE);
		g.drawString("Stand-in game", 20, 30);
		for (int i = 0; i < PARAMETERS.length; i++)
			g.drawString(PARAMETERS[i] + ": " + getParameter(PARAMETERS[i]), 20, 60 + i * 20);
	}
}
