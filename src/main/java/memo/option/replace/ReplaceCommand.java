/*
 * Base of the search and replace buttons' commands: subclasses supply execute, and hovering writes
 * the given description to the frame's message line.
 */
package memo.option.replace;

import memo.Command;

/**
 * 検索/置換ウィンドウのボタンの処理。説明はウィンドウのメッセージ行に出す
 */
abstract class ReplaceCommand implements Command {
	ReplaceOptionFrame frame;
	String description;

	ReplaceCommand(ReplaceOptionFrame frame, String description) {
		this.frame = frame;
		this.description = description;
	}

	public void showDescription() {
		frame.showMessage(description);
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
