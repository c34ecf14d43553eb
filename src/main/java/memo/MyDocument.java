/*
 * A plain document that ignores any insert or removal starting before minimamOffset and, while
 * insertFlag is false, ignores inserts with no attributes that are longer than one character.
 */
package memo;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class MyDocument extends PlainDocument {
	boolean insertFlag=true;
	int minimamOffset=0;

	public void setInsertFlag(boolean flag){
		insertFlag=flag;
		
	}
	public boolean getInsertFlag(){
		return insertFlag;
		
	}

	public void setMinimamOffset(int i){
		minimamOffset=i;
	}
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
	if(offset<minimamOffset){
			return;
		}

		// Example: with the flag false and null attributes, "a" is inserted but "ab" is skipped
		// without error.
		if(!insertFlag)
			if(a==null)
				if(1<str.length())
					return;

		super.insertString(offset, str, a);


	}
	public void remove(int offs, int len) throws BadLocationException{

		if(offs<minimamOffset){
			return;
		}

		super.remove(offs, len);

	}

}
