/*
 * Tree node holding one compiler message with no source file; hovering puts it in the message
 * line, and running it puts it in the frame's second text area.
 */
package memo.option.project;

import memo.Command;

import tool.DnDTreeNode;

/**
 * ファイルの分からないコンパイラのメッセージ。選ぶとそのメッセージを表示する
 */
public class ErrorNode extends DnDTreeNode implements Command {
	ProjectTreeFrame frame;
	String msg;

	public ErrorNode(ProjectTree tree, ProjectTreeFrame frame, String msg) {
		super(tree, msg);
		this.frame = frame;
		this.msg = msg;
	}

	public boolean execute(Object obj) {
		frame.setText2(msg);
		return true;
	}

	public void showDescription() {
		frame.showMessage(msg);
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
