/*
 * Mutable request holder for three strings, alias, drawAnaAlias and analysisStr, each null until
 * its setter runs; nothing here checks or parses them.
 */
package com.hk.obvozo.analysis.request;

/**
 *业务请求参数实体
 */
public class AnalysisParam {

	private String alias;

	private String drawAnaAlias;

	private String analysisStr;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDrawAnaAlias() {
		return drawAnaAlias;
	}

	public void setDrawAnaAlias(String drawAnaAlias) {
		this.drawAnaAlias = drawAnaAlias;
	}

	public String getAnalysisStr() {
		return analysisStr;
	}

	public void setAnalysisStr(String analysisStr) {
		this.analysisStr = analysisStr;
	}

	@Override
	public String toString() {
		// Values are wrapped in single quotes, so an unset field shows as 'null' instead of being
		// dropped.
		return "AnalysisParam{" +
				"alias='" + alias + '\'' +
				", drawAnaAlias='" + drawAnaAlias + '\'' +
				", analysisStr='" + analysisStr + '\'' +
				'}';
	}
}
