/*
 * Draws coloured highlights over ranges of a text component and keeps a list of them that can be
 * stepped through. A Mark owns one Highlighter entry whose painter colour can be changed in place.
 * Once erased, or if it could not be added, each of its methods does nothing and the getters
 * report -1 or null. Marker owns a list of Marks on one editor, plus a cursor Mark that stays in
 * the highlighter until clear and is only moved over the selected mark and made translucent or
 * transparent. Its listIndex ties these together: even values select a mark and odd values sit
 * between marks, and selectNext, selectPrev and removeMark all keep that encoding.
 */
package tool;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * 文字列選択表示のための処理をまとめたもの。ただし
 * マークの移動などひとつのマークが発生・消滅をしない
 * 処理を想定して作成した。
 */

public class Mark {

  /**
   * NEW
   * @param editor JTextComponent マークを表示する対象
   * @param sp int
   * @param ep int
   * @param color Color
   */
  public Mark(JTextComponent editor,
                     int sp,
                     int ep,
                     Color color) {
    this.editor = editor;
    // A null editor leaves highlight null, so this Mark acts as already erased.
    if(editor == null) return;
    Highlighter hilit = editor.getHighlighter();
    highlight = null;
    try {
      // addHighlight throws BadLocationException for offsets outside the document; the catch then
      // leaves highlight null.
      highlight
          = (Highlighter.Highlight)hilit.addHighlight(
          sp, ep,
          new MarkPainter(color));
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * DESTROY
   */
  public void erase() {
    if(editor == null) return;
    if(highlight == null) return;
    editor.getHighlighter().removeHighlight(highlight);
    highlight = null;
    // Dropping the editor makes later calls return at once, so a second erase does nothing.
    editor = null;
  }

  /**
   * MOVE
   * @param sp int
   * @param ep int
   */
  public void move(int sp, int ep) {
    if(editor == null) return;
    if(highlight == null) return;
    Highlighter hilit = editor.getHighlighter();
    try {
      // changeHighlight repaints both the old and the new range, so the view follows the move.
      hilit.changeHighlight(highlight, sp, ep);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 表示・非表示の切替
   * @param color Color
   */
  public void setColor(Color color) {
    if(editor == null) return;
    if(highlight == null) return;
    ( (MarkPainter)highlight.getPainter()).setColor(color);
    // Moving to the same offsets makes the highlighter repaint the range, which is what shows the
    // new colour; without it the old colour stays until something else repaints.
    this.move(getStartOffset(), getEndOffset());
  }

  /**
   * GET
   * @return int
   */
  public int getStartOffset() {
    // -1 stands for a Mark with no highlight, after erase or a failed add.
    if(highlight == null) return -1;
    return highlight.getStartOffset();
  }

  public int getEndOffset() {
    if(highlight == null) return -1;
    return highlight.getEndOffset();
  }
  public Color getColor() {
    if(highlight == null) return null;
    return ((MarkPainter)highlight.getPainter()).getColor();
  }
  public JTextComponent getJTextComponent() {
    return editor;
  }

  protected JTextComponent editor;
  protected Highlighter.Highlight highlight;

  protected class MarkPainter
      extends DefaultHighlighter.DefaultHighlightPainter {
    protected Color color;
    public MarkPainter(Color color) {
      // Painting reads getColor, which this class overrides, so passing no colour here lets the
      // mutable field decide what is drawn.
      super(null);
      this.color = color;
    }
    public Color getColor() {
      return this.color;
    }
    public void setColor(Color color) {
      this.color = color;
    }
  }
  /**
   * Marks are kept in insertion order, not text order, so next and previous follow the order in
   * which they were added.
   */
  public static class Marker {
    protected JTextComponent editor;

    /**
     * NEW
     * @param editor JTextComponent
     */
    public Marker(JTextComponent editor) {
      this.editor = editor;
      // The cursor starts as an empty, fully transparent highlight at offset 0 and is reused for
      // every selection.
      cursor = new Mark(editor, 0, 0, HIDEColor);
    }
    /**
     * DESTROY
     */
    public void clear() {
      // Going through removeMark erases each highlight and keeps listIndex consistent while the
      // list shrinks.
      while(0 < list.size()) {
        removeMark(list.elementAt(0));
      }
      listIndex = -1;
      if(cursor != null) {
        cursor.erase();
        cursor = null;
      }
      editor = null;
    }

    /**
     * マーキング処理
     * @param startOffset int
     * @param endOffset int
     * @param color Color
     * @return Mark
     */
    public Mark addMark(int startOffset, int endOffset, Color color) {
      // After clear the editor is null, so no new marks can be made.
      if(editor == null) return null;
      Mark m = new Mark(editor, startOffset, endOffset, color);
      list.addElement(m);
      return m;
    }
    public Mark addMark(Mark mark){
      // A mark on another editor is refused with null; one already listed is not added twice.
      if(mark.editor != editor) return null;
      if( list.indexOf(mark) < 0 ) list.addElement(mark);
      return mark;
    }

    /**
     * マークを除去する
     * @param mark Mark
     */
    public void removeMark(Mark mark) {
      if(list.indexOf(mark) < 0) return;
      Mark selected = getSelectedMark();
      // listIndex 2k means mark k is selected. With mark 2 selected (listIndex 4), removing it
      // gives 3, the gap at index 2. Removing mark 0 gives 2, so the same mark stays selected at
      // its new index 1. Removing mark 1, just before that gap, gives 1 too.
      if(selected == mark) {
        hideCursor();
        listIndex--;
      }
      else if(list.indexOf(mark) < (listIndex + 1) / 2) {
        listIndex -= 2;
      }
      list.removeElement(mark);
      mark.erase();
    }
    public Mark getMark(int index) {
      if(0 <= index && list.size() > index) {
        return list.elementAt(index);
      }
      else {
        return null;
      }
    }
    public int size() {
      return list.size();
    }

    /**
     * 現在選択されている Mark を返す
     * @param offset int
     * @return Mark
     */
    public Mark getSelectedMark(int offset) {
      // Returns the first mark in list order whose range holds offset, both ends included, so with
      // overlapping marks the earlier one wins; null when none does.
      int num = list.size();
      Mark mark = null;
      for(int i=0; i<num; i++) {
        Mark m = list.elementAt(i);
        if(m.getStartOffset() <= offset &&
            offset <= m.getEndOffset()) {
          mark = m;
          break;
        }
      }
      return mark;
    }
    public Mark getSelectedMark() {
      int index = listIndex;
      // Any odd listIndex, the starting -1 included since -1 % 2 is -1 in Java, means no mark is
      // selected.
      if(0 != (index % 2)) return null;
      return list.elementAt(index / 2);
    }

    /**
     * マークを選択してカレントとする。
     * “次のマーク”は、この最後に選択したマークを起点に選ばれる。
     * @param mark Mark
     */
    public void selectMark(Mark mark) {
      if(mark == null) return;
      int index = list.indexOf(mark);
      if(index < 0) return;
      // The cursor is a separate highlight layered over the chosen mark, moved and shown before
      // listIndex records the choice.
      cursor.move(mark.getStartOffset(), mark.getEndOffset());
      showCursor();
      listIndex = index * 2;
    }
    /**
     * 次のマーク位置へ移動して選択する
     */
    public void selectNext() {
      // From even 2k the next is mark k+1, and from odd 2k+1, the gap after mark k, it is also
      // mark k+1. Example: listIndex -1 gives 0, selecting mark 0; listIndex 3 gives 2. Past the
      // last mark nothing changes.
      int index = listIndex;
      if(index % 2 != 0) index++;
      else index += 2;
      index /= 2;
      if(list.size() <= index) return;
      selectMark(getMark(index));
    }
    /**
     * 前のマーク位置へ移動して選択する
     */
    public void selectPrev() {
      // From 2k the previous is mark k-1, and from gap 2k+1 it is mark k. At -1 or at mark 0 the
      // index becomes -1 and the call returns.
      int index = listIndex;
      if(index % 2 != 0) index--;
      else index -= 2;
      index /= 2;
      if(index < 0) return;
      selectMark(getMark(index));
    }

    protected Vector<Mark> list = new Vector<>();
    public void hideCursor() {
      // Colours are compared by reference, which works because within this class the cursor only
      // ever gets these two constants.
      if(cursor.getColor() != HIDEColor) {
        cursor.setColor(HIDEColor);
      }
    }
    public void showCursor() {
      if(cursor.getColor() != SHOWColor) {
        cursor.setColor(SHOWColor);
      }
    }
    /**
     * Black at alpha 64 of 255 shows the cursor as a translucent shade; alpha 0 hides it while it
     * stays in the highlighter.
     */
    static Color SHOWColor = new Color(0,0,0,64);
    static Color HIDEColor = new Color(0,0,0,0);
    protected Mark cursor; // マークを選択したときに付けるカーソル
    protected int listIndex = -1;
    // selectMark で選択したMarkに対応。
    // 0 以上 list.size()*2 未満の偶数／奇数が入る。
    // 偶数の場合は、list 上のマークが選択状態であることを、
    // 奇数の場合は選択していないことを表す
    // 初期状態は -1 とする。

  }
}
