package com.hk.obvozo.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class MyDateUtil {

	public static final String yyyyMMdd = "yyyyMMdd";

	public static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";

	/**
	 * 格式化当前日期
	 *
	 * @param format 日期格式
	 * @return 返回格式化后的日期字符串
	 */
	public static String getFormatDate(String format) {
		// LocalDate has no time fields, so a pattern containing HH or mm throws.
		return DateTimeFormatter.ofPattern(format).format(LocalDate.now());
	}

	/**
	 * 格式化当前时间
	 *
	 * @param format 日期时间格式
	 * @return 返回格式化后的时间字符串
	 */
	public static String getFormatDateTime(String format) {
		return DateTimeFormatter.ofPattern(format).format(LocalDateTime.now());
	}

	/**
	 * 格式化日期时间
	 *
	 * @param value              日期字符串
	 * @param sourceFormatString 被转换的日期字符串格式
	 * @param targetFormatString 目标日期字符串格式
	 * @return 返回格式化后的日期时间
	 */
	public static String formatDateTime(String value, String sourceFormatString, String targetFormatString) {
		// The source pattern must include time fields; a date-only pattern such as yyyyMMdd fails
		// to parse into LocalDateTime.
		LocalDateTime localDateTime = LocalDateTime.parse(value, DateTimeFormatter.ofPattern(sourceFormatString));
		return localDateTime.format(DateTimeFormatter.ofPattern(targetFormatString));
	}

	/**
	 * 格式化日期时间
	 *
	 * @param value  毫秒时间戳
	 * @param format 日期时间格式
	 * @return 返回格式化后的日期时间
	 */
	public static String formatDateTime(Long value, String format) {
		// Uses the default zone, so the same millis may format differently on other devices. A
		// null value throws on unboxing.
		LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault());
		return localDateTime.format(DateTimeFormatter.ofPattern(format));
	}

}
