/*
 * Maps a key to one node of the list by its hash. floorMod keeps negative hashes in range, e.g. -7
 * over 3 nodes gives index 2.
 */
package com.hd123.dpos.nbs.util;

import java.util.List;

/**
 * 按 key 的 hash 选取一个节点
 */
public class ShardUtil<T> {
  private final List<T> nodes;

  public ShardUtil(List<T> nodes) {
    this.nodes = nodes;
  }

  public T getShardInfo(String key) {
    return nodes.get(Math.floorMod(key.hashCode(), nodes.size()));
  }
}
