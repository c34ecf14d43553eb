package memo.option.replace;

import memo.Command;

class Reset implements Command {
	ReplaceOptionFrame frame;

	Reset(ReplaceOptionFrame frame) {
		this.frame = frame;
	}

	public boolean execute(Object obj) {
		frame.reset();
		return true;
	}

	public void showDescription() {
		frame.showMessage("置換した箇所を元に戻しますか?");
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
