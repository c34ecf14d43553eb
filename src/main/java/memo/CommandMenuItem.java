/*
 * A menu item bound to one Command: choosing it runs execute with the item as requester, and the
 * change listener turns arm transitions into showDescription and hideDescription calls.
 */
package memo;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tool.ActionMenuItem;

/**
 * 選ぶと Command を実行し、選択中(arm)の間はその説明を表示するメニューアイテム
 */
public class CommandMenuItem extends ActionMenuItem implements ChangeListener {
	Command command;
	boolean armed = false;

	public CommandMenuItem(String title, Command command) {
		super(title);
		this.command = command;
		addChangeListener(this);
	}

	public void actionPerformed(ActionEvent ev) {
		command.execute(this);
	}

	public void stateChanged(ChangeEvent e) {
		// Change events also fire for other state changes, so comparing with the stored flag lets
		// each arm or disarm reach the command once.
		if (armed == isArmed()) {
			return;
		}
		armed = isArmed();
		if (armed) {
			command.showDescription();
		} else {
			command.hideDescription();
		}
	}
}
