/*
 * Button command that replaces the currently selected found place.
 */
package memo.option.replace;

class Replace extends ReplaceCommand {
	Replace(ReplaceOptionFrame frame) {
		super(frame, "選択中の箇所を置換しますか?");
	}

	public boolean execute(Object obj) {
		frame.replace();
		return true;
	}
}
