/*
 * Splits a text into a header, which ends at the first blank line, and a body, and turns the
 * signature check and the header fields into permission flags in a Memo. The constructor turns
 * edit, copy&paste, save, compile and run on and report off, asks MemoSign to check the signature,
 * and if a header exists parses it with init into OneLine entries that are indexed in table,
 * mirrored into memo and kept in order in lines. checkUserNmae classifies the author from header
 * fields and Config, and the classification then switches flags off. getHeader rebuilds the header
 * from lines, and setSign re-signs text only when the original signature matched.
 */
package memo;

import java.util.Hashtable;
import java.util.Vector;

import memo.option.project.Config;

public class MemoHeader {
	static final String separator = ":";
	static final String newline = "\n";
	/**
	 * The header ends at the first pair of newlines, and the pair stays inside the header string.
	 */
	static final String terminator = newline + newline;
	// ---
	protected Object owner = null;
	protected String header = null;
	private String body = null;
	boolean legality = true;
	boolean isMasterKey = false;

	Memo memo = null;

	Hashtable<String, OneLine> table = new Hashtable<String, OneLine>();
	Vector<OneLine> lines = new Vector<OneLine>();

	MemoSign momeSign = new MemoSign();

	public MemoHeader(String body) {
		this(body, null);
	}

	public MemoHeader(String body, Memo m) {
		memo = m;

		if (memo == null) {
			memo = new Memo();
		}
		memo.put("edit", true);
		memo.put("copy&paste", true);
		memo.put("save", true);
		memo.put("compile", true);
		memo.put("run", true);

		memo.put("report", false);
		// ---
		Memo signed = momeSign.checkSign(body, memo);
		// Without a signature the whole input is kept as body, header stays null and no permission
		// is lowered.
		if (signed.isnot("署名有り")) {
			signed.put("頭部有り", false);
			signed.put("署名無しテキスト", true);
			this.body = body;
			return;
		}

		// 頭部まで読み飛ばす
		int sp = body.indexOf(terminator);
		if (sp < 0) {
			// 頭部の終端が存在しない
			signed.put("頭部有り", false);
			signed.put("署名無しテキスト", true);
			this.body = body;
			return;
		}
		signed.put("頭部有り", true);
		// 頭部読み取り
		sp += terminator.length();
		header = body.substring(0, sp);
		this.body = body.substring(sp);

		init(header);

		// Only a matching signature leads to author classification; a mismatch marks 不正署名テキスト,
		// which later removes edit, save, compile and run.
		if (signed.is("署名は合")) {
			signed.put("適正署名テキスト", true);
			checkUserNmae();
		} else {
			signed.put("不正署名テキスト", true);
		}

		// Master-signed text keeps the defaults, 本人署名テキスト also gets report, and 他人署名テキスト or
		// 不正署名テキスト loses edit, save, compile and run.
		if (signed.is("マスター署名テキスト")) {
			// 何もしない
		} else if (signed.is("本人署名テキスト")) {
			signed.put("report", true);
		} else if (signed.is("他人署名テキスト")) {
			signed.put("edit", false);
			signed.put("save", false);
			signed.put("compile", false);
			signed.put("run", false);
		} else if (signed.is("著者不明テキスト")) {
			// Text of unknown author stays editable only when it is not 初期署名テキスト and 編集環境 is
			// 環境制限無し or a host Config recognizes.
			String env = signed.get("編集環境");
			if (signed.is("初期署名テキスト")) {
				signed.put("edit", false);
				signed.put("save", false);
				signed.put("compile", false);
				signed.put("run", false);
			} else if (env == null) {
				signed.put("edit", false);
				signed.put("save", false);
				signed.put("compile", false);
				signed.put("run", false);
			} else if (env.equals("環境制限無し") || Config.hostIsIn(env)) {
				// 何もしない
			} else {
				signed.put("edit", false);
				signed.put("save", false);
				signed.put("compile", false);
				signed.put("run", false);
			}
		} else if (signed.is("不正署名テキスト")) {
			signed.put("edit", false);
			signed.put("save", false);
			signed.put("compile", false);
			signed.put("run", false);
		} else {
			System.out.println("ヘッダー付きテキストの分類に抜けが在ります");
			System.out.println(body);
		}

		// Copy and paste is switched off on its own, apart from the other flags, when 編集 is コピペ禁止.
		String copy = signed.get("編集");
		if (copy != null && copy.equals("コピペ禁止")) {
			signed.put("copy&paste", false);
		}
	}

