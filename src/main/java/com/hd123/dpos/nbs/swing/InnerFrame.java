/*
 * An internal frame with no title bar or edge panes, which can be brought back. The constructor
 * saves the original UI delegate before removing the panes, and showPanel reinstalls that
 * delegate. updateUI runs hidePanel again while the frame is hidden, because a look-and-feel
 * change installs a new delegate with fresh panes.
 */
package com.hd123.dpos.nbs.swing;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class InnerFrame extends JInternalFrame {

  private static final long serialVersionUID = 595507407081182414L;
  boolean isHidden = false;
  BasicInternalFrameUI oldUi = null;

  public InnerFrame() {
    super();
    // Saved before hidePanel runs, so showPanel can restore a delegate that still has its title
    // pane.
    oldUi = (BasicInternalFrameUI) getUI();
    maximizable = true;
    closable = false;
    this.hidePanel();
    setBorder(BorderFactory.createEmptyBorder());
  }

  public void hidePanel() {
    // 清空原来控制面板
    ((BasicInternalFrameUI) getUI()).setNorthPane(null);
    ((BasicInternalFrameUI) getUI()).setEastPane(null);
    ((BasicInternalFrameUI) getUI()).setWestPane(null);
    ((BasicInternalFrameUI) getUI()).setSouthPane(null);
    putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
    isHidden = true;
  }

  public void showPanel() {
    setUI(oldUi);
    putClientProperty("JInternalFrame.isPalette", Boolean.FALSE);
    isHidden = false;
  }

  @Override
  public void updateUI() {
    // super.updateUI also runs during the super constructor, before isHidden is set, so hiding
    // there is done by the constructor's own call.
    super.updateUI();
    if (isHidden)
      this.hidePanel();
  }
}
