/*
 * Holds the changing state of one download: where it comes from and goes, byte counts, progress,
 * status, the current operation and a task state. Every field starts in the private constructor,
 * with empty strings, zero counts and state set to 1. advanceState moves state to 2. status and
 * operation are volatile, so a write on one thread is seen by readers on other threads. The other
 * fields carry no such guarantee.
 */
package com.norderio.screenshot.download;

/**
 * 
 * 指代下载任务
 *
 */
public class BaseDownloadTask {

	//download status
	private volatile int status;
	//progress
	private double progress;
	//download url
	private String url;
	//download saved directory
	private String directory;
	//download saved file name
	private String fileName;
	//total download size
	private long totalSize;
	//already downloaded size
	private long downloadedSize;
	//operation: the step the screens show
	private volatile int operation;
	//label
	private String label;
	//task state
	private int state;
	
	public final void setProgress(double progress) {
		this.progress = progress;
	}

	public final void setStatus(int status){
		this.status = status;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final void setOperation(int operation) {
		this.operation = operation;
	}

	public final void setDownloadedSize(long downloadedSize){
		this.downloadedSize = downloadedSize;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final String getFileName() {
		return fileName;
	}
	
	public final void setFileName(String name){
		fileName = name;
	}
	
	public final long getTotalSize(){
		return totalSize;
	}
	
	public final void setDirectory(String directory)
	{
		this.directory = directory;
	}

	public final double getProgress(){
		return progress;
	}
	
	public final int getStatus(){
		return status;
	}

	public final String getDirectory() {
		return directory;
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * Sets state to 2 whatever it was before. Nothing here moves it back to 1, the value the
	 * constructor gives it.
	 */
	public final void advanceState() {
		this.state = 2;
	}

	public BaseDownloadTask()
	{
		this("","","","");
		progress = 0;
	}

	private BaseDownloadTask(String url, String dir, String file, String label) {
		this.url = url;
		this.directory = dir;
		this.fileName = file;
		totalSize = 0;
		downloadedSize = 0;
		progress = 0;
		this.label = label;
		status = 0;
		state = 1;
		operation = 0;
	}

	public final int getOperation() {
		return operation;
	}

}
