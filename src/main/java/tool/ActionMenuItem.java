package tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * 自分自身をActionListenerとして登録するメニューアイテム
 */
public class ActionMenuItem extends JMenuItem implements ActionListener {

	/**
	 * Constructs a ActionMenuItem with no text or icon.
	 */
	public ActionMenuItem() {
		super();
		init();
	}

	/**
	 * Constructs a ActionMenuItem with an icon.
	 * @param icon  the Icon to display in the ActionMenuItem
	 */
	public ActionMenuItem(Icon icon) {
		super(icon);
		init();
	}

	/**
	 * Constructs a ActionMenuItem with text.
	 * @param text  the text of the ActionMenuItem
	 */
	public ActionMenuItem(String text) {
		super(text);
		init();
	}

	/**
	 * Constructs a ActionMenuItem with both text and an
	 * icon.
	 * @param text  the text of the ActionMenuItem
	 * @param icon  the icon of the ActionMenuItem
	 */
	public ActionMenuItem(String text, Icon icon) {
		super(text, icon);
		init();
	}

	/**
	 * Constructs a ActionMenuItem with text and a
	 * keyboard mnemonic.
	 * @param text  the text of the ActionMenuItem
	 * @param mnemonic  the keyboard mnemonic for the ActionMenuItem this is 
                        a KeyEvent.VK constant
	 */
	public ActionMenuItem(String text, int mnemonic) {
		super(text, mnemonic);
		init();
	}


	/**
	 * Every constructor ends here, so the item always receives its own action events. A subclass
	 * that overrides init without calling super loses that registration.
	 */
	protected void init() {
		addActionListener(this);
	}

	/**
	 * Empty by default, so a click does nothing until a subclass overrides this.
	 */
	public void actionPerformed(ActionEvent ev) {
	}
}
