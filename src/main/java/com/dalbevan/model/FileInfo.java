/*
 * Plain record of one file entry: its name, directory flag, path and size.
 */
package com.dalbevan.model;

/**
 * 日志文件信息
 */
public class FileInfo {
	public String Name;
	public boolean IsDirectory;
	public String Path;
	public long Size;
}
