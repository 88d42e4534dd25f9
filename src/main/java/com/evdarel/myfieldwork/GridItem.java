package com.evdarel.myfieldwork;

/**
 * One employee in a staff grid: the name shown and the employee id it stands for.
 */
public class GridItem {
	private String title;
	private String em_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEm_id() {
		return em_id;
	}

	public void setEm_id(String em_id) {
		this.em_id = em_id;
	}
}
