package com.solvira.onlbam.util;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex checks and cleanups for Korean, English, emoji and symbols in text input.
 */
public class StringUtil {

	public static boolean isEmpty(@Nullable CharSequence str) {
		// The literal text "null" also counts as empty.
		if (str == null || "".equals(str) || str.length() == 0 || "null".equals(str))
			return true;
		else
			return false;
	}

	/*
	* 문자열안에 한국어가 포함되어 있는지 여부를 반환
	*/
	public static boolean isContainsKorean(String str) {
		// A single jamo or syllable anywhere in the string is enough to return true.
		return str.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*");
	}

	/*
	* 문자열안에 영어가 포함되어 있는지 여부를 반환
	*/
	public static boolean isContainsEnglish(String str) {
		boolean flag = false;

		// Newlines become spaces so each word is tested on its own. The first word containing a
		// Latin letter returns true.
		str = str.replace("\n", " ");
		String[] w = str.split(" ");

		for(int i=0; i<w.length; i++) {
			LogUtil.d("isContainsEnglish, w : " + w[i].trim());

			if (!isEmpty(w[i].trim())) {
				flag = Pattern.matches(".*[a-zA-Z]+.*", w[i].trim());

				if(flag)
					break;
			}

		}

		LogUtil.d("isContainsEnglish, check : " + flag);

		return flag;
	}

	/*
	* 문자열안의 영어 단어들을 ", "로 이어서 반환
	*/
	public static String getContainsEnglish(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher matcher = pattern.matcher(str);

		// Example: "ab가cd" gives "ab, cd". The result is empty when there are no Latin letters.
		String keyword = "";
		while(matcher.find()){
			keyword += matcher.group() + ", ";
		}

		if(keyword.endsWith(", "))
			keyword = keyword.substring(0, keyword.length() - 2);

		return keyword;
	}

	/*
	* 문자열 영문 또는 한국어로만 되어 있는지 체크
	*/
	public static boolean isContainsOnlyEngKorLetters(String str) {
		// Needs at least one character; spaces and digits make it false.
		return str.matches("[A-Za-z" + "ㄱ-ㅎㅏ-ㅣ"+"가-힣" + "]+");

	}

	/*
	* 영어가 포함되어 있으면, 영문을 지움
	*/
	public static String removeEnglish(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher matcher = pattern.matcher(str);

		// Each run of Latin letters becomes one space: "a가b" gives " 가 ".
		str = matcher.replaceAll(" ");

		return str;
	}

	/*
	 * 한국어를 지움
	 */
	public static String removeKorean(String str) {
		Pattern pattern = Pattern.compile("[ㄱ-ㅎㅏ-ㅣ가-힣]+");
		Matcher matcher = pattern.matcher(str);

		str = matcher.replaceAll(" ");

		return str;
	}

	/*
	 * 문자열안에 이모티콘이 포함되어 있는지 여부를 반환
	 */
	public static boolean isContainsEmoticon(String str) {
		String array[] = str.trim().split("\n");

		for (int i=0; i<array.length; i++) {
			String strTemp = array[i];

			// The range covers UTF-16 surrogates, so any supplementary character matches, not only
			// emoji.
			if (strTemp.matches(".*[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+.*")) {
				return true;
			}
			
			if (strTemp.contains("\uD83D\uDE0A")) {
				return true;
			}
			
			// U+263A lies in the BMP, outside the surrogate range, so it needs its own check.
			if (strTemp.contains("\u263A")) {
				return true;
			}
		}

		return false;

	}

	/*
	 * 문자열안에 기호로만 된 단어가 포함되어 있는지 여부를 반환
	 */
	public static boolean isContainsSymbol(String str) {
		boolean flag = false;

		str = str.trim().replace("\n"," ");
		String[] w = str.trim().split(" ");
		// A word made only of the listed symbols counts. The * would accept an empty word, but
		// empty words are skipped before matching.
		String strRegx = "^[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~`×￦÷♡☆♤♧•○●□■◇€£¥°※¤《》¡¿]*$";

		for(int i=0; i<w.length; i++) {
			LogUtil.d("isContainsSymbol, w : " + w[i].trim());

			if (!isEmpty(w[i].trim())) {
				flag = Pattern.matches(strRegx, w[i].trim());

				if(flag)
					break;
			}
		}

		LogUtil.d("isContainsSymbol, check : " + flag);

		return flag;
	}

	/*
	 * 문자열안에 이모티콘이 포함되어 있으면, 이모티콘을 지움
	 */
	public static String removeEmoticon(String str) {
		Pattern pattern = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
		Matcher matcher = pattern.matcher(str);

		// Surrogate runs become a space, while the two listed characters are removed with nothing
		// in their place.
		str = matcher.replaceAll(" ");
		str = str.replace("\uD83D\uDE0A", "");
		str = str.replace("\u263A", "");

		return str;
	}

	/*
	 * 문자열안에 기호가 포함되어 있으면, 기호를 지움
	 */
	public static String removeSymbol(String str) {
		String reg = "[!\"#$%&(){}@`*:+;\\-.<>,^~|'\\[\\]]";

		str = str.replaceAll(reg, "");

		return str;
	}

	/*
	* 숫자 입력 조건. ^[0-9]*$ 숫자만
	*/
	public static boolean isMatchNumber(String str) {
		// The * accepts the empty string, so "" returns true; the same holds for the other isMatch
		// checks.
		return Pattern.matches("^[0-9]*$",str);
	}

	/*
	 * 문자열안에 숫자 포함되어 있는지 여부를 반환
	 */
	public static boolean isContainsNumbers(String str) {
		boolean flag = false;

		flag= str.matches(".*\\d+.*");

		LogUtil.d("isContainsNumbers, str : " + str);
		LogUtil.d("isContainsNumbers, flag : " + flag);

		return flag;
	}

	/*
	* 한글 입력 조건. ^[가-힣]*$ 한국어만
	*/
	public static boolean isMatchHangul(String str) {
		return Pattern.matches("^[가-힣]*$", str);
	}

	/*
	* ㄱ - ㅎ 만 있는지 확인
	*/
	public static boolean isMatchHangul_v1(String str) {
		return Pattern.matches("^[ㄱ-ㅎ]*$", str);
	}

	/*
	* ㅏ - ㅣ 만 있는지 확인
	*/
	public static boolean isMatchHangul_v2(String str) {
		return Pattern.matches("^[ㅏ-ㅣ]*$", str);
	}

	/*
	* ㄱ-ㅎ 과 ㅏ-ㅣ 만 있는지 확인
	*/
	public static boolean isMatchHangul_v3(String str) {
		// null and "null" become "", which matches. Spaces are removed before matching.
		if (!isEmpty(str)) {
			str = str.trim().replace(" ","");
		} else {
			str = "";
		}

		return Pattern.matches("^[ㄱ-ㅎㅏ-ㅣ]*$", str);
	}

	/*
	* 영문 입력 조건. ^[a-zA-Z]*$ 영어만
	*/
	public static boolean isMatchEnglish(String str) {
		return Pattern.matches("^[a-zA-Z]*$", str);
	}

	/*
	* 기호 입력 조건. 기호만
	*/
	public static boolean isMatchSymbol(String str) {
		return Pattern.matches("^[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~`×￦÷♡☆♤♧•○●□■◇€£¥°※¤《》¡¿]*$",str);
	}
}
