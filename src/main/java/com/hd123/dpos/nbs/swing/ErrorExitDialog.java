/*
 * Shows a modal error message with a single close button, then ends the process. The call to
 * setVisible(true) on the modal dialog blocks until the user clicks the button, presses C, or
 * closes the dialog. After that the dialog is disposed, the browser service closes the
 * application, and System.exit(0) runs. The frame that owns the dialog is never shown: it supplies
 * the title and parent, and it exits the process if it is ever closed.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.dbrowser.util.SingletonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ErrorExitDialog {
  public static void doExit(String msg) {
    final JFrame errorFrame = new JFrame(SingletonUtils.getFullName());
    errorFrame.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    final JOptionPane pane = new JOptionPane();
    pane.setOptionType(JOptionPane.DEFAULT_OPTION);
    pane.setMessageType(JOptionPane.ERROR_MESSAGE);
    pane.setMessage(msg);
    JButton closeButton = new JButton("关闭(C)");
    closeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Setting a value on the pane makes the dialog built by createDialog hide itself, which
        // ends the modal wait.
        pane.setValue(JOptionPane.CLOSED_OPTION);
      }
    });
    // The C key with no modifiers fires the same action wherever focus is in the dialog's window,
    // matching the C on the button label.
    closeButton.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        pane.setValue(JOptionPane.CLOSED_OPTION);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    pane.setOptions(new Object[] { closeButton });
    final JDialog dialog = pane.createDialog(errorFrame, "提示");
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setModal(true);
    // Modal, so this call returns only after the dialog has been closed.
    dialog.setVisible(true);
    dialog.setVisible(false);
    dialog.dispose();
    BrowserServiceImpl.getInstance().closeApp();
    System.exit(0);
  }
}
