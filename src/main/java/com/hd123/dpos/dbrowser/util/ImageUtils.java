/*
 * Loads Swing icons, preferring files under the images folder of the directory named by the
 * dbrowser.install.dir system property. When no such file exists, it falls back to classpath
 * resources under images.
 */
package com.hd123.dpos.dbrowser.util;

import com.hd123.dpos.nbs.util.ShardUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;

import javax.swing.ImageIcon;

/**
 * 图片工具类
 *
 */
public class ImageUtils {

  public static ImageIcon getIcon(String fileName) {
    String installDir = System.getProperty("dbrowser.install.dir");
    File file = new File(installDir + "/images/" + fileName);
    if (file.exists()) {
      try {
        return new ImageIcon(file.toURI().toURL());
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
    // Also reached when the file's URL is malformed.
    return new ImageIcon(ImageUtils.class.getClassLoader().getResource("images/" + fileName));
  }

  public static ImageIcon getClassIcon(String fileName) {
    return new ImageIcon(ImageUtils.class.getClassLoader().getResource("images/" + fileName));
  }

  public static ImageIcon getLoadingIcon() {
    String installDir = System.getProperty("dbrowser.install.dir");
    File file = new File(installDir + "/images/loading");
    if (file.exists()) {
      try {
        File[] loadingFiles = file.listFiles();
        ShardUtil<File> loadings = new ShardUtil<File>(Arrays.asList(loadingFiles));
        // This gives a whole number from 0 to 9999 whose decimal string keys ShardUtil's choice of
        // one file in the loading folder. For example, 4821 becomes the key "4821", so calls with
        // different keys can return different images.
        int num = new Double(Math.random() * 10000).intValue();
        File loading = loadings.getShardInfo(Integer.toString(num));
        return new ImageIcon(loading.toURI().toURL());
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
    return new ImageIcon(ImageUtils.class.getClassLoader().getResource("images/loading.gif"));
  }
}
