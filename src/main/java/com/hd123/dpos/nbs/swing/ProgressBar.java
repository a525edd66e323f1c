package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.entity.ImageConfig;
import com.hd123.dpos.nbs.entity.LoadImage;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that draws the startup image, with a thin progress line and a percentage label near its
 * bottom edge. init chooses the icon: it takes the first entry in the sorted local image
 * configuration whose start-to-end window contains the current time, and uses its remote icon and
 * theme color. Otherwise it falls back to the bundled icon and a default red. The icon, theme
 * color and label are static, so every instance shares them. paint reads icon, so init must run
 * before the panel is painted. setProgress ignores values outside the minimum-to-maximum range.
 */
public class ProgressBar extends JPanel {
  private static final long serialVersionUID = 1L;
  private static JLabel label = new JLabel();
  private static ImageConfig imageConfig = null;
  private static Color themeColor = null;
  private static ImageIcon icon = null;
  private int minimumProgress;
  private int maximumProgress;
  private int progress;
  private Color backgroundColor;
  private Color foregroundColor;
  private Color digitalColor;

  public ProgressBar() {
    setMinimumProgress(0);
    setMaximumProgress(100);
    setProgress(0);
    setBackgroundColor(new Color(249, 57, 82));
    setForegroundColor(Color.black);
    setDigitalColor(Color.white);
  }

  public void init() {
    Date current = new Date();
    try {
      imageConfig = ImageUtils.getLocalImageConfig();
      // A missing config or image list skips the search, and the defaults below apply.
      if (imageConfig != null && imageConfig.getImages() != null) {
        imageConfig.sort();
        for (LoadImage item : imageConfig.getImages()) {
          if (item.getStartTime().compareTo(current) <= 0
              && item.getEndTime().compareTo(current) >= 0) {
            icon = ImageUtils.getRemoteLoadingIcon(item);
            if (icon != null && item.getThemeColor() != null) {
              // The leading character is dropped and the rest is parsed as hex; for example,
              // "#FF0000" gives 0xFF0000, pure red. A parse failure goes to the catch, which
              // clears both the icon and the color.
              themeColor = new Color(Integer.parseInt(item.getThemeColor().substring(1), 16));
            }
            // Only the first matching entry is tried, even if its remote icon could not be loaded.
            break;
          }
        }
      }
    } catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      icon = null;
      themeColor = null;
    }
    LoggerProvider.getBrowserLogger().log(Level.INFO,
        "===== remoteImage is exist " + (icon != null) + "======");
    // Both fallbacks apply independently, so a remote icon with no theme color still gets the
    // default red line.
    icon = icon == null ? ImageUtils.getLoadingIcon() : icon;
    themeColor = themeColor == null ? new Color(204, 34, 36) : themeColor;
    int imageWidth = icon.getIconWidth();
    int imageHeight = icon.getIconHeight();
    label.setIcon(icon);
    // imageWidth and imageHeight come from the same icon, so both offsets are zero and the label
    // sits at the origin, 200 by 200.
    label.setBounds(icon.getIconWidth() / 2 - imageWidth / 2,
        icon.getIconHeight() / 2 - imageHeight / 2, 200, 200);
    add(label, BorderLayout.CENTER);
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D graphics2d = (Graphics2D) g;
    graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int y = 0;
    int fontSize = 12;
    y = icon.getIconHeight() - 2;
    graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
    graphics2d.setStroke(new BasicStroke(2.0f));
    graphics2d.setColor(new Color(216, 216, 216));
    graphics2d.drawLine(0, y, icon.getIconWidth(), y);
    graphics2d.setColor(themeColor);
    // The colored line's length is proportional to progress out of 100. For example, a 400 px icon
    // at progress 37 gives 148 px. This assumes the maximum stays at 100.
    graphics2d.drawLine(0, y, icon.getIconWidth() * progress / 100, y);
    graphics2d.setColor(new Color(44, 32, 54));
    graphics2d.setFont(new Font("黑体", Font.BOLD, fontSize));
    // Below 90 the label steps in fives (37 shows 35). From 90 on it shows the exact value, so the
    // slow final steps are each visible.
    int num = progress / 5 * 5;
    if (progress >= 90) {
      num = progress;
    }
    graphics2d.drawString("启动中 " + num + "%", icon.getIconWidth() / 2 - 30,
        icon.getIconHeight() - fontSize - 2);
  }

  public int getMinimumProgress() {
    return minimumProgress;
  }

  /**
   * Each bound is checked against the other. The constructor sets the minimum first, while the
   * maximum is still 0: 0 ≤ 0 passes, and then 100 ≥ 0 passes.
   */
  public void setMinimumProgress(int minimumProgress) {
    if (minimumProgress <= getMaximumProgress()) {
      this.minimumProgress = minimumProgress;
    }
  }

  public int getMaximumProgress() {
    return maximumProgress;
  }

  public void setMaximumProgress(int maximumProgress) {
    if (maximumProgress >= getMinimumProgress()) {
      this.maximumProgress = maximumProgress;
    }
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    // Values out of range are dropped silently without a repaint, so LoadingScreen's final steps
    // stay within 0 to 100.
    if (progress >= getMinimumProgress() && progress <= getMaximumProgress()) {
      this.progress = progress;
      repaint();
    }
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
    repaint();
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(Color foregroundColor) {
    this.foregroundColor = foregroundColor;
    repaint();
  }

  public Color getDigitalColor() {
    return digitalColor;
  }

  public void setDigitalColor(Color digitalColor) {
    this.digitalColor = digitalColor;
    repaint();
  }
}
