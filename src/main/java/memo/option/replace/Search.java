package memo.option.replace;

import memo.Command;

class Search implements Command {
	ReplaceOptionFrame frame;

	Search(ReplaceOptionFrame frame) {
		this.frame = frame;
	}

	public boolean execute(Object obj) {
		frame.search();
		return true;
	}

	public void showDescription() {
		frame.showMessage("検索文字列を探しますか?");
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
