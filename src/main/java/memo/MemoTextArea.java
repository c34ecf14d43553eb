/*
 * A JTextArea built on a MyDocument, forwarding the insert flag and minimum editable offset to it,
 * plus a location string that starts as an in-memory label.
 */
package memo;

import javax.swing.JTextArea;

public class MemoTextArea extends JTextArea implements MemoText
{
	public MemoTextArea(){
		super(new MyDocument());

		// Keeps the document just passed to super, already typed, for the forwarding methods.
		myDocument=(MyDocument)super.getDocument();
	}

	MyDocument myDocument;
	
	public void setText(String text)
	{
		super.setText(text);
	}
	public String getText()
	{
		return super.getText();
	}
	String location="memory JTextArea";
	public String getMemoLocation()
	{
		return location;
	}

	public void setMemoLocation(String location)
	{
		this.location=location;
	}
	public void setInsertFlag(boolean flag)
	{
		myDocument.setInsertFlag(flag);
	}
	public boolean getInsertFlag()
	{
		return myDocument.getInsertFlag();
	}
	public void setMinimamOffset(int i)
	{
		myDocument.setMinimamOffset(i);
	}
}
