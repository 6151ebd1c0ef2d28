/*
 * Holds four strings: ana, anaName, anaNameDraw and newAna. Each is explicitly null until its
 * setter runs, the getters return them unchanged, and no toString is defined.
 */
package com.hk.obvozo.request;

public class VideoAnaParam {
	private String ana = null;

	private String anaName = null;

	private String anaNameDraw = null;
	
	private String newAna = null;

	public String getAna() {
		return ana;
	}

	public void setAna(String ana) {
		this.ana = ana;
	}

	public String getAnaName() {
		return anaName;
	}

	public void setAnaName(String anaName) {
		this.anaName = anaName;
	}

	public String getAnaNameDraw() {
		return anaNameDraw;
	}

	public void setAnaNameDraw(String anaNameDraw) {
		this.anaNameDraw = anaNameDraw;
	}

	

	public String getNewAna() {
		return newAna;
	}

	public void setNewAna(String newAna) {
		this.newAna = newAna;
	}
	
}
