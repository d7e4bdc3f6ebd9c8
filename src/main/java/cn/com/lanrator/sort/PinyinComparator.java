package cn.com.lanrator.sort;

import cn.com.lanrator.vo.Contact;

import java.util.Comparator;
import java.util.regex.Pattern;

public class PinyinComparator implements Comparator<Contact>{

	@Override
	public int compare(Contact o1, Contact o2) {
		
		// "@" sorts before everything and "#" after everything. Other values compare as plain
		// strings, so "A" comes before "B"; equal letters compare equal.
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("@")
				|| o2.sortLetters.equals("#")) {
			return -1;
		} else if (o1.sortLetters.equals("#")
				|| o2.sortLetters.equals("@")) {
			return 1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}
	
	/**
	 * Returns the upper-cased first letter, or "#" for null, blank or non-letter input. " bob"
	 * gives "B" and "1a" gives "#".
	 */
	public  String getAlpha(String str) {
		String  sortStr = "#";
		
		if(str == null){
			return  sortStr;
		}
		
		if(str.trim().length() == 0){
			return  sortStr;
		}
		
		char c = str.trim().substring(0, 1).charAt(0);
		
		// 正则表达式判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			sortStr = (c + "").toUpperCase();
		} else {
			sortStr = "#";
		}
		
		return sortStr;
		
	}

}
