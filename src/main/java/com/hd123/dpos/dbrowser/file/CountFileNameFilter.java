/*
 * Accepts either date-directory names in yyyy-MM-dd form or files with a .dat extension, so one
 * filter serves both the root listing and each date directory.
 */
package com.hd123.dpos.dbrowser.file;

import java.io.File;
import java.io.FilenameFilter;

public class CountFileNameFilter implements FilenameFilter{

  @Override
  public boolean accept(File dir, String name) {
    String[] arrName = name.split("\\.");
    // A 10-character name is read as yyyy-MM-dd: substring(5, 7) is the month and must be 1 to 12,
    // so "03" passes.
    if(name.length()==10
        &&Integer.parseInt(name.substring(5, 7))>0&&Integer.parseInt(name.substring(5, 7))<13){
      return true;
    }
    // Only the part after the first dot is checked: "count_14.dat" splits into [count_14, dat] and
    // is accepted.
    if(arrName.length > 1 && arrName[1].equalsIgnoreCase("dat")){
      return true;
    }
    return false;
  }

}
