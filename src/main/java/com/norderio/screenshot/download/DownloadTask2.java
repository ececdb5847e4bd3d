package com.norderio.screenshot.download;

/**
 * 
 * 指代下载任务
 *
 */
public class DownloadTask2 {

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
	//retry count
	private volatile int retryCount;
	//label
	private String label;
	//task state
	private int state;
	
	public final void setProgress(double p) {
		progress = p;
	}

	public final void setStatus(int s){
		status = s;
	}

	public final void setTotalSize(long s) {
		totalSize = s;
	}

	public final void setRetryCount(int c) {
		retryCount = c;
	}

	public final void setDownloadedSize(long s){
		downloadedSize = s;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String u) {
		url = u;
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
	
	public final void setDirectory(String d)
	{
		directory = d;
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

	public final void advanceState() {
		this.state = 2;
	}

	public DownloadTask2()
	{
		this("","","","");
		progress = 0;
	}

	private DownloadTask2(String url, String dir, String file, String l) {
		this.url = url;
		this.directory = dir;
		this.fileName = file;
		totalSize = 0;
		downloadedSize = 0;
		progress = 0;
		label = l;
		status = 0;
		state = 1;
		retryCount = 0;
	}

	public final int getRetryCount() {
		return retryCount;
	}

}
