package memo.option.replace;

import memo.Command;

class Replace implements Command {
	ReplaceOptionFrame frame;

	Replace(ReplaceOptionFrame frame) {
		this.frame = frame;
	}

	public boolean execute(Object obj) {
		frame.replace();
		return true;
	}

	public void showDescription() {
		frame.showMessage("選択中の箇所を置換しますか?");
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
