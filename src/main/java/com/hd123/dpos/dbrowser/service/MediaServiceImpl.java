/*
 * Passes each media report to the shared FileWriteThread instance through add and returns the list
 * held by the shared LoadMediaList instance. It keeps no state of its own.
 */
package com.hd123.dpos.dbrowser.service;

import com.hd123.dpos.dbrowser.entity.Media;
import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.file.FileWriteThread;
import com.hd123.dpos.dbrowser.media.LoadMediaList;

public class MediaServiceImpl implements MediaService {

  @Override
  public void report(MediaCount mediaCount) {
    FileWriteThread.getInstance().add(mediaCount);
  }

  @Override
  public Media get() {
    return LoadMediaList.getInstance().get();
  }

}
