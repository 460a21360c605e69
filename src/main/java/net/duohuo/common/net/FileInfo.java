/*
 * Pairs a multipart form field name with a local file for PostFile; the path constructor only
 * wraps the string in a File and does not check that the file exists.
 */
package net.duohuo.common.net;

import java.io.File;

/**
 * 一个要上传的文件: 表单中的字段名和本地文件, 由 PostFile 以 multipart/form-data 发送。
 */
public class FileInfo {

	/** 表单字段名 */
	private String fileTextName;
	/** 本地文件 */
	private File file;

	public FileInfo() {
	}

	public FileInfo(String fileTextName, File file) {
		this.fileTextName = fileTextName;
		this.file = file;
	}

	public FileInfo(String fileTextName, String filePath) {
		this(fileTextName, new File(filePath));
	}

	public String getFileTextName() {
		return fileTextName;
	}

	public void setFileTextName(String fileTextName) {
		this.fileTextName = fileTextName;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