	/**
	 * 署名はマスターキー takes precedence; otherwise a 認証環境 that Config recognizes leads to comparing 著者ID
	 * with the local user name, and any other case marks the author as unknown.
	 */
	void checkUserNmae() {
		if (memo.is("署名はマスターキー")) {
			memo.put("マスター署名テキスト", true);
			return;
		}
		String env = memo.get("認証環境");
		if (env != null && Config.hostIsIn(env)) {
			// my computer で管理対象
			String user = memo.get("著者ID");
			String local = Config.get("user.name");

			// The placeholder 自動設定 is replaced by the local user name in both the header line and
			// memo, so the text counts as the local user's own and getHeader returns the rewritten
			// line.
			if (user != null && user.equals("自動設定")) {
				set("著者ID", local);
				user = local;
			}

			if (local.equals(user)) {
				memo.put("本人署名テキスト", true);
			} else {
				memo.put("他人署名テキスト", true);
			}
			return;
		}
		// 管理不能なとき
		memo.put("著者不明テキスト", true);
		// テキストを作成しただけで，編集していないとき特別プロパティ
		String user = memo.get("著者ID");
		if (user != null && user.equals("自動設定")) {
			memo.put("初期署名テキスト", true);
		}
	}

	/**
	 * Only text whose signature matched on reading is signed again; any other text comes back
	 * unchanged.
	 */
	public String setSign(String body) {
		if (memo.is("署名は合")) {
			return momeSign.setSign(body);
		}
		return body;
	}

	public String getBody() {
		return body;
	}

	public boolean hasHeader() {
		if (header == null) {
			return false;
		}
		return true;
	}

	/**
	 * Built from the parsed lines rather than the stored header string, so values changed through
	 * set are included.
	 */
	public String getHeader() {
		if (header == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			OneLine oLine = lines.elementAt(i);
			buf.append(oLine.toString());
		}
		return buf.toString();
	}

	/**
	 * Returns null whenever owner is set, whatever the table holds.
	 */
	public String get(String key) {
		if (owner != null) {
			return null;
		}
		OneLine oLine = table.get(key);
		if (oLine != null) {
			return oLine.value;
		}
		return null;
	}

	/**
	 * Only keys already in the header can change; an unknown key returns false and nothing is
	 * added.
	 */
	public boolean set(String key, String value) {
		OneLine oLine = table.get(key);
		if (oLine != null) {
			oLine.value = value;
			memo.put(key, value);
			return true;
		}
		return false;
	}

	public boolean checkEquals(String key, String val) {
		OneLine oLine = table.get(key);
		if (oLine != null) {
			return oLine.value.equals(val);
		}
		return false;
	}

	public boolean checkStartsWith(String key, String val) {
		OneLine oLine = table.get(key);
		if (oLine != null) {
			return oLine.value.startsWith(val);
		}
		return false;
	}

	/**
	 * Each line keeps its trailing newline; a header built by the constructor ends with one, so
	 * indexOf finds a newline each time and the loop stops exactly at the end. Lines with a null
	 * key stay in lines for output but are not indexed.
	 */
	void init(String header) {
		if (header == null) {
			return;
		}
		int from = 0;
		while (from < header.length()) {
			int to = header.indexOf(newline, from) + newline.length();
			lines.add(new OneLine(header.substring(from, to)));
			from = to;
		}
		for (int i = 0; i < lines.size(); ++i) {
			OneLine oLine = lines.elementAt(i);
			if (oLine.key != null) {
				table.put(oLine.key, oLine);
				memo.put(oLine.key, oLine.value);
			}
		}
	}
}
