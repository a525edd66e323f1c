// Stand-in for the exe4j runtime class com.exe4j.runtime.util.FileUtil (shipped by the
// installer, not served). Here deleteDirectory removes a folder tree.
package com.exe4j.runtime.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil {
  public static void deleteDirectory(File dir) throws IOException {
    try (Stream<Path> paths = Files.walk(dir.toPath())) {
      for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(p);
      }
    }
  }
}
