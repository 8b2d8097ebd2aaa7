/*
 * Loads the picture once per panel from the class path and, at each repaint, draws it stretched to
 * the panel's current width and height.
 */
package com.evlaro.jndi.registry.demo;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The About box's picture, painted over the panel's area.
 */
public class ImagePanel extends JPanel {
  private Image image = new ImageIcon(
      ImagePanel.class.getResource("/com/evlaro/jndi/registry/demo/images/About.gif")).getImage();

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
  }
}
