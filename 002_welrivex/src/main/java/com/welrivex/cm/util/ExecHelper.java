/*
 * Runs an external command as a child process when an ExecHelper is constructed, blocking until
 * the process exits, and keeps its exit code and output for the getters. Each constructor merges
 * the child's error stream into its standard output, reads that stream line by line into one
 * string, then waits for the exit code. The third constructor first writes its extra array
 * elements to the child's standard input. If the process cannot start, the IOException leaves the
 * constructor; a read failure sets the result code to -1 instead.
 */
package com.welrivex.cm.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * java 执行shell
 * 
 */
public class ExecHelper {

	/**
	 * log 输出
	 */
	public static final Logger logger = Logger.getLogger(ExecHelper.class);

	/**
	 * 返回的值,0代表命令执行成功
	 */
	private int resultCode;

	/**
	 * 返回shell信息
	 */
	private String resultMsg;

	/**
	 * java执行shell命令或者sh文件
	 * 
	 * @param file
	 *            shell命令或文件
	 * @throws IOException
	 *             e
	 * @throws InterruptedException
	 *             e
	 */

	public ExecHelper(String file) throws IOException, InterruptedException {
		Process process = null;
		// The string is split on runs of whitespace and passed as separate arguments, with no
		// shell involved, so quotes, pipes and redirections are not interpreted. For example,
		// "chmod 660 /a/b" becomes [chmod, 660, /a/b].
		process = new ProcessBuilder(file.trim().split("\\s+")).redirectErrorStream(true).start();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			StringBuilder sb = new StringBuilder();
			// Lines are joined without separators, so output "a\nb" is stored as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			// The exit code is read only after the output reaches end of stream, so the full
			// output has been collected first.
			resultCode = process.waitFor();
			resultMsg = sb.toString();
		} catch (IOException e) {
			// A value of -1 marks a read failure, and resultMsg stays null in this case.
			resultCode = -1;
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException ine) {
					logger.error("ExecHelper,ine IOException"
							+ ExceptionUtil.getExceptionInfo(e));
				}
			}
			logger.error("ExecHelper, e IOException"
					+ ExceptionUtil.getExceptionInfo(e));
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					logger.error("ExecHelper, finally e IOException"
							+ ExceptionUtil.getExceptionInfo(e));
				}
			}

		}
	}

	/**
	 * java执行shell命令或者sh文件 该命令是以数组形式传递的
	 * 
	 * @param cmds
	 *            shell命令或文件 以数组形式传递的
	 * @throws IOException
	 *             e
	 * @throws InterruptedException
	 *             e
	 */

	public ExecHelper(String[] cmds) throws IOException, InterruptedException {
		Process process = null;
		// Each array element is already one argument, so no splitting happens here.
		process = new ProcessBuilder(cmds).redirectErrorStream(true).start();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			resultCode = process.waitFor();
			resultMsg = sb.toString();
		} catch (IOException e) {
			resultCode = -1;
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException ine) {
					logger.error("ExecHelper, if ine IOException"
							+ ExceptionUtil.getExceptionInfo(e));
				}
			}
			logger.error("ExecHelper, else e IOException"
					+ ExceptionUtil.getExceptionInfo(e));
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					logger.error("ExecHelper, finally if e IOException"
							+ ExceptionUtil.getExceptionInfo(e));
				}
			}

		}
	}

	/**
	 * java执行shell命令，其余参数逐行写入该命令的标准输入
	 * 
	 * @param cmdSuShCommand
	 *            第一个元素为需要执行的命令，其余元素为写入标准输入的内容
	 * @param i
	 *            未使用
	 * @throws IOException
	 *             e
	 * @throws InterruptedException
	 *             e
	 */
	public ExecHelper(String[] cmdSuShCommand, int i) throws IOException,
			InterruptedException {
		Process process = null;
		// Only the first element is the command, split on whitespace like the single-string
		// constructor; the remaining elements are lines for standard input, and i is not read.
		process = new ProcessBuilder(cmdSuShCommand[0].trim().split("\\s+")).redirectErrorStream(true).start();
		PrintStream ps = new PrintStream(new BufferedOutputStream(
				process.getOutputStream()));
		for (int j = 1; j < cmdSuShCommand.length; j++) {
			ps.println(cmdSuShCommand[j]);
		}
		// The flush pushes the buffered input lines to the child before its output is read; ps
		// itself is left open here.
		ps.flush();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			resultCode = process.waitFor();
			resultMsg = sb.toString();
		} catch (IOException e) {
			resultCode = -1;
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException ine) {
					logger.error("ExecHelper, ine IOException333"
							+ ExceptionUtil.getExceptionInfo(e));
				}
			}
			logger.error("ExecHelper, e IOException333"
					+ ExceptionUtil.getExceptionInfo(e));
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					logger.error("ExecHelper, finally e IOException333"
							+ ExceptionUtil.getExceptionInfo(e));
				}
			}

		}
	}

	/**
	 * 
	 * @return 返回结果
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * 返回shell命令信息
	 * 
	 * @return sb
	 */
	public String getResultMsg() {
		return resultMsg;
	}

	/**
	 * 关闭数据流
	 * 
	 * @param obj
	 */
	public static void closeObj(Closeable obj) {
		// A null stream is ignored and a close failure is only logged, so callers can use this
		// inside catch blocks without more handling.
		if (null != obj) {
			try {
				obj.close();
			} catch (IOException e) {
				logger.error("closeObj, e IOException"
						+ ExceptionUtil.getExceptionInfo(e));
			}
		}
	} 
}
