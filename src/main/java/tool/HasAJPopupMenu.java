/*
 * One-method contract for objects that supply their own Swing popup menu.
 */
package tool;

import javax.swing.JPopupMenu;

public interface HasAJPopupMenu {
  JPopupMenu getJPopupMenu();
}
