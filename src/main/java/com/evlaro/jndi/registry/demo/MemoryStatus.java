package com.evlaro.jndi.registry.demo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;

public class MemoryStatus extends JPanel {

  private JProgressBar jProgressBarHeap;
  /** Creates a new instance of MemoryStatus */
  public MemoryStatus() {
    super(new BorderLayout());
    setBorder(BorderFactory.createLoweredBevelBorder());
    setPreferredSize(new Dimension(150, 21));
    setMinimumSize(new Dimension(150, 21));
    
    // add the progress bar
    jProgressBarHeap = new JProgressBar() {
      protected void paintComponent(Graphics g) {
        // Nothing, not even the background, is painted until the first timer tick has set the
        // string.
        if (getString() != null) {
          // fill background
          g.setColor(getBackground());
          g.fillRect(0, 0, getWidth(), getHeight());
          // fill foreground
          g.setColor(getForeground());
          if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
            g.setColor(Color.lightGray);
          }
          g.fillRect(0, 0, getWidth()*getValue()/getMaximum(), getHeight());
          // draw text
          g.setColor(Color.black);
          g.setFont(getFont().deriveFont(Font.BOLD));
          int x=0, y=0, width=getWidth(), height=getHeight();
          Insets b = getInsets(); // border insets
          x += b.left;
          y += b.top;
          width -= b.right + x;
          height -= b.bottom + y;
          FontMetrics fontSizer = g.getFontMetrics(g.getFont());
          int stringWidth = fontSizer.stringWidth(getString());
          // Centres the text inside the border insets; the baseline is placed so ascent and
          // descent straddle the vertical middle.
          g.drawString(getString(), x + (width - stringWidth)/2, 
              y + (height + fontSizer.getAscent() - fontSizer.getDescent())/2);
        }
      }
    };
    jProgressBarHeap.setBorderPainted(false);
    add(jProgressBarHeap, BorderLayout.CENTER);
    jProgressBarHeap.setMinimum(0);

    // add the garbage collection button
    jButtonGC = new JButton() {
      private Image image = null;
      {
        try {
          // This demo class's loader finds the images; the leading slash resolves the image from
          // the classpath root.
          URL imgURL = MemoryStatus.class.getResource(
              "/com/evlaro/jndi/registry/demo/images/Trash.gif");
          image = new ImageIcon(imgURL).getImage();
        }
        catch (Exception x) {
          System.out.println("Cannot find Trash.gif"); // the button is drawn without an image
          System.out.println(x.getMessage());
        }
      }
      protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        // Without the image only the background is painted, with no border.
        if (image == null) { // not loaded, don't draw
          return;
        }
        if (getModel().isPressed()) {
          BorderFactory.createLoweredBevelBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
          // Drawing one pixel further in while pressed gives the pushed look.
          g.drawImage(image, 3, 3, getWidth() - 4, getHeight() - 4, this);
        }
        else {
          BorderFactory.createEtchedBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
          g.drawImage(image, 2, 2, getWidth() - 4, getHeight() - 4, this);
        }
      }
    };
    jButtonGC.setPreferredSize(new Dimension(21, 21));
    jButtonGC.setMinimumSize(new Dimension(21, 21));
    jButtonGC.setBorderPainted(false);
    jButtonGC.addActionListener(gcActionListener(jButtonGC));
    add(jButtonGC, BorderLayout.EAST);

    // create update timer
    new Timer(1000, updateActionListener(jProgressBarHeap)).start();
  }
  private JButton jButtonGC;

  private ActionListener gcActionListener(final JButton jButtonGC) {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonGC.transferFocus();
        int i = 0;
        long beforeGCFreeHeapSize; 
        do {
          // Call gc() and wait for memory to be freed
          // NOTE: there is no guarantee that this combination 
          // of instructions will result in a full garbage collection.
          beforeGCFreeHeapSize = Runtime.getRuntime().freeMemory();
          System.gc();
          try { // wait for gc to finish its work
            Thread.sleep(111);
          }
          catch (Exception x) {}
          i++;
        } 
        // Runs at least 3 and at most 15 rounds, and after the third only while the free heap
        // keeps growing; with the 111 ms sleeps this holds the event thread for about 0.33 to 1.67
        // seconds.
        while ((beforeGCFreeHeapSize < Runtime.getRuntime().freeMemory() 
            || i < 3) && i < 15);
      }
    };
  }

  private ActionListener updateActionListener(final JProgressBar jProgressBarHeap) {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // update the memory status
        long totalMemory = Runtime.getRuntime().totalMemory(); // current heap allocated to the VM process
        long freeMemory = Runtime.getRuntime().freeMemory(); // out of the current heap, how much is free
        jProgressBarHeap.setString(
            (((totalMemory-freeMemory)/1000)
            + "Kb of "
            + (totalMemory/1000) + "Kb"));
        // Both numbers are scaled down by 10000 so they fit in an int; e.g. total 64,000,000 and
        // free 16,000,000 bytes give maximum 6400, value 4800 and the text "48000Kb of 64000Kb".
        jProgressBarHeap.setMaximum((int)(totalMemory/10000));
        jProgressBarHeap.setValue((int)((totalMemory-freeMemory)/10000));
      }
    };
  }
}
