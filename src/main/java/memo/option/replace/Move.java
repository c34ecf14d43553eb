package memo.option.replace;

import memo.Command;

class Move implements Command {
	ReplaceOptionFrame frame;
	int delta;

	Move(ReplaceOptionFrame frame, int delta) {
		this.frame = frame;
		this.delta = delta;
	}

	public boolean execute(Object obj) {
		frame.move(delta);
		return true;
	}

	public void showDescription() {
		frame.showMessage(delta < 0 ? "前の箇所へ移りますか?" : "次の箇所へ移りますか?");
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
