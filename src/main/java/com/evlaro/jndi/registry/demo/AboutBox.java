/*
 * Builds a modal, fixed-size about dialog. A panel sits in the center, above a four-row grid that
 * holds a spacer, two text labels and a centered OK button. The constructor lays everything out
 * once, and pressing OK or closing the window disposes the dialog.
 */
package com.evlaro.jndi.registry.demo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutBox extends JDialog {

  public AboutBox(JFrame parent) {
    super(parent, "About...");
    // DISPOSE_ON_CLOSE makes the window's close button release the dialog the same way the OK
    // button does.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    initControls();
  }
  private void initControls() {
    // create panels
    JPanel jPanelMain = new JPanel(new BorderLayout());
    JPanel image = new ImagePanel();
    jPanelMain.add(image, BorderLayout.CENTER);

    // create button panel
    JButton jButtonOK = new JButton("OK");
    jButtonOK.addActionListener(okActionListener(jButtonOK));
    JPanel jPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    jPanel1.add(new JLabel("Copyright(c) 2003 Acme Soft"));
    JPanel jPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    jPanel2.add(new JLabel("Info: www.acme-soft.example"));
    JPanel jPanel3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    jPanel3.add(Box.createHorizontalGlue());
    jPanel3.add(jButtonOK);
    jPanel3.add(Box.createHorizontalGlue());
    // The grid has four equal rows, and the 20-pixel strut in the first row pads the text away
    // from the center panel.
    JPanel jPanelInfo = new JPanel(new GridLayout(4, 1, 0, 0));
    jPanelInfo.add(Box.createVerticalStrut(20));
    jPanelInfo.add(jPanel1);
    jPanelInfo.add(jPanel2);
    jPanelInfo.add(jPanel3);
    jPanelMain.add(jPanelInfo, BorderLayout.SOUTH);
    jPanelMain.setBorder(
        BorderFactory.createEmptyBorder(0, 0, 10, 0));
    getContentPane().add(jPanelMain);
    // finish setting up the components
    setSize(200, 240);
    // Because the dialog is modal, showing it blocks input to the parent frame until the dialog is
    // disposed.
    setModal(true);
    setResizable(false);
  }

  private ActionListener okActionListener(final JButton jButtonOK) {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The dialog is hidden first and then disposed, so it leaves the screen before its native
        // resources are freed.
        hide();
        dispose();
      }
    };
  }
}
