/*
 * Keeps a string key-value map stored in one file through Java object serialization. The
 * constructor loads the map from the file. setItem and removeItem change memory and then rewrite
 * the whole file, while getItem reads memory only.
 */
package com.hd123.dpos.dbrowser.js2java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Storage {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private String path;
    /**
     * Starts empty and stays empty when the file is missing or cannot be deserialized.
     */
    private Map<String, String> map = new HashMap<String, String>();

    public Storage(String path) {
        this.path = path;
        loadMap();
    }

    @SuppressWarnings("unchecked")
    private void loadMap() {
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    // An object that is not a Map fails this cast; the failure is logged and the
                    // empty map is kept.
                    map = (Map<String, String>) ois.readObject();
                } catch (Exception e) {
                    logger.error("读取错误", e);
                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("读取错误", e);
        }
    }

    private void saveMap() {
        try {
            File file = new File(path);
            // Parent directories and the file are created first, so the first save also works on a
            // fresh path.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = null;
            ObjectOutputStream out = null;
            try {
                fos = new FileOutputStream(file);
                out = new ObjectOutputStream(fos);
                // The full map is written each time, so saving costs more as entries grow.
                out.writeObject(map);
                out.flush();
            } catch (Exception e) {
                logger.error("保存错误", e);
            } finally {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception e) {
            logger.error("读取错误", e);
        }
    }

    public void setItem(String key, String value) {
        map.put(key, value);
        saveMap();
    }

    public void removeItem(String key) {
        map.remove(key);
        saveMap();
    }

    public String getItem(String key) {
        return map.get(key);
    }

    /**
     * Returns the live map: changes made through it reach the file only at the next setItem or
     * removeItem.
     */
    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Manual check: stores one entry, which also writes the file, then prints the map.
     */
    public static void main(String[] args) {
        Storage storage = new Storage("C:\\Users\\demo\\AppData\\Local\\dbrowser\\chrome\\tmp\\appStorage");
        storage.setItem("localhost", "172.17.5.238");
        System.out.println(storage.getMap().toString());
    }

}
