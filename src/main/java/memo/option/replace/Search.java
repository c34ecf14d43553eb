/*
 * Button command that starts a search in the frame.
 */
package memo.option.replace;

class Search extends ReplaceCommand {
	Search(ReplaceOptionFrame frame) {
		super(frame, "検索文字列を探しますか?");
	}

	public boolean execute(Object obj) {
		frame.search();
		return true;
	}
}
