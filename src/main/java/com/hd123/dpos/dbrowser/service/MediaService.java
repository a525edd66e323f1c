package com.hd123.dpos.dbrowser.service;

import com.hd123.dpos.dbrowser.entity.Media;
import com.hd123.dpos.dbrowser.entity.MediaCount;

/**
 * 媒体服务接口
 *
 */
public interface MediaService {
  /**
   * 获取媒体列表
   * 
   * @return
   */
  Media get();
  /**
   * 上报影音
   * @param mediaCount
   */
  void report(MediaCount mediaCount);
}
