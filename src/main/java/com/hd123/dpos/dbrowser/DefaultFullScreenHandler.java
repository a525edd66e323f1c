/*
 * Moves a single BrowserView between the main frame and a second maximized frame when a page
 * enters or leaves full screen. The swap runs on the Swing event thread and leaves only one of the
 * two frames visible.
 */
package com.hd123.dpos.dbrowser;

import com.teamdev.jxbrowser.chromium.FullScreenHandler;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * <p>
 * 处理 切换全屏的操作
 *</p>
 */
public class DefaultFullScreenHandler implements FullScreenHandler {

    private final JFrame parentFrame;
    private final BrowserView view;

    /**
     * Built once in the constructor and reused for every full-screen entry; it stays hidden until
     * the first entry.
     */
    private final JFrame frame;
    public DefaultFullScreenHandler(JFrame parentFrame, BrowserView view) {
	this.parentFrame = parentFrame;
	this.view = view;
	frame = createFrame();
    }
    private static JFrame createFrame() {
	JFrame frame = new JFrame();
	frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
	return frame;
    }

    public void onFullScreenEnter() {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		parentFrame.getContentPane().remove(view);
		frame.getContentPane().add(view);
		frame.setVisible(true);
		// The target frame is shown before the source is hidden, so a window stays on screen
		// throughout the swap.
		parentFrame.setVisible(false);
	    }
	});
    }
    public void onFullScreenExit() {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		frame.getContentPane().remove(view);
		parentFrame.getContentPane().add(view);
		parentFrame.setVisible(true);
		frame.setVisible(false);
	    }
	});
    }
}
