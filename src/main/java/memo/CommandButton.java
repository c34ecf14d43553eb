/*
 * A Swing button bound to one Command: a click runs execute with the button itself as the
 * requester, and pointer enter and exit call showDescription and hideDescription, so the
 * description shows only while the pointer is over it.
 */
package memo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * 押すと Command を実行し、マウスが乗っている間はその説明を表示するボタン
 */
public class CommandButton extends JButton implements ActionListener {
	Command command;

	public CommandButton(String title, Command command) {
		super(title);
		this.command = command;
		addActionListener(this);
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				command.showDescription();
			}

			public void mouseExited(MouseEvent e) {
				command.hideDescription();
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		command.execute(this);
	}
}
