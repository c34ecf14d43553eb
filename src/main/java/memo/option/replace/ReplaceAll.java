package memo.option.replace;

import memo.Command;

class ReplaceAll implements Command {
	ReplaceOptionFrame frame;

	ReplaceAll(ReplaceOptionFrame frame) {
		this.frame = frame;
	}

	public boolean execute(Object obj) {
		frame.replaceAll();
		return true;
	}

	public void showDescription() {
		frame.showMessage("見つけた箇所をすべて置換しますか?");
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
