/*
 * A window with a four-column grid of buttons and a read-only message line along the bottom, plus
 * a menu bar created when the first menu is added. The system close box is routed to close(), so
 * subclasses decide whether and how the window goes away.
 */
package memo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 下にボタンバーとメッセージ行を持つウィンドウ。閉じるときは close() が呼ばれる
 */
public class MemoFrame extends JFrame {
	/**
	 * Zero rows with four columns: the grid gains a row for every fourth button.
	 */
	JPanel buttonBar = new JPanel(new GridLayout(0, 4));
	JTextField message = new JTextField();

	public MemoFrame(String title) {
		super(title);
		message.setEditable(false);
		JPanel south = new JPanel(new BorderLayout());
		south.add(buttonBar, BorderLayout.CENTER);
		south.add(message, BorderLayout.SOUTH);
		getContentPane().add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	public void addJButton(CommandButton button) {
		buttonBar.add(button);
	}

	public void showMessage(String msg) {
		message.setText(msg);
	}

	public void addJMenu(JMenu menu) {
		if (getJMenuBar() == null) {
			setJMenuBar(new JMenuBar());
		}
		getJMenuBar().add(menu);
	}

	/** ウィンドウが閉じられたときの処理。サブクラスが置き換える */
	protected void close() {
		dispose();
	}

	/** エディタが編集しているページ。ページを持たないウィンドウは null */
	public MemoPage getMemoPage() {
		return null;
	}
}
