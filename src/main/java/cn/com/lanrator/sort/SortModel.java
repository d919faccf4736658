/*
 * Holds a name with its sort letter, both set through setters.
 */
package cn.com.lanrator.sort;

/**
 * 排序用的一行：名称与首字母
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public void setName(String name) {
		this.name = name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
