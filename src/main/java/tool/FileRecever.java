package tool;

import java.io.File;

/**
 *  ファイルを受け取る DnDJTree のためのインタフェース
 */

public interface FileRecever {
  /**
   * FileNode's edit item hands its own file to the tree here.
   */
  void add(File file);
}
