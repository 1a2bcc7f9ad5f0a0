/*
 * Loads stored run-data records into memory. Constructing an instance, normally the lazily created
 * one returned by getInstance, reads the runData file under SystemConst.JSON_DIR line by line into
 * recordList.
 */
package com.belnevio.android.teltatro.util.business;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Title: RunDataCollector.java
 * Description: 用于收集运行时数据
 */
public class RunDataCollector extends Thread {
	public static RunDataCollector instance;
	private byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };
	private byte[] iv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private byte[] key2 = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };
	private byte[] iv2 = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };

	/** 从文件读取的记录 */
	private ArrayList<String> recordList = new ArrayList<String>();

	private ArrayList<String> sendRecordList = new ArrayList<String>();
	private boolean isUploading = false;

	/**
	 * Loading happens only here, at construction. An IOException is printed and not rethrown, so
	 * recordList keeps whatever lines were read before the failure, or stays empty.
	 */
	public RunDataCollector() {
		try {
			readRecordList();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
        
        /**
         * Creates the instance on the first call and returns that same object afterwards, so
         * through this path the record file is read once.
         */
        public static RunDataCollector getInstance() {
            if (instance == null) {
                instance = new RunDataCollector();
            }
            return instance;
        }

	public void addDownloadRecord(int result, int resType,
			int downloadType, int resID, long size, double speed, int error,
			String md5) throws JSONException {
	}

	public void addInstallRecord(int downloadType, String installType,
			String pkgName, String error) throws JSONException {
	}

	/**
	 * 读取记录文件中的数据
	 * @throws IOException
	 */
	private void readRecordList() throws IOException {
		// 首先确定文件路径
		String path = SystemConst.JSON_DIR + "runData";
		File file = FileUtil.createFile(path);
		// When the file is absent nothing is read and recordList stays empty.
		if (file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				String line = br.readLine();
				while (line != null) {
					// Each line becomes one entry, in file order and without its line terminator;
					// blank lines are kept as empty strings.
					recordList.add(line);
					line = br.readLine();
				}
			} finally {
				// Closing in finally releases the reader even when readLine throws.
				br.close();
			}
		}
	}
}
