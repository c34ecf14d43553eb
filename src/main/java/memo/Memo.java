/*
 * A string-keyed store in which putting null deletes the key, since the backing Hashtable rejects
 * null values. is and get read typed views and answer false or null when the stored value has
 * another type.
 */
package memo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * 名前を付けて値をしまう。null をしまうとその名前は消える
 */
public class Memo {
	Hashtable<String, Object> table = new Hashtable<String, Object>();

	public void put(String key, Object value) {
		if (value == null) {
			table.remove(key);
		} else {
			table.put(key, value);
		}
	}

	/** Boolean.TRUE のときだけ true */
	public boolean is(String key) {
		return Boolean.TRUE.equals(table.get(key));
	}

	public boolean isnot(String key) {
		return !is(key);
	}

	/** 文字列の値だけを返す */
	public String get(String key) {
		Object o = table.get(key);
		if (o instanceof String) {
			return (String) o;
		}
		return null;
	}

	public Object getObject(String key) {
		return table.get(key);
	}

	public void putSystemProperty(String key) {
		put(key, System.getProperty(key));
	}

	/** このマシンのアドレスを文字列でしまう */
	public void putLocalHost(String key) {
		try {
			put(key, InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException e) {
			// A failed host lookup removes any earlier address under this key instead of leaving a
			// stale one.
			put(key, null);
		}
	}
}
