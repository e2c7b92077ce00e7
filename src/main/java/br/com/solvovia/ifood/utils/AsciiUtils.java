/*
 * Holds one static helper that strips accents from text.
 */
package br.com.solvovia.ifood.utils;

import java.text.Normalizer;

public class AsciiUtils {

	/**
	 * Troca as letras acentuadas pelas letras sem acento ("ação" vira "acao").
	 */
	public static String convertNonAscii(String s) {
		// NFD splits each accented letter into its base letter plus combining marks, and the regex
		// then deletes those marks.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
