/*
 * Abstracts where an editable text lives, so callers load and store it the same way.
 */
package memo;

/**
 * テキストとその置き場所
 */
public interface MemoText {
	String getText();

	void setText(String text);

	String getMemoLocation();

	void setMemoLocation(String location);
}
