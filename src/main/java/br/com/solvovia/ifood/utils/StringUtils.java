package br.com.solvovia.ifood.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtils {

	/**
	 * Caixa alta somente na inicial
	 */
	public static String capitalizeWords(String word) {
		// One-character words are returned unchanged; for example, "a" stays "a".
		if (word != null && !word.equals("") && word.length() > 1) {
			return String.format("%s%s", Character.toUpperCase(word.charAt(0)),
					word.substring(1).toLowerCase());
		} else {
			return word;
		}
	}
	
	/**
	 * Caixa alta somente na inicial
	 */
	public static String capitalizeSentences(String sentence) {
		if (sentence != null && !sentence.trim().equals("")) {
			String response = "";
			
			// Splitting on single spaces keeps inner empty words, so double spaces survive, but
			// trailing spaces are dropped.
			String[] words = sentence.split(" ");
			for (String s : words) {
				response += capitalizeWords(s) + " ";
			}
			
			// This removes the single space appended after the last word.
			return response.substring(0, response.length() - 1);
		} else {
			return "";
		}
	}
	
	/**
	 * Formata valor monetário (BigDecimal)
	 * 
	 * @return {@link String}
	 */
	public static String formatCurrency(BigDecimal val) {
		// A null value throws here, and converting to double may lose precision.
		return formatCurrency(val.doubleValue());
	}
	
	/**
	 * Formata valor monetário (Double)
	 * 
	 * @return {@link String}
	 */
	public static String formatCurrency(Double val) {
		NumberFormat numberFormat = new DecimalFormat("0.00");

		// There is no thousands grouping, and rounding is HALF_EVEN; for example, 1234.5 gives "R$
		// 1234,50".
		return "R$ " + numberFormat.format(val).replace(".", ",");
	}
}
