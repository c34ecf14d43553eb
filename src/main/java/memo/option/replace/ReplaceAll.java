/*
 * Button command that replaces every found place at once.
 */
package memo.option.replace;

class ReplaceAll extends ReplaceCommand {
	ReplaceAll(ReplaceOptionFrame frame) {
		super(frame, "見つけた箇所をすべて置換しますか?");
	}

	public boolean execute(Object obj) {
		frame.replaceAll();
		return true;
	}
}
