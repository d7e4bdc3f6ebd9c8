/*
 * Plain holder for a display name and the pinyin initial used to sort it; sortLetters can only be
 * written, not read back.
 */
package cn.com.lanrator.sort;

public class SortModel {

	private String name;
	private String sortLetters;// 拼音首字母

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
