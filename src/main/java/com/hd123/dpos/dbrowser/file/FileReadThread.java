/*
 * Runs once on its own thread and totals stored play time per media id for reporting. It walks the
 * date directories under ROOT_PATH and deletes those with no matching files. For every other .dat
 * file except the current hour's, it reads each serialized MediaCount and sums playTime for equal
 * ids. Each file's totals are passed to ReportMediaCount.add together with that file.
 */
package com.hd123.dpos.dbrowser.file;

import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.media.ReportMediaCount;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 从现有文件中读取然后计算累计
 * 
 */
public class FileReadThread extends FileRoot{

  /**
   * %tF formats a Date as yyyy-MM-dd, the same form PATH uses for date directories.
   */
  private String TODAY = "%tF";

  @Override
  public void run() {
    count();
  }

  private void count() {
    File root = new File(ROOT_PATH);
    if (!root.exists() || !root.isDirectory())
      root.mkdir();
    File[] dateDirs = root.listFiles(new CountFileNameFilter());
    if (dateDirs != null && dateDirs.length > 0) {
      for (File dateDir : dateDirs) {
        if (dateDir.isDirectory()) {
          if (dateDir.listFiles(new CountFileNameFilter()) != null
              && dateDir.listFiles(new CountFileNameFilter()).length != 0) {
            sumTimeAndReport(dateDir);
          } else {
            // File.delete removes only an empty directory, so a directory that still holds
            // non-matching files stays.
            dateDir.delete();
          }
        }
      }
    }

  }

  private void sumTimeAndReport(File dateDir) {
    File[] files = dateDir.listFiles(new CountFileNameFilter());
    for (File dataFile : files) {
      // Skips the file FileWriteThread may still be appending to, which is today's directory and
      // this hour's count_HH.dat.
      if (!(dateDir.getName().equalsIgnoreCase(String.format(TODAY, new Date()))
          && dataFile.getName().equalsIgnoreCase(String.format(FILE, new Date())))) {
        Map<String, MediaCount> counts = new HashMap<String, MediaCount>();
        readFile(dataFile, counts);
        if (!counts.isEmpty()) {
          List<MediaCount> reports = new ArrayList<MediaCount>();
          for (String key : counts.keySet()) {
            reports.add(counts.get(key));
          }
          System.out.println(counts);
          ReportMediaCount.getInstance().add(reports, dataFile);
        }
      }
    }

  }

  /**
   * The loop normally ends by EOFException, not by a null read. Closing ois also closes in, so in
   * is closed directly only when the ObjectInputStream constructor failed. Example: records A=30,
   * A=20, B=10 give A=50 and B=10, with the first A object kept and updated.
   */
  private Map<String, MediaCount> readFile(File file, Map<String, MediaCount> counts) {
    ObjectInputStream ois = null;
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      ois = new ObjectInputStream(in);
      Object obj = null;
      while ((obj = ois.readObject()) != null) {
        if (obj instanceof MediaCount) {
          MediaCount p = (MediaCount) obj;
          if (counts.containsKey(p.getId())) {
            MediaCount tmp = counts.get(p.getId());
            tmp.setPlayTime(tmp.getPlayTime() + p.getPlayTime());
          } else {
            counts.put(p.getId(), p);
          }
        }
      }
      ois.close();
    } catch (EOFException ex) {
      // 读到文件末尾
    } catch (Exception ex) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, ex.getMessage(), ex);
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return counts;

  }
}
