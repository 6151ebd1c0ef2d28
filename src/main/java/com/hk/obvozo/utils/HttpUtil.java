/*
 * Blocking HTTP helpers on URLConnection: two GET variants that return either the status code or
 * the body text, and a POST that returns the body text. Each sets the same accept, keep-alive and
 * user-agent headers. Each reads the response line by line into one string with the line breaks
 * dropped, logs the elapsed time and result to stdout, and closes its reader in finally.
 * Exceptions are printed and swallowed, so callers see failure only as -1 or an empty or partial
 * string.
 */
package com.hk.obvozo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {

	/**
	 * 发送GET请求
	 */
	public static int sendHttpRequest(String URL) {
		StringBuffer values = new StringBuffer();
		long startTime = System.currentTimeMillis();
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		// Stays -1 if URL parsing or connecting fails before a status arrives.
		int responseCode = -1;
		try {
			URL url = new URL(URL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 设置连接超时时间
			connection.setConnectTimeout(10000);
			// 设置读取超时时间
			connection.setReadTimeout(10000);
			// getResponseCode sends the request. The code is captured before getInputStream, so it
			// is still returned if the body read throws, as happens for error statuses.
			responseCode = connection.getResponseCode();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			// The body is gathered only for the log line below; this method returns just the
			// status.
			while ((line = reader.readLine()) != null) {
				values.append(new String(line.getBytes(), 0, line.getBytes().length, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// A failed close is ignored so that disconnect still runs.
					reader.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("HTTP操作耗时:" + (endTime - startTime) + "ms,responseCode:" + responseCode + ",请求回来的数据:"
				+ values.toString());
		return responseCode;
	}

	/**
	 * 发送GET请求
	 */
	public static String sendHttpRequestForContent(String URL) {
		StringBuffer values = new StringBuffer();
		long startTime = System.currentTimeMillis();
		System.out.println("HTTP操作,URL:" + URL);
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		int responseCode = -1;
		try {
			URL url = new URL(URL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 设置连接超时时间
			connection.setConnectTimeout(10000);
			// 设置读取超时时间
			connection.setReadTimeout(10000);
			responseCode = connection.getResponseCode();
			// The body is decoded explicitly as UTF-8. On an error status getInputStream throws,
			// and the method returns an empty string.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				values.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("HTTP操作耗时:" + (endTime - startTime) + "ms,responseCode:" + responseCode + ",请求回来的数据:"
				+ values.toString());
		// Returns whatever was read before any failure; it is empty if reading never started.
		return values.toString();
	}

	/**
	 * 发送POST请求
	 */
	public static String sendPost(String URL, String params) {
		StringBuffer values = new StringBuffer();
		long startTime = System.currentTimeMillis();
		PrintWriter out = null;
		BufferedReader in = null;
		try {
			URL url = new URL(URL);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// For HTTP URLs, enabling output turns the request into a POST. params is written
			// as-is, so the caller must supply an already encoded body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			out = new PrintWriter(conn.getOutputStream());
			out.print(params);
			// Flushing pushes the body out before getInputStream completes the exchange and reads
			// the reply.
			out.flush();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				values.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("HTTP操作耗时:" + (endTime - startTime) + "ms,请求回来的数据:" + values.toString());
		return values.toString();
	}
}
