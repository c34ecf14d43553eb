/*
 * Button command that moves by delta through the found places; the hover text depends on the sign
 * of delta.
 */
package memo.option.replace;

class Move extends ReplaceCommand {
	int delta;

	Move(ReplaceOptionFrame frame, int delta) {
		super(frame, delta < 0 ? "前の箇所へ移りますか?" : "次の箇所へ移りますか?");
		this.delta = delta;
	}

	public boolean execute(Object obj) {
		frame.move(delta);
		return true;
	}
}
