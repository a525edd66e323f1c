/*
 * Loads image icons, preferring files in the install directory's images folder and falling back to
 * class-path resources. It also caches a JSON image configuration read from the remote download
 * directory. getLoadingIcon picks one file from images/loading through ShardUtil, keyed by a
 * random number, so repeated calls can return different loading images. The cached ImageConfig is
 * read once and can be replaced through setLocalImageConfig.
 */
package com.hd123.dpos.nbs.util;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.ImageConfig;
import com.hd123.dpos.nbs.entity.LoadImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {

    private static Logger logger = LoggerFactory.getLogger(ImageUtils.class);
    private static ImageConfig imageConfig = null;

    public static ImageIcon getIcon(String fileName) {
        String path = System.getProperty("dbrowser.install.dir");
        // If the system property is unset, the path starts with "null/images/", which normally
        // does not exist, so the class-path copy is used.
        File file = new File(path + "/images/" + fileName);
        if (file.exists()) {
            try {
                return new ImageIcon(file.toURI().toURL());
            } catch (MalformedURLException e) {
                logger.error(e.getMessage());
            }
        }
        return new ImageIcon(ImageUtils.class.getClassLoader().getResource("images/" + fileName));
    }

    public static ImageIcon getClassIcon(String fileName) {
        return new ImageIcon(ImageUtils.class.getClassLoader().getResource("images/" + fileName));
    }

    public static ImageIcon getLoadingIcon() {
        String path = System.getProperty("dbrowser.install.dir");
        File file = new File(path + "/images/loading");
        logger.info("====== default load image ======");
        if (file.exists()) {
            try {
                File[] loadingFiles = file.listFiles();
                ShardUtil<File> loadings = new ShardUtil<>(Arrays.asList(loadingFiles));
                // num is a random integer from 0 to 9999, and its decimal text is the key
                // ShardUtil uses to choose a file.
                int num = new Double(Math.random() * 10000).intValue();
                File loading = loadings.getShardInfo(Integer.toString(num));
                return new ImageIcon(loading.toURI().toURL());
            } catch (MalformedURLException e) {
                logger.error(e.getMessage());
            }
        }
        return new ImageIcon(ImageUtils.class.getClassLoader().getResource("images/loading.gif"));
    }

    public static ImageIcon getRemoteLoadingIcon(LoadImage image) {
        File file = new File(image.getFileDir() + File.separatorChar + image.getFileName());
        logger.info("======" + image.getFileName() + " exists " + file.exists() + " ======");
        if (file.exists()) {
            return new ImageIcon(image.getFileDir() + File.separatorChar + image.getFileName());
        }
        // Returns null when the file is missing, so callers have to handle an absent remote image.
        return null;
    }

    public static ImageConfig getLocalImageConfig() {
        // Reads the file only while nothing is cached; a missing file or a read error leaves the
        // cache null, so the next call tries again.
        if (imageConfig == null) {
            String remoteDir = System.getProperty("remote.download.dir");
            File file = new File(remoteDir + "/imageConfig.json");
            if (file.exists()) {
                try {
                    // The buffer is sized to the file length, and the bytes are decoded with the
                    // platform default charset.
                    byte[] content = new byte[(new Long(file.length())).intValue()];
                    FileInputStream in = new FileInputStream(file);
                    in.read(content);
                    in.close();
                    imageConfig = JSONObject.parseObject(new String(content), ImageConfig.class);

                } catch (IOException e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return imageConfig;
    }

    public static void setLocalImageConfig(ImageConfig item) {
        imageConfig = item;
    }
}
