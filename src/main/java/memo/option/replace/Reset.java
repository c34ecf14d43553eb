/*
 * Button command that calls the frame's reset to undo replacements.
 */
package memo.option.replace;

class Reset extends ReplaceCommand {
	Reset(ReplaceOptionFrame frame) {
		super(frame, "置換した箇所を元に戻しますか?");
	}

	public boolean execute(Object obj) {
		frame.reset();
		return true;
	}
}
