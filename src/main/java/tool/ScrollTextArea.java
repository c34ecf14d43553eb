/*
 * A text area that builds its own scroll pane and scrolls it so that a given offset, line, or line
 * and column comes into view. Callers place getJScrollPane in a container rather than the area
 * itself, as main does. Every showText method ends in the three-argument showTextPosition, which
 * leaves the view alone when the target is already visible. The inner Mark and Marker repeat
 * tool.Mark and its Marker for this area alone: each Mark is a recolourable highlight on this
 * component, and Marker keeps a list of them, a cursor highlight and a listIndex where even values
 * select a mark and odd values sit between marks.
 */
package tool;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class ScrollTextArea extends JTextArea {
  JScrollPane scroll;
  JViewport viewport;

  /**
   * JScrollPaneを返す
   * @return JScrollPane
   */
  public JScrollPane getJScrollPane() {
    return this.scroll;
  }

  /**
   * コンストラクタ
   */
  public ScrollTextArea() {
    super();
    // The pane holds this area as its view; adding the area itself to another container would take
    // it out of the pane.
    this.scroll = new JScrollPane(this);
    this.viewport = scroll.getViewport();
    // SIMPLE_SCROLL_MODE repaints the whole view on each scroll instead of copying pixels, trading
    // speed for drawing that stays correct.
    this.viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
  }

  /**
   * 単体動作確認用 main 関数
   * @param args String[]
   */
  public static void main(String args[]) {
    JFrame frame = new JFrame();
    ScrollTextArea area
        = new ScrollTextArea();
    frame.getContentPane().add(area.getJScrollPane());
    frame.setSize(500, 500);
    frame.setVisible(true);
  }

  /**
   * テキストの先頭が表示される位置に移動する
   */
  public void showTextStart() {
    showTextPosition(0, 0, 0);
  }

  /**
   * テキストの末尾が表示される位置に移動する
   */
  public void showTextEnd() {
    // The document length is the offset just past the last character, the last valid caret
    // position.
    showTextPosition(getDocument().getLength(), 0, 0);
  }

  /**
   * 指定行を表示する
   * @param line
   */
  public void showTextLine(int line, int thickness) {
    try {
      // getLineStartOffset throws BadLocationException for a line outside 0 to lineCount-1; the
      // error is printed and the view stays as it was.
      showTextPosition(getLineStartOffset(line), thickness, 0);
    }
    catch (BadLocationException e) {
      e.printStackTrace();
    }
  }

  /**
   * 指定位置を表示する
   * @param line
   * @param caret
   */
  public void showTextPosition(
      int line, int caret,
      int thickness, int xOffset) {
    try {
      showTextPosition(getLineStartOffset(line) + caret,
                       thickness, xOffset);
    }
    catch (BadLocationException e) {
      e.printStackTrace();
    }
  }

  /**
   * 指定位置を表示する
   * @param offset
   * @param thickness
   */
  public void showTextPosition(
      int offset, int thickness, int xOffset) {
    try {
      // modelToView gives the pixel rectangle of the caret position at offset.
      Rectangle rect = this.modelToView(offset);
      // 表示位置からトレース
      Rectangle viewRect = this.viewport.getViewRect();
      if(viewRect == null || viewRect.contains(rect)) return;
      // 指定位置が表示領域に無い場合のみ
      // 表示
      int line = getLineOfOffset(offset) + thickness;
      if(0 > line) line = 0;
      else if(getLineCount() <= line) line = getLineCount() - 1;
      if(0 > line) line = 0;
      // 表示されるべき上辺の位置
      int y = modelToView(getLineStartOffset(line)).y;
      int x = 0;
      // Horizontal scrolling happens only when the caret's x lies beyond the viewport width, and
      // then xOffset is added; otherwise the view returns to the left edge. Example: width 400,
      // caret x 600 and xOffset -100 give x 500.
      if(viewRect.width < rect.x) x = rect.x + xOffset;
      else x = 0;
      // The chosen line's top goes to the viewport's top, so with a nonzero thickness the offset
      // itself lands lower or higher than the first visible line.
      viewport.setViewPosition(new Point(x,y));
    }
    catch (BadLocationException e) {
      e.printStackTrace();
    }
  }
  /**
   * As an inner class, each Mark is tied to the enclosing area's highlighter and needs no editor
   * field.
   */
  public class Mark {

    /**
     * NEW
     * @param sp int
     * @param ep int
     * @param color Color
     */
    public Mark(
                       int sp,
                       int ep,
                       Color color) {
      Highlighter hilit = ScrollTextArea.this.getHighlighter();
      highlight = null;
      try {
        // Offsets outside the document make addHighlight throw; highlight then stays null and
        // every method below does nothing.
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
      if(highlight == null) return;
      ScrollTextArea.this.getHighlighter().removeHighlight(highlight);
      // With highlight null, move and setColor return at once, so an erased mark cannot come back.
      highlight = null;
    }

    /**
     * MOVE
     * @param sp int
     * @param ep int
     */
    public void move(int sp, int ep) {
      if(highlight == null) return;
      Highlighter hilit = ScrollTextArea.this.getHighlighter();
      try {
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
      if(highlight == null) return;
      ( (MarkPainter)highlight.getPainter()).setColor(color);
      // Re-applying the same range makes the highlighter repaint it in the new colour.
      this.move(getStartOffset(), getEndOffset());
    }

    /**
     * GET
     * @return int
     */
    public int getStartOffset() {
      // -1 stands for a mark with no highlight.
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

    protected Highlighter.Highlight highlight;

    protected class MarkPainter
        extends DefaultHighlighter.DefaultHighlightPainter {
      protected Color color;
      public MarkPainter(Color color) {
        // Painting reads the overridden getColor, so the field, not this argument to super, sets
        // what is drawn.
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
  }
  /**
   * Alpha 64 makes the selection cursor a translucent shade, while alpha 0 keeps it in the
   * highlighter but invisible. Being final, these are the exact references hideCursor and
   * showCursor compare against.
   */
  protected static final Color showColor = new Color(0,0,0,64);
  protected static final Color hideColor = new Color(0,0,0,0);
  public class Marker {

    /**
     * NEW
     */
    public Marker() {
      // The cursor is an empty highlight at 0 that selectMark later moves onto each chosen mark.
      cursor = new Mark(0, 0, hideColor);
    }
    /**
     * DESTROY
     */
    public void clear() {
      // Each mark is removed through removeMark, which also erases its highlight; the cursor is
      // erased last and set to null.
      while(0 < list.size()) {
        removeMark(list.elementAt(0));
      }
      listIndex = -1;
      if(cursor != null) {
        cursor.erase();
        cursor = null;
      }
    }

    /**
     * マーキング処理
     * @param startOffset int
     * @param endOffset int
     * @param color Color
     * @return Mark
     */
    public Mark addMark(int startOffset, int endOffset, Color color) {
      // Marks are appended, so the list, and with it next and previous, follows insertion order
      // rather than position in the text.
      Mark m = new Mark(startOffset, endOffset, color);
      list.addElement(m);
      return m;
    }
    public Mark addMark(Mark mark){
      // A mark already listed is not added twice; unlike the offset version, no new highlight is
      // made here.
      if( list.indexOf(mark) < 0 ) list.addElement(mark);
      return mark;
    }

    /**
     * マークを除去する
     * @param mark Mark
     */
    public void removeMark(Mark mark) {
      if(list.indexOf(mark) < 0) return;
      // The selection must be read before the list changes, since getSelectedMark indexes the list
      // by listIndex / 2.
      Mark selected = getSelectedMark();
      if(selected == mark) {
        hideCursor();
        // Dropping to the odd value below leaves the position at the gap where the mark was, so
        // selectNext goes to the mark that followed it.
        listIndex--;
      }
      else if(list.indexOf(mark) < (listIndex + 1) / 2) {
        // A mark removed before the selection, or before the gap, shifts it down one slot, which
        // is two steps of listIndex.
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
      // Returns the first mark in insertion order whose range holds offset, both ends included;
      // null if none does.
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
      // Any odd listIndex, the starting -1 included since -1 % 2 is -1 in Java, means nothing is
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
      // The cursor highlight is moved over the mark and shown, then listIndex is set to twice the
      // mark's index.
      cursor.move(mark.getStartOffset(), mark.getEndOffset());
      showCursor();
      listIndex = index * 2;
    }
    /**
     * 次のマーク位置へ移動して選択する
     */
    public void selectNext() {
      // Odd 2k+1, the gap after mark k, steps to 2k+2, and even 2k also steps to 2k+2; both halve
      // to mark k+1. From -1 this picks mark 0, and past the last mark nothing happens.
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
      // Odd 2k+1 goes to 2k and even 2k to 2k-2, selecting mark k or k-1. From -1 or from mark 0
      // the result is -1 and the call returns.
      int index = listIndex;
      if(index % 2 != 0) index--;
      else index -= 2;
      index /= 2;
      if(index < 0) return;
      selectMark(getMark(index));
    }

    protected Vector<Mark> list = new Vector<>();
    public void hideCursor() {
      // The reference comparison with the final constants skips the repaint when the cursor
      // already has that colour.
      if(cursor.getColor() != hideColor) {
        cursor.setColor(hideColor);
      }
    }
    public void showCursor() {
      if(cursor.getColor() != showColor) {
        cursor.setColor(showColor);
      }
    }
    protected Mark cursor; // マークを選択したときに付けるカーソル
    protected int listIndex = -1;
    // selectMark で選択したMarkに対応。
    // 0 以上 list.size()*2 未満の偶数／奇数が入る。
    // 偶数の場合は、list 上のマークが選択状態であることを、
    // 奇数の場合は選択していないことを表す
    // 初期状態は -1 とする。

  }

}
