/*
 * Computes a MAC for an object. It reflects over the object's fields to get name/value pairs,
 * joins them with a separator and suffix, appends the key, digests the text and hex-encodes it. It
 * then optionally Base64-encodes, URL-encodes and upper-cases the result. Formatting settings and
 * the algorithm are read from the shared XPay.macCalculator instance, while the key comes from
 * this instance.
 */
package app.security;

import android.util.Base64;

import app.XPay;
import app.annotation.FieldName;
import app.core.ReflectionUtils;
import app.verify.ReflectionFieldMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MacSigner
{

	private String key;
	private String separator = "=";
	private String prefix = "";
	private String algorithm = "SHA1";
	/**
	 * These flags default to false, which leaves the hex digest unchanged.
	 */
	private boolean upperCase, skipNames, urlEncoded, base64;


	public MacSigner(String key) {
		this.key = key;
	}

	/**
	 * For each pair it appends name, separator, value, then the getPrefix string, and it ends with
	 * the key. A null value adds nothing, but its name still appears unless skipNames is set.
	 * Example: names codTrans and divisa, values T1 and EUR, separator '=' and an empty prefix
	 * give codTrans=T1divisa=EUR followed by the key.
	 */
	private String buildSignedText(String[] fields, String[] values, String key)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < values.length; i++)
		{

			if (!XPay.macCalculator.skipNames) {
				sb.append(fields[i]);
				sb.append(XPay.macCalculator.getSeparator());
			}

			if (values[i] != null)  sb.append(values[i]);

			sb.append(XPay.macCalculator.getPrefix());

		}

		sb.append(key);

		return  sb.toString();
	}

	// Lower-case hex of the digest, two characters per byte
	private byte[] hexDigest(MessageDigest md, String text, String charset) throws UnsupportedEncodingException {
		// Integer.toHexString sign-extends bytes: byte -1 gives ffffffff, which is trimmed to its
		// last two characters ff, and byte 10 gives a, which is padded to 0a.
		byte[] digest = md.digest(text.getBytes(charset));

		String message = "";
		for (int i = 0; i < digest.length; i++)
		{
			int length = Integer.toHexString(digest[i]).length();

			String messageAppendix = length > 2 ? Integer.toHexString(digest[i]).substring(length - 2) :
					(length == 2 ? Integer.toHexString(digest[i]) :
							"0" + Integer.toHexString(digest[i]));

			message += messageAppendix;
		}

		return message.getBytes();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public <T> String computeMac(T obj) throws UnsupportedEncodingException
	{
		RequestParam[] keys;

		// Without FieldName, the superclass's declared fields come first and then the class's own.
		// With it, only the class's own fields are used.
		if (obj.getClass().getAnnotation(FieldName.class)==null) {
			keys =  ReflectionFieldMapper.toParams(ReflectionUtils.concatArrays(obj.getClass().getSuperclass().getDeclaredFields(), obj.getClass().getDeclaredFields()), obj);
		} else {
			keys =  ReflectionFieldMapper.toParams(obj.getClass().getDeclaredFields(), obj);
		}

		String[] fields = new String[keys.length];
		String[] values = new String[keys.length];

		for (int i = 0; i < keys.length; i++) {
			fields[i] = keys[i].getName();
			values[i] = keys[i].getValue();
		}

		String plainText		= buildSignedText(fields, values, this.key);

		MessageDigest md;
		try {
			md = MessageDigest.getInstance(XPay.macCalculator.getAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			// A missing digest algorithm becomes an unchecked exception, so callers see no checked
			// failure for it.
			throw new RuntimeException("Algoritmo per il MAC ("+XPay.macCalculator.getAlgorithm() + ") non trovato");
		}
		// The hex text, not the raw digest, is what Base64 encodes below when that option is on.
		byte[] byteMac			= hexDigest(md, plainText,"ISO-8859-15");

		String mac = XPay.macCalculator.isBase64() ? Base64.encodeToString(byteMac, Base64.DEFAULT) : new String(byteMac);

		if (XPay.macCalculator.isUrlEncoded()) {
			mac					= URLEncoder.encode(mac);
		}
		if (XPay.macCalculator.isUpperCase()) {
			mac					= mac.toUpperCase();
		}

		return mac;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSeparator() {
		return separator;
	}

	public String getKey() {
		return key;
	}

	public boolean isUpperCase() {
		return upperCase;
	}

	public boolean isUrlEncoded() {
		return urlEncoded;
	}

	public boolean isBase64() {
		return base64;
	}

}
