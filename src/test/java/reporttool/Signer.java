package reporttool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs a text as a teacher's tool would: its "署名:" line gets the MD5 of the UTF-8 text without
 * that line.
 */
public class Signer {
	public static String sign(String text) throws Exception {
		Matcher line = Pattern.compile("(?m)^署名:.*\n").matcher(text);
		if (!line.find()) {
			throw new IllegalArgumentException("no 署名 line");
		}
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest((text.substring(0, line.start()) + text.substring(line.end())).getBytes(StandardCharsets.UTF_8));
		return text.substring(0, line.start()) + "署名:" + HexFormat.of().formatHex(md5) + "\n" + text.substring(line.end());
	}
}
