/*
 * Computes and checks the value of a 署名 line found in the header, which ends at
 * MemoHeader.terminator. The digest covers the whole text with that line cut out, so the value
 * written by setSign still matches when checkSign recomputes it.
 */
package memo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * 頭部(最初の空行まで)の "署名:" 行による署名。署名は、署名行を除いたテキストの UTF-8 の MD5 を16進32桁で表したもの
 */
class MemoSign {
	static final String signKey = "署名" + MemoHeader.separator;

	/** 頭部にある署名行の先頭位置。無ければ -1 */
	int findSignLine(String text) {
		int end = text.indexOf(MemoHeader.terminator);
		// Steps from line start to line start up to the terminator; with no terminator, end is -1
		// and the loop does not run, so a text without a header counts as unsigned.
		for (int from = 0; 0 <= end && from <= end; from = text.indexOf(MemoHeader.newline, from) + 1) {
			if (text.startsWith(signKey, from)) {
				return from;
			}
		}
		return -1;
	}

	String sign(String text, int at) {
		int next = text.indexOf(MemoHeader.newline, at) + MemoHeader.newline.length();
		String unsigned = text.substring(0, at) + text.substring(next);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(unsigned.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** memo に「署名有り」と「署名は合」を書いて返す */
	public Memo checkSign(String text, Memo memo) {
		int at = findSignLine(text);
		memo.put("署名有り", 0 <= at);
		if (0 <= at) {
			String value = text.substring(at + signKey.length(), text.indexOf(MemoHeader.newline, at));
			memo.put("署名は合", value.equals(sign(text, at)));
		}
		return memo;
	}

	/** 署名行の値を今のテキストの署名に書き換える。署名行が無ければそのまま */
	public String setSign(String text) {
		int at = findSignLine(text);
		if (at < 0) {
			return text;
		}
		// Keeps the key and the line's newline and swaps only the value between them; the digest
		// excludes this line, so the new value is correct for the returned text.
		return text.substring(0, at + signKey.length()) + sign(text, at) + text.substring(text.indexOf(MemoHeader.newline, at));
	}
}
