/*
 * Queues MediaCount records and writes them on one daemon thread into the current hour's file.
 * Appended records form one continuous object stream, so FileReadThread can read a file with a
 * single ObjectInputStream. When a new hourly file starts and more than reportCycle has passed, a
 * FileReadThread is launched to report older files. load starts the thread and ReportMediaCount;
 * close interrupts the thread, which stops only once the queue is empty.
 */
package com.hd123.dpos.dbrowser.file;

import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.media.LoadMediaConfig;
import com.hd123.dpos.dbrowser.media.ReportMediaCount;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * 不定期的写入数据到文件中保存
 * 
 */
public class FileWriteThread extends FileRoot{

  /**
   * Static, so records queued before load replaces a terminated instance are written by the new
   * one.
   */
  private static ConcurrentLinkedQueue<MediaCount> queue = new ConcurrentLinkedQueue<MediaCount>();

  private volatile boolean run=false;
  private long countTime = reportDate().getTime();

  /**
   * The instance and the ROOT_PATH directory are created on the first getInstance call; INSTANCE
   * is not final so load can swap it.
   */
  private static class SingletonHolder {

    private static FileWriteThread INSTANCE = new FileWriteThread();
    static {
      File file = new File(ROOT_PATH);
      if (!file.exists())
        file.mkdirs();
    }
  }

  public static final FileWriteThread getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void load() {
    if (getState() == State.TERMINATED) { // 关闭后已结束的线程不能再次启动，换一个新实例
      SingletonHolder.INSTANCE = new FileWriteThread();
      SingletonHolder.INSTANCE.load();
      return;
    }
    // run guards against a second start(), which would throw IllegalThreadStateException.
    if(!run){
      setDaemon(Boolean.TRUE);
      start();
      run=true;
    }
    ReportMediaCount.getInstance().load();
  }

  /**
   * The interrupt is only a request: run keeps writing until the queue is empty, then exits.
   */
  public void close() {
    interrupt();
    ReportMediaCount.getInstance().close();
    
  }

  @Override
  public void run() {
    while (true) {
      if (this.queue.size() > 0) {
        MediaCount count = this.queue.poll();
        // 中断标志会关闭追加写用的文件通道：写入时先清除，写完再恢复
        boolean interrupted = Thread.interrupted();
        writeFile(count);
        if (interrupted)
          interrupt();
      } else {
        if (this.isInterrupted()){
          run=false;
          return;
        }
        try {
          Thread.sleep(60 * 1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          // 恢复中断标志，使线程能够退出
          interrupt();
        }
      }
    }
  }

  public void add(MediaCount count) {
    this.queue.offer(count);
  }

  private void writeFile(MediaCount count) {
    FileOutputStream outstream = null;
    ObjectOutputStream out = null;
    try {
      File file = new File(String.format(PATH + FILE, new Date(), new Date()));
      if (file.exists()) {
        outstream = new FileOutputStream(file, true);
        out = new ObjectOutputStream(outstream);
        // 截掉追加时新写入的 4 字节流头，使文件保持为单个对象流
        long pos = outstream.getChannel().position() - 4L;
        outstream.getChannel().truncate(pos);
      } else {
        if (!file.getParentFile().exists())
          file.getParentFile().mkdir();
        // Example: reportCycle 3600 gives 3,600,000 ms. With countTime at 10:00:00, a new file at
        // 11:00:05 is 3,605,000 ms later, so a report runs and countTime becomes 11:00:00.
        if(new Date().getTime() - countTime > LoadMediaConfig.getInstance().getConfig().getReportCycle() * 1000L){
          Thread thread = new FileReadThread();
          thread.setDaemon(Boolean.TRUE);
          thread.start();
          countTime = reportDate().getTime();
        }
        file.createNewFile();
        outstream = new FileOutputStream(file);
        out = new ObjectOutputStream(outstream);
      }
      out.writeObject(count);
      out.flush();
    } catch (Exception e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Formats the current time as yyyyMMdd HH and parses it back, which drops minutes and seconds
   * and gives the start of the current hour. On a parse failure it returns the current time.
   */
  private Date reportDate(){
    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd HH"); 
    String result_date = sdf.format(new Date());
    try {
      return sdf.parse(result_date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return new Date();
  }
}
