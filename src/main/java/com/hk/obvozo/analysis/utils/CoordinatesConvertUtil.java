/*
 * Parses and rescales shape strings made of a type letter, a separator, coordinate pairs joined by
 * commas and semicolons, then two trailing characters. strToMap turns one into named integers, and
 * anaLargenConvert scales each coordinate by target over origin size and rebuilds the text. Both
 * strip exactly two characters from each end before splitting.
 */
package com.hk.obvozo.analysis.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类主要把输入的坐标字符串转换为map
 */
public class CoordinatesConvertUtil {

	/**
	 * anaLargenConvert rebuilds its output from all seven; strToMap needs only P, L, R, COMMA and
	 * SEMICOLON.
	 */
	public static final String L = "L";
	public static final String P = "P";
	public static final String R = "R";
	public static final String COMMA = ",";
	public static final String SEMICOLON = ";";
	public static final String SEMICOLON_DASH = ";-";
	public static final String COLON = ":";

	/**
	 * 此方法是把分析条件字符串转化成map集合
	 *
	 * @param analysisStr 分析条件坐标字符串
	 * @return 返回转化后的Map
	 */
	public static Map<String, Integer> strToMap(String analysisStr) {

		// A new HashMap each call: x and y for a point, x1, y1, x2, y2 for a line or rectangle.
		Map<String, Integer> map = new HashMap<String, Integer>();

		// contains is used, so a P anywhere wins over L or R; the leading letter alone does not
		// decide.
		if (analysisStr.contains(P)) {

			// 使用正则表达式分割字符串
			String temp = analysisStr.substring(2, analysisStr.length() - 2);
			// Example: "P:10,20;-" is trimmed to "10,20", giving x=10 and y=20.
			String[] split = temp.split(COMMA);

			map.put("x", Integer.valueOf(split[0]));
			map.put("y", Integer.valueOf(split[1]));

		} else if (analysisStr.contains(L)) {

			// 使用正则表达式分割字符串
			String temp = analysisStr.substring(2, analysisStr.length() - 2);
			String[] splitLine = temp.split(SEMICOLON);
			String[] split1 = splitLine[0].split(COMMA);
			String[] split2 = splitLine[1].split(COMMA);

			map.put("x1", Integer.valueOf(split1[0]));
			map.put("y1", Integer.valueOf(split1[1]));
			map.put("x2", Integer.valueOf(split2[0]));
			map.put("y2", Integer.valueOf(split2[1]));

		} else if (analysisStr.contains(R)) {
			// 使用正则表达式分割字符串
			String temp = analysisStr.substring(2, analysisStr.length() - 2);
			// Same keys as for a line, so the map alone cannot tell a rectangle from a line.
			String[] splitRect = temp.split(SEMICOLON);
			String[] split1 = splitRect[0].split(COMMA);
			String[] split2 = splitRect[1].split(COMMA);

			map.put("x1", Integer.valueOf(split1[0]));
			map.put("y1", Integer.valueOf(split1[1]));
			map.put("x2", Integer.valueOf(split2[0]));
			map.put("y2", Integer.valueOf(split2[1]));
		}
		// Text with none of the three letters yields an empty map; a missing or non-numeric
		// coordinate throws instead.
		return map;
	}

	/**
	 * 放大坐标
	 *
	 * @param analysisStr 坐标点
	 * @param originWidth 原图像宽度
	 * @param originHeight 原图像高度
	 * @param targetWidth 目标图像宽度
	 * @param targetHeight 目标图像高度
	 * @return 目标坐标点
	 */
	public static String anaLargenConvert(String analysisStr, int originWidth, int originHeight, int targetWidth, int targetHeight) {
		// 横坐标上设置的点与放大后的点的比例
		double scaleX = (double) targetWidth / originWidth;
		// 纵坐标上设置的点与放大后的点的比例
		double scaleY = (double) targetHeight / originHeight;
		String targetStr = analysisStr;
		if (analysisStr.contains(P)) {
			// 使用正则表达式分割字符串
			String temp = analysisStr.substring(2, analysisStr.length() - 2);
			String[] split = temp.split(COMMA);
			// The cast truncates toward zero: scaling 640 to 1000 wide gives 1.5625, so x=3
			// becomes 4.6875 and then 4.
			int x = (int) (Integer.valueOf(split[0]) * scaleX);
			int y = (int) (Integer.valueOf(split[1]) * scaleY);
			// The output always ends in ";-", whatever the two trailing characters of the input
			// were.
			targetStr = P + COLON + x + COMMA + y + SEMICOLON_DASH;
		} else if (analysisStr.contains(L)) {
			// 使用正则表达式分割字符串
			String temp = analysisStr.substring(2, analysisStr.length() - 2);
			String[] splitLine = temp.split(SEMICOLON);
			String[] split1 = splitLine[0].split(COMMA);
			String[] split2 = splitLine[1].split(COMMA);

			int x1 = (int) (Integer.valueOf(split1[0]) * scaleX);
			int y1 = (int) (Integer.valueOf(split1[1]) * scaleY);
			int x2 = (int) (Integer.valueOf(split2[0]) * scaleX);
			int y2 = (int) (Integer.valueOf(split2[1]) * scaleY);

			targetStr = L + COLON + x1 + COMMA + y1 + SEMICOLON + x2 + COMMA + y2 + SEMICOLON_DASH;
		} else if (analysisStr.contains(R)) {
			// 使用正则表达式分割字符串
			String temp = analysisStr.substring(2, analysisStr.length() - 2);
			String[] splitRect = temp.split(SEMICOLON);
			String[] split1 = splitRect[0].split(COMMA);
			String[] split2 = splitRect[1].split(COMMA);

			int x1 = (int) (Integer.valueOf(split1[0]) * scaleX);
			int y1 = (int) (Integer.valueOf(split1[1]) * scaleY);
			int x2 = (int) (Integer.valueOf(split2[0]) * scaleX);
			int y2 = (int) (Integer.valueOf(split2[1]) * scaleY);

			// Example: origin 320x240 to target 640x480 doubles both axes, so "R:10,20;110,80;-"
			// becomes "R:20,40;220,160;-".
			targetStr = R + COLON + x1 + COMMA + y1 + SEMICOLON + x2 + COMMA + y2 + SEMICOLON_DASH;
		}
		// Text with none of the letters comes back unchanged.
		return targetStr;
	}

}
