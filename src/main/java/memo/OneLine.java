/*
 * Splits one header line into key and value and prints it back; a line without a separator comes
 * back unchanged, while a keyed line is rebuilt, so a changed value shows in toString.
 */
package memo;

/**
 * 頭部の一行。最初の ":" で名前と値に分ける。":" の無い行は名前が null で、読んだまま残す
 */
class OneLine {
	String line;
	String key = null;
	String value = null;

	OneLine(String line) {
		this.line = line;
		int sp = line.indexOf(MemoHeader.separator);
		if (sp < 0) {
			return;
		}
		int end = line.endsWith(MemoHeader.newline) ? line.length() - MemoHeader.newline.length() : line.length();
		key = line.substring(0, sp);
		value = line.substring(sp + MemoHeader.separator.length(), end);
	}

	public String toString() {
		if (key == null) {
			return line;
		}
		return key + MemoHeader.separator + value + MemoHeader.newline;
	}
}
