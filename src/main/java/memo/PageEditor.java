/*
 * A MemoFrame showing one MemoPage in its centre with Save, Undo, Redo and search/replace buttons;
 * the inner commands act on that page and report through the frame's message line.
 */
package memo;

import java.awt.BorderLayout;

import memo.option.replace.ReplaceOptionFrame;

/**
 * ひとつの MemoPage を編集するウィンドウ
 */
public class PageEditor extends MemoFrame {
	MemoPage page;

	public PageEditor(MemoPage page) {
		super(page.getMemoLocation());
		this.page = page;
		getContentPane().add(page.getJScrollPane(), BorderLayout.CENTER);
		addJButton(new CommandButton("Save", new Save()));
		addJButton(new CommandButton("Undo", new Undo()));
		addJButton(new CommandButton("Redo", new Redo()));
		addJButton(new CommandButton("検索/置換", new ReplaceOptionFrame(this)));
		setSize(600, 500);
	}

	public MemoPage getMemoPage() {
		return page;
	}

	class Save implements Command {
		public boolean execute(Object obj) {
			// Both outcomes are reported, so a page that cannot be saved still gives feedback.
			boolean saved = page.save();
			showMessage(saved ? "保存しました" : "このテキストは保存できません");
			return saved;
		}

		public void showDescription() {
			showMessage("ファイルに保存しますか?");
		}

		public void hideDescription() {
			showMessage("");
		}
	}

	class Undo implements Command {
		public boolean execute(Object obj) {
			// Checking first makes the button do nothing and return false when there is no edit to
			// undo.
			if (!page.canUndo()) {
				return false;
			}
			page.undo();
			return true;
		}

		public void showDescription() {
			showMessage("編集を一つ取り消しますか?");
		}

		public void hideDescription() {
			showMessage("");
		}
	}

	class Redo implements Command {
		public boolean execute(Object obj) {
			// The same guard as Undo, for when nothing is left to redo.
			if (!page.canRedo()) {
				return false;
			}
			page.redo();
			return true;
		}

		public void showDescription() {
			showMessage("取り消した編集をやり直しますか?");
		}

		public void hideDescription() {
			showMessage("");
		}
	}
}
