/*
 * Opens a visible window at once that renders the given HTML in a scrolling, read-only editor
 * pane.
 */
package memo.option.project;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * HTML を表示するウィンドウ
 */
public class HTMLViewer extends JFrame {
	JEditorPane pane;

	public HTMLViewer(String html) {
		super("実行結果");
		pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		getContentPane().add(new JScrollPane(pane));
		setSize(600, 500);
		setVisible(true);
	}
}
