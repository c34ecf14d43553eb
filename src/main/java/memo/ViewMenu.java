package memo;

import javax.swing.JMenu;

/**
 * 表示メニュー
 */
public class ViewMenu extends JMenu {
}
