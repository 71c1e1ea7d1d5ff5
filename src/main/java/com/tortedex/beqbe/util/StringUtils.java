package com.tortedex.beqbe.util;

import java.text.Normalizer;

public class StringUtils {

	/**
	 * Quita los acentos y diacríticos: "Canción Ñandú" da "Cancion Nandu".
	 */
	public static String removeAccents(String text) {
		if (text == null) return null;
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
