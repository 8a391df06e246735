package kd.bos.form.field;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin helpers for sorting and grouping names by their spelling.
 */
public final class PinYinBaseUtil {

	private PinYinBaseUtil() {
	}

	/**
	 * The lower-case initials of a text: Chinese characters give the first letter of their
	 * pinyin, other characters stay as they are (lower-cased). A character with several
	 * readings gives several spellings, all listed, separated by commas; for example "阿里"
	 * gives "al,el".
	 */
	public static String converterToFirstSpell(String text) throws BadHanyuPinyinOutputFormatCombination {
		if (text == null || text.isEmpty()) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		List<String> spellings = new ArrayList<>();
		spellings.add("");
		for (char c : text.toCharArray()) {
			Set<String> initials = new LinkedHashSet<>();
			String[] readings = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
			if (readings != null) {
				for (String reading : readings) {
					if (reading != null && !reading.isEmpty()) {
						initials.add(reading.substring(0, 1));
					}
				}
			}
			if (initials.isEmpty()) {
				initials.add(String.valueOf(Character.toLowerCase(c)));
			}
			List<String> next = new ArrayList<>(spellings.size() * initials.size());
			for (String prefix : spellings) {
				for (String initial : initials) {
					String spelling = prefix + initial;
					if (!next.contains(spelling)) {
						next.add(spelling);
					}
				}
			}
			spellings = next;
		}
		return String.join(",", spellings);
	}
}
